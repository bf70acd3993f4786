/*
 * Edits one text document in a support-library fragment. The fragment keeps the path, name, saved
 * and unsaved titles, text, caret position and a saved flag in fields. newInstance passes the path
 * as an argument, and onCreate loads it once into a retained instance. onCreateView fills the
 * editor from those fields. Each onResume restores them from the static StateDocument bundle
 * written in onSaveInstanceState, applies font, autosave, keep-screen-on and last-file
 * preferences, and attaches the fragment as the editor's TextWatcher. Edits then either autosave
 * or mark the document unsaved through the host activity's updateTitle; documentSave writes under
 * a new path and adds it to the recent documents.
 */
package com.lanrano.coastline;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrano.coastline.fontmanager.FontManager;
import com.lanrano.coastline.recentdocs.RecentDocs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.TreeMap;

public class FragmentDocument extends Fragment implements TextWatcher {

	/**
	 * Key for the path passed in the newInstance arguments; the keys below name entries of the
	 * saved state bundle instead.
	 */
	private static final String ARG_FILEPATH = "ARG_FILEPATH";
	private static final String ARG_FILE_PATH = "ARG_FILE_PATH";
	private static final String ARG_FILE_NAME = "ARG_FILE_NAME";
	private static final String ARG_TITLE_SAVED = "ARG_TITLE_SAVED";
	private static final String ARG_TITLE_UNSAVED = "ARG_TITLE_UNSAVED";
	private static final String ARG_CONTENT = "ARG_CONTENT";
	private static final String ARG_SAVED = "ARG_SAVED";
	private static final String ARG_POSITION = "ARG_POSITION";
	
	/**
	 * Host activity, set in onAttach; the cast there throws ClassCastException if the activity
	 * does not implement CallbackFragmentDocument.
	 */
	CallbackFragmentDocument mCallback; 

	public interface CallbackFragmentDocument {
		public void updateTitle(String title);
	}

	// Inflated view
	private View mRootView;
	
	private String mFilePath;
	private String mFileName;
	private String mTitleSaved;
	private String mTitleUnsaved;
	private String mFileContent;
	private int mPosition;
	/**
	 * Set true by initDocument and by each successful saveFile, cleared by onTextChanged or a
	 * failed write.
	 */
	private boolean mSaved;
	
	private boolean mSaving;
	
	public FragmentDocument(){
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCallback = (CallbackFragmentDocument) context;
	}

	@Override
	public void onDetach() {
		mCallback = null; // avoid leaking the activity
		super.onDetach();
	}

	public static FragmentDocument newInstance(String filePath) {
		FragmentDocument fragment = new FragmentDocument();
		Bundle args = new Bundle();
		args.putString(ARG_FILEPATH, filePath);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Static, so one bundle is shared by every instance of this fragment and outlives the fragment
	 * object until onDestroy or deleteDocument clears it.
	 */
	public static final class StateDocument {
		public static Bundle mSavedInstanceState = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields across configuration changes, so initDocument does
		// not reread the file on rotation.
		setRetainInstance(true);
		initDocument();
	}

	@Override
	public void onDestroy() {
		// Clearing the static bundle keeps a later fragment from restoring this document's state.
		StateDocument.mSavedInstanceState = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// documentSave from the save dialog's result, before this fragment resumes, sets mSaving.
		// This onResume then skips the restore, so older StateDocument state cannot overwrite the
		// new path and titles. The flag is then cleared. A Save in place leaves it unset.
		if(!mSaving){
			restoreDocument();
			changeFontSettings();
			applyAutosave();
			applyKeepScreenOn();
			rememberCurrentFile();
		}
		mSaving = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// The caret is captured here, because mPosition otherwise changes only in initDocument and
		// restoreDocument.
		EditText et = mRootView.findViewById(R.id.etText);
		mPosition = et.getSelectionStart();
		
        outState.putString(ARG_FILE_PATH, mFilePath);
        outState.putString(ARG_FILE_NAME, mFileName);
        outState.putString(ARG_TITLE_SAVED, mTitleSaved);
        outState.putString(ARG_TITLE_UNSAVED, mTitleUnsaved);
        outState.putString(ARG_CONTENT, mFileContent);
        outState.putBoolean(ARG_SAVED, mSaved);
        outState.putInt(ARG_POSITION, mPosition);
        
        // The same bundle is kept statically, and restoreDocument reads it back on the next
        // onResume.
        StateDocument.mSavedInstanceState = outState;
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * Drops the static state so the next onResume does not bring this document's path, text and
	 * titles back.
	 */
	public void deleteDocument() {
		StateDocument.mSavedInstanceState = null;
	}

	public boolean isSaved() {
		return mSaved;
	}

	private void initDocument() {
		// newInstance must be given a non-null path; an empty one makes an untitled document with
		// no content, and no file is read.
		mFilePath = getArguments().getString(ARG_FILEPATH);
		if (mFilePath.length() == 0) {
			mFileName = "";
			mTitleSaved = getResources().getString(R.string.untitled_file);
			// Unsaved titles get a "* " prefix, e.g. notes.txt becomes * notes.txt.
			mTitleUnsaved = "* "+ mTitleSaved;
			mFileContent = "";
		} else {
			mFileName = new File(mFilePath).getName();
			mTitleSaved = mFileName;
			mTitleUnsaved = "* "+ mTitleSaved;
			mFileContent = readFile();
		}

		mSaved = true;
		mPosition = 0;
		
	}

	private void restoreDocument() {
		
		EditText et = mRootView.findViewById(R.id.etText);
		
		// The static bundle, not the one passed to onCreate, is the restore source; when it is
		// null the fields from initDocument or earlier edits stand.
		Bundle state = StateDocument.mSavedInstanceState;
		if (state != null) {
			mFilePath = state.getString(ARG_FILE_PATH);
			mFileName = state.getString(ARG_FILE_NAME);
			mTitleSaved = state.getString(ARG_TITLE_SAVED);
			mTitleUnsaved = state.getString(ARG_TITLE_UNSAVED);
			mFileContent = state.getString(ARG_CONTENT);
			mPosition = state.getInt(ARG_POSITION);
			et.setText(mFileContent);
			et.setSelection(mPosition);
			// The flag is read after setText, so the value from the bundle overrides any unsaved
			// mark made by text-change callbacks during setText.
			mSaved = state.getBoolean(ARG_SAVED);
		}
		
		mCallback.updateTitle(mSaved?mTitleSaved:mTitleUnsaved);
		et.addTextChangedListener(this);
		
	}
	
	private void changeFontSettings() {
		
		// An empty face name, or one that FontManager.enumerateFonts does not list, leaves tf null
		// for the default typeface.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String prefFontName = sharedPref.getString("listFontFace", "");
        String prefFontSize = sharedPref.getString("listFontSize", "");
        String prefFontSpacing = sharedPref.getString("listFontSpacing", "100");

        Typeface tf = null;
        if(prefFontName.length() != 0) {
        	TreeMap<String, String> mapFonts = FontManager.enumerateFonts();
            String fontpath = mapFonts.get(prefFontName);
            if(fontpath != null) tf = Typeface.createFromFile(fontpath);
        }
        
        int fontSize = FontManager.getDefaultFontSize(getActivity());
        // Size and spacing go through Integer.parseInt, so a non-numeric stored value throws
        // NumberFormatException.
        if(prefFontSize.length() != 0) fontSize = Integer.parseInt(prefFontSize);
        
        int fontSpacing = 100;
        if(prefFontSpacing.length() != 0) fontSpacing = Integer.parseInt(prefFontSpacing);

		EditText et = mRootView.findViewById(R.id.etText);
		et.setTypeface(tf);
    	et.setTextSize(fontSize);
        // Spacing is a percentage turned into a multiplier, e.g. 150 gives 1.5 times the line
        // height with no extra added.
        et.setLineSpacing(0.0f, fontSpacing / 100.0f);
	}

	/**
	 * Autosave needs both the preference and a file name, because an untitled document has no path
	 * to write to.
	 */
	private boolean isAutosaveAvailable() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean prefAutosave = sharedPref.getBoolean("swAutosave", false);
		return prefAutosave && mFileName.length() != 0;
	}

	/**
	 * Exact complement of isAutosaveAvailable: edits mark the document unsaved only when they will
	 * not be written automatically.
	 */
	private boolean isUpdateEnabled() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean prefAutosave = sharedPref.getBoolean("swAutosave", false);
		return !prefAutosave || mFileName.length() == 0;
	}

	private void applyAutosave() {
		if (isAutosaveAvailable()) {
			// Writing on resume flushes text that may have changed while autosave was off; the
			// title is refreshed only on success, since a failed saveFile shows the unsaved title
			// itself.
			saveFile();
			if (mSaved) mCallback.updateTitle(mTitleSaved);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_editor, container, false);
		initEditText();
		return mRootView;
	}

	public void initEditText() {
		EditText et = mRootView.findViewById(R.id.etText);
		// A recreated view starts from the retained fields, with no watcher attached until
		// onResume.
		et.setText(mFileContent);
		et.setSelection(mPosition);
		// Shows the soft keyboard when the editor gains focus and hides it when focus leaves.
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				} else {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}

	/**
	 * Reads line by line, rejoins with '\n' and drops the last separator, e.g. lines a and b give
	 * "a\nb\n", trimmed to "a\nb"; an IOException yields empty text.
	 */
	private String readFile() {
		if (mFilePath.equals(""))
			return "";
		File file = new File(mFilePath);
		StringBuilder text = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			if (text.length() > 0)
				text.setLength(text.length() - 1);
		} catch (IOException e) {
			return "";
		}
		return text.toString();
	}

	/**
	 * Overwrites the whole file at mFilePath with mFileContent in the platform default charset;
	 * null content skips the write but still counts as saved.
	 */
	private void saveFile() {
		try {
			if (mFileContent != null) {
				try (FileOutputStream fos = new FileOutputStream(new File(mFilePath));
						OutputStreamWriter osw = new OutputStreamWriter(fos)) {
					osw.append(mFileContent);
				}
			}
			mSaved = true;
			rememberCurrentFile();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write leaves the document unsaved and says so
			mSaved = false;
			mCallback.updateTitle(mTitleUnsaved);
			Toast.makeText(getActivity(), R.string.save_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Name and title fields switch to the new path before writing, so after a failure they keep
	 * the new name; the path goes into the recent documents only when the write succeeds.
	 */
	public void documentSave(String fileName) {
		
		mSaving = !isResumed();
		
		mFilePath = fileName;
		mFileName = new File(mFilePath).getName();
		mTitleSaved = mFileName;
		mTitleUnsaved = "* " + mTitleSaved;
		
		saveFile();
		if (!mSaved) return;
		mCallback.updateTitle(mTitleSaved);
		
		RecentDocs.getInstance(getActivity()).addRecent(fileName);
	}

	/**
	 * Clears the activity's private preferences, then stores the path under PREF_LAST_FILE, or an
	 * empty string when the remember option is off; commit writes synchronously.
	 */
	private void rememberCurrentFile() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean prefRememberFile = sharedPref.getBoolean("swRemeber", false);
		
		SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.clear();
		ed.putString("PREF_LAST_FILE", prefRememberFile ? mFilePath : "");
		ed.commit();
	}
	
	/**
	 * Runs on every resume, so switching the preference off also clears a flag set earlier.
	 */
	private void applyKeepScreenOn() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean prefKeepScreen = sharedPref.getBoolean("swKeepScreenOn", false);
		if(prefKeepScreen) getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		else getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public String getFileName() {
		return mFileName;
	}
	
	public String getFilePath() {
		return mFilePath;
	}
	
	public String getContent() {
		return mFileContent;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Each edit copies the full text, and with autosave on it rewrites the whole file on every
		// change.
		mFileContent = editable.toString();

		if (isAutosaveAvailable()) {
			saveFile();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// TextWatcher calls this before afterTextChanged; when edits will not be autosaved, the
		// document is marked unsaved and the starred title shown.
		if (isUpdateEnabled()) {
			mCallback.updateTitle(mTitleUnsaved);
			mSaved = false;
		}
	}
}
