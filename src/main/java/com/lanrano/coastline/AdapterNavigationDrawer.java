/*
 * Provides the rows of the navigation drawer in ActivityEditor. The constructor builds a fixed
 * list of seven entries, each pairing an item constant with a label and an icon resource, and
 * reads two text colors from the current theme. getView fills each row from that list and colors
 * its label by isEnabled. isEnabled reads the preferences and RecentDocs on every call, so
 * ActivityEditor's notifyDataSetChanged in onResume is enough to redraw rows after a setting or
 * the recent list changes.
 */
package com.lanrano.coastline;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrano.coastline.recentdocs.RecentDocs;

import java.util.ArrayList;

/**
 * Adapter class for the Navigation Drawer
 */
public class AdapterNavigationDrawer extends BaseAdapter {

    // menu items
    public static final int ITEM_NEW            = 0;
    public static final int ITEM_OPEN           = 1;
    public static final int ITEM_RECENT         = 2;
    public static final int ITEM_SAVE           = 3;
    public static final int ITEM_SAVE_AS        = 4;
    public static final int ITEM_SHARE          = 5;
    public static final int ITEM_EXIT           = 6;

    // owner context
    private Context mContext;

    // colors
    private int mTextColor;                     // default text color of item
    private int mTextColorDisabled;             // text color of disabled item

    public class ItemsMenu {
        public int mItemId;
        public int mStringId;
        public int mIconId;

        public ItemsMenu(int item, int text, int icon) {
            mItemId = item;
            mStringId = text;
            mIconId = icon;
        }
    }

    // list of menu items
    private ArrayList<ItemsMenu> mMenuItems;

    /**
     * Items are added in constant order, so each entry's index equals its mItemId.
     * ActivityEditor's click listener and isEnabled compare raw positions with the ITEM_
     * constants, so reordering or removing an entry here shifts which action a row triggers.
     */
    private ArrayList<ItemsMenu> getMenu(Context context) {
        ArrayList<ItemsMenu> list = new ArrayList<>();

        list.add(new ItemsMenu(ITEM_NEW, R.string.action_new, R.drawable.ic_action_new));
        list.add(new ItemsMenu(ITEM_OPEN, R.string.action_open, R.drawable.ic_action_open));
        list.add(new ItemsMenu(ITEM_RECENT, R.string.action_recent, R.drawable.ic_recent));
        list.add(new ItemsMenu(ITEM_SAVE, R.string.action_save, R.drawable.ic_action_save));
        list.add(new ItemsMenu(ITEM_SAVE_AS, R.string.action_save_as, R.drawable.ic_action_saveas));
        list.add(new ItemsMenu(ITEM_SHARE, R.string.action_share, R.drawable.ic_action_share));
        list.add(new ItemsMenu(ITEM_EXIT, R.string.action_exit, R.drawable.ic_action_exit));

        return list;
    }

    public AdapterNavigationDrawer(Context context) {
        mContext = context;

        mMenuItems = getMenu(mContext);

        Resources.Theme theme = mContext.getTheme();
        TypedArray ta = theme.obtainStyledAttributes(new int[] {
                R.attr.color_drawer_text,
                R.attr.color_drawer_text_disabled
        });
        // Both colors fall back to black when the theme lacks the attribute. They are read once,
        // so a theme change needs a new adapter.
        mTextColor = ta.getColor(0, Color.BLACK);
        mTextColorDisabled = ta.getColor(1, Color.BLACK);
        // The TypedArray must be recycled after reading, as the framework requires.
        ta.recycle();
    }

    @Override
    public int getCount() {
        return mMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, which is also the item constant.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        // A recycled row is reused rather than inflated again. Icon, label and color are all set
        // on every call, so no value from the row's previous item remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_navigation_drawer, parentView, false);
        }
        ImageView iv = convertView.findViewById(R.id.ivIcon);
        iv.setImageResource(mMenuItems.get(position).mIconId);

        TextView tv = convertView.findViewById(R.id.lblLabel);
        tv.setText(mMenuItems.get(position).mStringId);
        if (isEnabled(position)) {
            tv.setTextColor(mTextColor);
        } else {
            tv.setTextColor(mTextColorDisabled);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean result = true;
        // Save is disabled while the autosave switch is on, and Recent while RecentDocs reports
        // zero or fewer entries. Every other position is enabled. ListView does not deliver clicks
        // for disabled rows, so these items also stop reaching ActivityEditor.
        if (position == ITEM_SAVE) {
            Boolean prefAutosave = false;
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            prefAutosave = pref.getBoolean("swAutosave", false);
            if (prefAutosave) {
                result = false;
            }
        } else if (position == ITEM_RECENT) {
            if (RecentDocs.getInstance(mContext).getRecentCount() <= 0) {
                result = false;
            }
        }

        return result;
    }
}
