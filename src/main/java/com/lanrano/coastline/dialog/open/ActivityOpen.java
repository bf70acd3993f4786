/*
 * Hosts the open-file fragment and turns its callbacks into UI and a result: the current folder
 * shows as the action bar subtitle, and a chosen file path is returned under FILENAME_OPEN with
 * RESULT_OK before the activity finishes.
 */
package com.lanrano.coastline.dialog.open;

import android.content.Intent;
import android.os.Bundle;

import com.lanrano.coastline.ActivityApplicationTheme;
import com.lanrano.coastline.R;

public class ActivityOpen extends ActivityApplicationTheme implements FragmentOpenDialog.CallbackOpenDialog
{
	public static String FILENAME_OPEN = "FILENAME_OPEN";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_open);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}



	@Override
	public void updatePath(String path)
	{
		getSupportActionBar().setSubtitle(path);
	}

	@Override
	public void openDocument(String path)
	{
		Intent data = new Intent();
		data.putExtra(FILENAME_OPEN, path);
		setResult(RESULT_OK, data);
		finish();
	}
}
