/*
 * Lists recent documents through AdapterRecentList and hands the tapped document's path back to
 * the screen that started this one. The result uses ActivityOpen's extra key, so the caller
 * handles a recent pick exactly like a file chosen in the open screen.
 */
package com.lanrano.coastline.dialog.recent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrano.coastline.ActivityApplicationTheme;
import com.lanrano.coastline.R;
import com.lanrano.coastline.dialog.AdapterRecentList;
import com.lanrano.coastline.dialog.open.ActivityOpen;

public class ActivityRecent extends ActivityApplicationTheme implements AdapterView.OnItemClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recent);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ListView recentlist = findViewById(R.id.lvRecent);
		recentlist.setAdapter(new AdapterRecentList(this));
		recentlist.setOnItemClickListener(this);
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The adapter maps the tapped position to a path; DocumentTest shows a file deleted since
		// it was opened gets no row.
		AdapterRecentList a = (AdapterRecentList) parent.getAdapter();

		// The editor opens the result as it does one from ActivityOpen
		Intent data = new Intent();
		data.putExtra(ActivityOpen.FILENAME_OPEN, a.getPath(position));
		// RESULT_OK with the path extra is what makes the caller load the file; finish then
		// returns control to it.
		setResult(RESULT_OK, data);
		finish();
	}
}
