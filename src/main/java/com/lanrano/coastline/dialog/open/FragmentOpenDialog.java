/*
 * Lets the user browse folders and pick a file to open, reporting through the host activity, which
 * must implement CallbackOpenDialog. Each resume rebuilds the list at a start folder chosen from
 * saved state, then the last used folder, then external storage. Clicking a folder or ".." swaps
 * in a new AdapterFileList; clicking a file hands its path to the host and remembers its folder.
 * The browsed folder survives recreation through a static Bundle that onSaveInstanceState fills
 * and onDestroy clears.
 */
package com.lanrano.coastline.dialog.open;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrano.coastline.R;
import com.lanrano.coastline.dialog.AdapterFileList;

import java.io.File;

public class FragmentOpenDialog extends Fragment implements AdapterView.OnItemClickListener
{
	private static final String ARG_PATH = "ARG_PATH";

	CallbackOpenDialog mCallback;

	/**
	 * Static, so it outlives the activity and fragment; getInitialPath reads saved state from here
	 * rather than from the lifecycle bundles.
	 */
	public static final class StateOpenDialog
	{
		public static Bundle mSavedInstanceState = null;
	}

	public interface CallbackOpenDialog
	{
		void updatePath(String path);
		void openDocument(String path);
	}


	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Throws ClassCastException if the host does not implement CallbackOpenDialog.
		mCallback = (CallbackOpenDialog) context;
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
		// Clearing here means a later, new dialog starts from the preference again rather than
		// from the last browsed folder.
		StateOpenDialog.mSavedInstanceState = null;
		super.onDestroy();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_open, container, false);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Initialize file browser
		String path = getInitialPath();
		initFilelist(path);
	}

	private String getInitialPath()
	{
		SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		String path = preferences.getString("PREF_LAST_OPEN",Environment.getExternalStorageDirectory().getAbsolutePath());

		File pathFile = new File(path);
		// A stored folder that was removed or is not a directory falls back to external storage.
		if (pathFile.exists() == false || pathFile.isDirectory() == false)
			path = Environment.getExternalStorageDirectory().getAbsolutePath();

		// Saved state wins over the preference, restoring the folder shown before recreation.
		if (StateOpenDialog.mSavedInstanceState != null)
		{
			path = StateOpenDialog.mSavedInstanceState.getString(ARG_PATH);
		}

		return path;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		ListView filelist;

		filelist = getView().findViewById(R.id.lvFiles);
		AdapterFileList a = (AdapterFileList) filelist.getAdapter();

		outState.putString(ARG_PATH, a.getPath());

		StateOpenDialog.mSavedInstanceState = outState;

		super.onSaveInstanceState(outState);
	}

	private void initFilelist(String path)
	{
		ListView filelist;
		AdapterFileList a;

		filelist = getView().findViewById(R.id.lvFiles);
		a = new AdapterFileList(getActivity(), path);
		filelist.setAdapter(a);

		updatePath(a.getPath());

		filelist.setOnItemClickListener(this);
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ListView filelist;
		AdapterFileList a;

		filelist = getView().findViewById(R.id.lvFiles);
		a = (AdapterFileList) filelist.getAdapter();

		// The parts are joined with "/" and left for AdapterFileList to canonicalize, so ".." and
		// a doubled slash at the root resolve there.
		String newPath = a.getPath() + "/" + a.getFileName(position);

		if (a.getFileType(position) != AdapterFileList.FileType.FILE)
		{
			a = new AdapterFileList(getActivity(), newPath);
			filelist.setAdapter(a);
			updatePath(a.getPath());
		}
		else
		{
			openDocument(newPath);

			//Remember this path
			SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = preferences.edit();
			// clear removes every other key in this activity's preferences, leaving only
			// PREF_LAST_OPEN.
			ed.clear();
			ed.putString("PREF_LAST_OPEN", a.getPath());
			ed.commit();
		}
	}

	private void updatePath(String path)
	{	mCallback.updatePath(path);
	}

	private void openDocument(String path)
	{
		mCallback.openDocument(path);
	}
}
