/*
 * Supplies the rows of the about list: three link rows whose label and content come from string
 * resources, then a version row whose text is built at construction from the package version name
 * and a build number read from an asset. getView binds each row's label and either its resource
 * content or its literal text. Callers read a tapped row's link through getLink, which is null for
 * the version row, and isEnabled makes that row unclickable.
 */
package com.lanrano.coastline.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrano.coastline.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressWarnings("unused")
public class AdapterAbout extends BaseAdapter {

	/**
	 * These ids equal the row indices set by getMenu, which isEnabled relies on.
	 */
	public static final int ITEM_FACEBOOK = 0;
	public static final int ITEM_TWITTER = 1;
	public static final int ITEM_VK = 2;
	public static final int ITEM_VERSION = 3;
	
	private Context mContext;
	private ArrayList<ItemsMenu> mMenuItems;
	
	private String LINK_FACEBOOK = "http://facebook.com/exampleauthor";
	private String LINK_TWITTER = "http://twitter.com/exampleauthor";
	private String LINK_VK = "http://vk.com/exampleauthor";

	/**
	 * A content id of 0 means the literal mStringContent is shown instead, and mLink is null for a
	 * row with nothing to open.
	 */
	public class ItemsMenu {
		public int mItemId;
		public int mStringLabelId;
		public int mStringContentId;
		public String mStringContent;
		public String mLink;
		public ItemsMenu(int item, int label, int content, String contentText, String link){
			this.mItemId = item;
			this.mStringLabelId = label;
			this.mStringContentId = content;
			this.mStringContent = contentText;
			this.mLink = link;
		}
	}
	
	public AdapterAbout(Context context) {
		mContext = context;
		mMenuItems = getMenu(mContext);
	}

	private ArrayList<ItemsMenu> getMenu(Context context){
		ArrayList<ItemsMenu> list = new ArrayList<ItemsMenu>();
		list.add(new ItemsMenu(ITEM_FACEBOOK, R.string.facebook, R.string.facebook_content, null, LINK_FACEBOOK));
		list.add(new ItemsMenu(ITEM_TWITTER, R.string.twitter, R.string.twitter_content, null, LINK_TWITTER));
		list.add(new ItemsMenu(ITEM_VK, R.string.vk, R.string.vk_content, null, LINK_VK));
		// E.g. version name 1.2 and build 45 give v1.2.45; getVersion returns an empty string when
		// the package is not found.
		String version = String.format(Locale.US, "v%s.%s", getVersion(), getBuild());
		list.add(new ItemsMenu(ITEM_VERSION, R.string.version, 0, version, null));
		return list;
	}

	public String getLink(int idx){
		return mMenuItems.get(idx).mLink;
	}

	@Override
	public int getCount() {
		return mMenuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		// Reuses a recycled row view when one is given and inflates only when none is.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_about, parentView, false);
		}

		TextView tvLabel = convertView.findViewById(R.id.tvLabel);
		tvLabel.setText(mMenuItems.get(position).mStringLabelId);

		TextView tvContent = convertView.findViewById(R.id.tvContent);
		// Resource content wins; an id of 0 marks the version row, which carries literal text.
		if (mMenuItems.get(position).mStringContentId != 0)
			tvContent.setText(mMenuItems.get(position).mStringContentId);
		else
			tvContent.setText(mMenuItems.get(position).mStringContent);

		return convertView;
	}
	
	@Override
    public boolean isEnabled(int position) {
        // Positions here exclude the header that FragmentAbout adds, so index 3 is the version
        // row.
        return (position != ITEM_VERSION);
    }
	
	private String getVersion(){
		String s = "";
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			s = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		return s;
	}
	
	/**
	 * Takes the build attribute of the first config element in build.xml from the assets; parser
	 * and I/O failures give an empty string.
	 */
	private String getBuild(){
		String s = "";
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(mContext.getAssets().open("build.xml"));
			Element de = dom.getDocumentElement();
			NodeList nl = de.getElementsByTagName("config");
	        Node n = nl.item(0);
	        s = n.getAttributes().getNamedItem("build").getNodeValue();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			s = "";
		}
		return s;
	}
	
}
