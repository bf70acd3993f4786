/*
 * Shows the about screen from its layout and turns on the action bar's up arrow; the layout
 * supplies all the content.
 */
package com.lanrano.coastline.about;

import android.os.Bundle;

import com.lanrano.coastline.ActivityApplicationTheme;
import com.lanrano.coastline.R;

public class ActivityAbout extends ActivityApplicationTheme
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
