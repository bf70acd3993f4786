/*
 * Shows the recently used documents from RecentDocs as rows of file name and full path. The
 * constructor copies the list once, in reverse, and getPath returns the stored path for a clicked
 * row.
 */
package com.lanrano.coastline.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrano.coastline.R;
import com.lanrano.coastline.recentdocs.RecentDocs;

import java.io.File;
import java.util.ArrayList;

public class AdapterRecentList extends BaseAdapter
{
    private ArrayList<RecentEntry> mData;
    private Context mContext = null;



    public AdapterRecentList(Context context)
    {
        mContext = context;

        mData = new ArrayList<>();
        ArrayList<String> recents = RecentDocs.getInstance(context).getRecent();
        // Walking from the end puts the last entry of getRecent first, so with [a, b, c] the rows
        // read c, b, a.
        for (int i = recents.size() - 1; i >= 0; i--)
        {
            RecentEntry data = new RecentEntry();

            File f = new File(recents.get(i));
            data.mName = f.getName();
            // getAbsolutePath does not resolve ".." or links, so the path shown is the stored one
            // made absolute.
            data.mPath = f.getAbsolutePath();

            mData.add(data);
        }
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A view is only inflated when there is none to reuse; both labels are overwritten every
        // time, so recycled rows show no stale text.
        if(convertView == null)
        {
            LayoutInflater appInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = appInflater.inflate(R.layout.list_item_file_recent, parent, false);
        }

        TextView tv = convertView.findViewById(R.id.lblFile);
        tv.setText(mData.get(position).mName);

        tv = convertView.findViewById(R.id.lblPath);
        tv.setText(mData.get(position).mPath);

        return convertView;
    }

    public String getPath(int i)
    {
        return mData.get(i).mPath;
    }





    public class RecentEntry
    {
        String mName;
        String mPath;
    }
}
