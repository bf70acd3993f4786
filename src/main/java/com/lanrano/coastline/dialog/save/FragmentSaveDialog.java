/*
 * Lets the user pick a folder and type a file name to save to, reporting through the host
 * activity, which must implement CallbackSaveDialog. Each resume rebuilds the folder list, refills
 * the name box and wires the OK button. The start folder comes from saved state, the last save
 * folder or external storage, and the name comes from saved state or ".txt". The target is the
 * shown folder plus "/" plus the typed name, and every edit of the name pushes that full path to
 * the host. Saving goes through checkFile, which asks before overwriting an existing file other
 * than the one named in the activity's CURRENT_FILE extra.
 */
package com.lanrano.coastline.dialog.save;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lanrano.coastline.R;
import com.lanrano.coastline.dialog.AdapterFileList;

import java.io.File;

public class FragmentSaveDialog extends Fragment implements AdapterView.OnItemClickListener
{
	private static final String ARG_PATH = "ARG_PATH";
	private static final String ARG_NAME = "ARG_NAME";

	CallbackSaveDialog mCallback;
	private TextWatcher mNameWatcher;

	public static final class StateSaveDialog
	{
		public static Bundle mSavedInstanceState = null;
	}

	public interface CallbackSaveDialog
	{
		void updatePath(String path);
		void saveDocument(String path);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		mCallback = (CallbackSaveDialog) context;
	}

	@Override
	public void onDetach()
	{
		mCallback = null;
		super.onDetach();
	}



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onDestroy()
	{
		StateSaveDialog.mSavedInstanceState = null;
		super.onDestroy();
	}





	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{	return inflater.inflate(R.layout.fragment_save, parent, false);
	}

	@Override
	public void onResume()
	{	super.onResume();

		// The list must be set before initEditText, because setText fires the watcher and
		// obtainPath reads the list's adapter; the subtitle then ends on the full file path rather
		// than on the folder.
		refreshList();

		// Initialize filename
		String filename = getInitialName();
		initEditText(filename);

		initButton();
	}

	private void refreshList()
	{
		// Initialize file browser
		String path = getInitialPath();
		initFilelist(path);
	}

	private String getInitialPath()
	{
		SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		String path = preferences.getString("PREF_LAST_SAVE",Environment.getExternalStorageDirectory().getAbsolutePath());

		File pathFile = new File(path);
		// A missing or non-directory stored folder falls back to external storage; saved state, if
		// any, overrides both.
		if (pathFile.exists() == false || pathFile.isDirectory() == false)
			path = Environment.getExternalStorageDirectory().getAbsolutePath();

		if (StateSaveDialog.mSavedInstanceState != null)
		{
			path = StateSaveDialog.mSavedInstanceState.getString(ARG_PATH);
		}

		return path;
	}

	private String getInitialName()
	{
		// With the selection put at 0 below, the cursor sits before ".txt", so typing "notes"
		// gives "notes.txt".
		String filename = ".txt";

		if (StateSaveDialog.mSavedInstanceState != null)
		{
			filename = StateSaveDialog.mSavedInstanceState.getString(ARG_NAME);
		}

		return filename;
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{	ListView filelist;
		EditText filename;

		filelist = getView().findViewById(R.id.lvFiles);
		AdapterFileList a = (AdapterFileList) filelist.getAdapter();
		outState.putString(ARG_PATH, a.getPath());

		filename = getView().findViewById(R.id.etFilename);
		String name = filename.getText().toString();
		outState.putString(ARG_NAME, name);

		// Static so it survives recreation; onDestroy sets it to null so a new dialog starts
		// fresh.
		StateSaveDialog.mSavedInstanceState = outState;

		super.onSaveInstanceState(outState);
	}

	private void initFilelist(String path)
	{	ListView filelist;

		AdapterFileList a;

		filelist = getView().findViewById(R.id.lvFiles);

		a = new AdapterFileList(getActivity(), path);
		filelist.setAdapter(a);
		updatePath(a.getPath());
		filelist.setOnItemClickListener(this);
	}

	private void initEditText(String filename)
	{
		EditText e;

		e = getView().findViewById(R.id.etFilename);
		// Each resume replaces the watcher that the last one added to the same view
		e.removeTextChangedListener(mNameWatcher);
		e.addTextChangedListener(mNameWatcher = new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
				String path = obtainPath();
				updatePath(path);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});

		e.setText(filename);
		e.setSelection(0);
	}

	private void initButton()
	{
		Button b;

		b = getView().findViewById(R.id.btnOk);
		b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	EditText e;

				e = getView().findViewById(R.id.etFilename);
				String filename = e.getText().toString();
				// Nothing happens for an empty name; otherwise the folder plus the name goes
				// through the overwrite check.
				if (filename.length() == 0) return;

				String path = obtainPath();
				checkFile(path);
			}
		});
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{	ListView filelist;
		AdapterFileList a;

		// Only clicks from the folder list are handled.
		if (parent.getId() != R.id.lvFiles)
			return;

		filelist = getView().findViewById(R.id.lvFiles);
		a = (AdapterFileList) filelist.getAdapter();

		String newPath = a.getPath() + "/" + a.getFileName(position);

		// Folders and ".." navigate; clicking an existing file makes it the target and runs the
		// overwrite check on it, leaving the name box unchanged.
		if (a.getFileType(position) != AdapterFileList.FileType.FILE)
		{
			a = new AdapterFileList(getActivity(), newPath);
			filelist.setAdapter(a);
			updatePath(a.getPath());
		}
		else
			checkFile(newPath);
	}

	private String obtainPath()
	{	ListView filelist;
		AdapterFileList a;

		filelist = getView().findViewById(R.id.lvFiles);
		a = (AdapterFileList) filelist.getAdapter();

		String path = a.getPath();

		EditText e = getView().findViewById(R.id.etFilename);
		// Example: folder "/sdcard/Docs" and text "a.txt" give "/sdcard/Docs/a.txt"; empty text
		// gives "/sdcard/Docs/".
		String sFile = "/" + e.getText().toString();

		path += sFile;

		return path;
	}

	private void updatePath(String path)
	{	mCallback.updatePath(path);
	}

	private void saveDocument(String path)
	{
		// The host is told first. Then the file's parent folder is stored so the next dialog opens
		// there, and clear removes every other key in this activity's preferences.
		mCallback.saveDocument(path);

		File file = new File(path);

		//Remember this path
		SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();
		ed.clear();
		ed.putString("PREF_LAST_SAVE", file.getParent());
		ed.commit();
	}

	private void checkFile(final String path)
	{	final File file = new File(path);

		if (file.exists())
		{
			// Requires the launching intent to have extras. Saving over the file named in
			// CURRENT_FILE goes ahead without asking.
			String curPath = getActivity().getIntent().getExtras().getString(ActivitySave.CURRENT_FILE);

			if (path.equals(curPath) == false)
			{
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setTitle(R.string.overwrite_notification);
				b.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					// On confirm the existing file is deleted before saveDocument; cancelling or
					// dismissing does nothing.
					file.delete();
					saveDocument(path);
					}
				});
				b.setNegativeButton(getString(android.R.string.cancel), null);
				b.setCancelable(true);
				b.show();
			}
			else
				saveDocument(path);
		}
		else
			saveDocument(path);
	}





	public void createNewFolder(String folder)
	{	ListView filelist = getView().findViewById(R.id.lvFiles);
		AdapterFileList a = (AdapterFileList) filelist.getAdapter();

		String newFolder = a.getPath() + "/" + folder;

		File dir = new File(newFolder);
		// mkdirs also returns false when the folder already exists, so that case shows the same
		// toast. On success the list is rebuilt at the same folder so the new one appears.
		if (dir.mkdirs() == false)
			Toast.makeText(getActivity(), R.string.bad_folder_name, Toast.LENGTH_SHORT).show();
		else
			initFilelist(a.getPath());
	}
}
