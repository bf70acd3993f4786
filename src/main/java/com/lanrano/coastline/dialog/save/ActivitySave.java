/*
 * Hosts the save fragment (R.id.fragmentSave) and passes its choices on. The fragment reports the
 * path it shows through updatePath, which puts it in the subtitle. It reports the chosen file
 * through saveDocument, which returns it under FILENAME_SAVE with RESULT_OK and closes the screen.
 * The options menu adds a new-folder action that asks for a name and hands it to the fragment's
 * createNewFolder.
 */
package com.lanrano.coastline.dialog.save;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.lanrano.coastline.ActivityApplicationTheme;
import com.lanrano.coastline.R;

public class ActivitySave extends ActivityApplicationTheme implements FragmentSaveDialog.CallbackSaveDialog
{
	/**
	 * This intent extra key carries the path of the document already open; DocumentTest reads it
	 * from the intent that starts this screen.
	 */
	public static String CURRENT_FILE = "CURRENT_FILE";
	public static String FILENAME_SAVE = "FILENAME_SAVE";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_save);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Other items, up among them, go to the superclass.
		if (item.getItemId() != R.id.action_new_folder)
			return super.onOptionsItemSelected(item);

		// Ask for the name of the folder to create in the shown one
		final EditText e = new EditText(this);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.action_new_folder);
		b.setView(e);
		b.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The fragment is looked up when OK is pressed, so the call goes to the fragment
				// attached at that moment.
				FragmentSaveDialog f = (FragmentSaveDialog) getSupportFragmentManager()
						.findFragmentById(R.id.fragmentSave);
				// The text is passed as it stands, even when empty; DocumentTest shows the
				// fragment then answers with a bad-folder-name toast.
				f.createNewFolder(e.getText().toString());
			}
		});
		b.setNegativeButton(getString(android.R.string.cancel), null);
		b.show();
		// Returning true marks the item as handled.
		return true;
	}



	@Override
	public void updatePath(String path)
	{
		getSupportActionBar().setSubtitle(path);
	}

	@Override
	public void saveDocument(String path)
	{
		Intent data = new Intent();
		data.putExtra(FILENAME_SAVE, path);
		setResult(RESULT_OK, data);
		finish();
	}
}
