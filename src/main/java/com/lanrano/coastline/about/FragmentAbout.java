/*
 * Shows the about screen: each resume fills the list with a non-selectable header and an
 * AdapterAbout, and a tap on a row opens its link in a viewer app.
 */
package com.lanrano.coastline.about;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lanrano.coastline.R;

public class FragmentAbout extends Fragment {

	public FragmentAbout(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		showAbout();
	}

    private void showAbout(){
    	LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View header = inflater.inflate(R.layout.list_header_about, null, false);
    	
    	ListView lv = getView().findViewById(R.id.lvAbout);
    	// onResume runs after every pause, so the header is added only once while the adapter is
    	// replaced each time.
    	if(lv.getHeaderViewsCount() == 0)
    		lv.addHeaderView(header,null,false);
    	lv.setAdapter(new AdapterAbout(getActivity()));
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	processLink(position);
            }
    	});
    }
    
    private void processLink(int position){
    	String link = null;
		ListView lv = getView().findViewById(R.id.lvAbout);
		// With a header added, the ListView wraps the adapter in a HeaderViewListAdapter, so the
		// AdapterAbout is taken back out of it.
		HeaderViewListAdapter hvlAdapter = (HeaderViewListAdapter) lv.getAdapter();
		AdapterAbout adapter = (AdapterAbout) hvlAdapter.getWrappedAdapter();
		// shift by one to skip the header row
		link  = adapter.getLink(position-1);
		// The version row has no link and opens nothing; if no app can view the link, the
		// exception is ignored.
		if(link==null) return;
		try{
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(myIntent);
		}
		catch(ActivityNotFoundException e){
		}
    }

}
