package com.lanrano.coastline;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lanrano.coastline.about.ActivityAbout;
import com.lanrano.coastline.dialog.open.ActivityOpen;
import com.lanrano.coastline.dialog.recent.ActivityRecent;
import com.lanrano.coastline.dialog.save.ActivitySave;
import com.lanrano.coastline.recentdocs.RecentDocs;
import com.lanrano.coastline.settings.ActivitySettings;

import java.io.File;

/**
 * Class implements main activity of application
 */
public class ActivityEditor extends ActivityApplicationTheme
        implements FragmentDocument.CallbackFragmentDocument {

    /**
     * A copy of the theme index taken once in onCreate; applyTheme compares the current preference
     * against it.
     */
    private int mCurrentTheme;

    /**
     * DrawerLayout widget instance
     */
    private DrawerLayout mDrawerLayout;

    /**
     * View object for drawer ListView
     */
    private View mDrawerView;

    /**
     * ListView object for navigation drawer
     */
    private ListView mDrawerList;

    /**
     * Toggle for drawer
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Title of the open document
     */
    private String mTitle;

    /**
     * Custom object for work with recent documents
     */
    private RecentDocs mRecent;

    /**
     * Codes for starting activityOpen for result
     */
    private final int REQUEST_CODE_OPEN = 1;
    /**
     * All request codes must stay distinct because onActivityResult dispatches on them.
     */
    private final int REQUEST_CODE_RECENT = 2;

    /**
     * Codes for starting activitySave for result
     */
    private final int REQUEST_CODE_SAVE = 3;
    /**
     * The save codes also serve as postAction: SAVE_NEW starts a new document after saving, and
     * SAVE_EXIT finishes the activity.
     */
    private final int REQUEST_CODE_SAVE_NEW = 4;
    private final int REQUEST_CODE_SAVE_EXIT = 5;

    /**
     * Close navigation drawer if it was open
     * @return true if drawer was open, in other case return false
     */
    private boolean closeDrawer() {
        // Reports whether the drawer was open, so callers such as onBackPressed can treat the
        // event as consumed.
        boolean result = mDrawerLayout.isDrawerOpen(mDrawerView);
        if (result) {
            mDrawerLayout.closeDrawer(mDrawerView);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        // This is valid here because super.onCreate has already read the theme preference.
        mCurrentTheme = getCurrentTheme();

        // initialize navigation drawer layout
        initNavigationDrawer();

        // if need request for permission WRITE_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Request code 0 does not collide with the activity-result codes 1 to 5.
                ActivityCompat.requestPermissions(this, permissions, 0);
            }
        }

        mRecent = RecentDocs.getInstance(this);

        //  if activity was launched the first time
        if (savedInstanceState == null) {
            // Only on a fresh start. On recreation, the fragment manager restores the existing
            // document fragment, and opening again would replace it.
            checkExternalData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The theme may have changed in Settings while this activity was paused.
        applyTheme();

        // notify the Navigation Drawer about data changes
        ((BaseAdapter) mDrawerList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editor, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // When the toggle handles the home button, the result stays true and the switch is
        // skipped.
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            closeDrawer();

            // handle action bar item clicks here
            int id = item.getItemId();
            switch (id) {
                case R.id.action_settings:
                    onActionSettings();
                    break;
                case R.id.action_about:
                    onActionAbout();
                    break;
                case R.id.action_undo:
                case R.id.action_redo:
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // remove undo and redo options from ActionBar
        MenuItem itemUndo = menu.findItem(R.id.action_undo);
        // Both items must exist in menu_editor, because findItem results are used without a null
        // check.
        itemUndo.setVisible(false);
        MenuItem itemRedo = menu.findItem(R.id.action_redo);
        itemRedo.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is already closed does it enter
        // the exit flow, which may ask for confirmation.
        if (!closeDrawer()) {
            // When user press "Back" button - see this like
            // the Exit item was selected from navigation drawer
            onMenuExit();
        }
    }

    /**
     * Performs Action "About".
     * Show activity with information about application
     */
    private void onActionAbout() {
        Intent intent = new Intent(this, ActivityAbout.class);
        startActivity(intent);
    }

    /**
     * Performs Action "Settings"
     */
    private void onActionSettings() {
        Intent intent = new Intent(this, ActivitySettings.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled dialogs and results without data are ignored, so a cancelled save leaves the
        // current document and activity untouched.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_OPEN:
                    onOpenDialog(data);
                    break;
                case REQUEST_CODE_RECENT:
                    onOpenDialog(data);
                    break;
                case REQUEST_CODE_SAVE:
                    onSaveDialog(data);
                    break;
                case REQUEST_CODE_SAVE_NEW:
                    // The save must come first because newDocument replaces the fragment that
                    // holds the content. A failed save keeps the document.
                    if (onSaveDialog(data))
                        newDocument();
                    break;
                case REQUEST_CODE_SAVE_EXIT:
                    // finish only after saving, so the content is written before the activity goes
                    // away. A failed save keeps it open.
                    if (onSaveDialog(data))
                        finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Process results from Open dialog
     * Receive filename of the opened file, open it and add file name in recent documents
     * @param data
     */
    private void onOpenDialog(Intent data) {
        // The Open and Recent dialogs must return FILENAME_OPEN, because new File(null) throws.
        String filename = data.getStringExtra(ActivityOpen.FILENAME_OPEN);
        Uri uriLastFile = Uri.fromFile(new File(filename));
        openDocument(uriLastFile);
    }

    /**
     * Process results from Save dialog
     * Receive filename, retrieve content from document and save file
     * @param data
     * @return whether the file was written
     */
    private boolean onSaveDialog(Intent data) {
        String filename = data.getStringExtra(ActivitySave.FILENAME_SAVE);
        // Assumes the container currently holds a FragmentDocument.
        FragmentDocument f = (FragmentDocument)getSupportFragmentManager()
                .findFragmentById(R.id.container);
        f.documentSave(filename);
        return f.isSaved();
    }

    /**
     * Initialize navigation drawer
     */
    private void initNavigationDrawer() {
        // initialize vars with widgets
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerView = findViewById(R.id.layoutDrawer);
        mDrawerList = findViewById(R.id.lvDrawer);
        mDrawerList.setAdapter(new AdapterNavigationDrawer(this));
        mDrawerList.setOnItemClickListener(new NavigationDrawerItemClickListener());

        // getSupportActionBar is used without a check, so the activity theme must provide an
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                // Restores the document title kept by updateTitle. mTitle is null until the
                // fragment first reports a title.
                getSupportActionBar().setTitle(mTitle);
                // This triggers onPrepareOptionsMenu again.
                invalidateOptionsMenu();
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(R.string.app_name);
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * This function is called when user open application from external application
     */
    private void checkExternalData() {
        Intent intent = getIntent();
        // A Uri in the launch intent means another application asked to open a file, and that
        // takes priority over the remembered file.
        if (intent != null) {
            Uri uri = intent.getData();

            if (uri != null) {
                // get external data
                Log.i("LOG_TAG", "OPEN DOCUMENT FROM EXPLORER");
                openDocument(uri);
            } else {
                boolean prefRememberFile = false;
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                // The key must match the settings screen exactly, including its spelling.
                prefRememberFile = pref.getBoolean("swRemeber", false);

                SharedPreferences prefFile = getPreferences(Context.MODE_PRIVATE);
                // These are activity-private preferences, separate from the default preferences
                // read above.
                String pathLastFile = prefFile.getString("PREF_LAST_FILE", "");

                // if has to open last file
                if (!prefRememberFile || (pathLastFile.length() == 0)) {
                    newDocument();
                } else {
                    File file = new File(pathLastFile);
                    if (file.exists()) {
                        Uri uriLastFile = Uri.fromFile(file);
                        openDocument(uriLastFile);
                    } else {
                        newDocument();
                    }
                }
            }
        }
    }

    /**
     * Apply new application theme
     */
    private void applyTheme() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String prefTheme = pref.getString("listAppTheme", "0");
        int curTheme = Integer.parseInt(prefTheme);
        // On a change, restart with the same intent. The new instance gets a null
        // savedInstanceState, so ActivityApplicationTheme applies the new theme and
        // checkExternalData runs again.
        if (mCurrentTheme != curTheme) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    /**
     * Click event for the "New" menu item
     */
    private void onMenuNew() {
        FragmentDocument f = (FragmentDocument)getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // Unsaved changes go through confirmation, which then performs the requested action or
        // saves first.
        if (!f.isSaved()) {
            // document was changed - confirm before closing
            dialogConfirm(AdapterNavigationDrawer.ITEM_NEW);
        } else {
            newDocument();
        }
    }

    /**
     * Click event for the "Open" menu item
     */
    private void onMenuOpen() {
        FragmentDocument f = (FragmentDocument)getSupportFragmentManager()
                .findFragmentById(R.id.container);
        if (!f.isSaved()) {
            dialogConfirm(AdapterNavigationDrawer.ITEM_OPEN);
        } else {
            showOpenDialog();
        }
    }

    /**
     * Click event for the "Recent" menu item
     */
    private void onMenuRecent() {
        FragmentDocument f = (FragmentDocument)getSupportFragmentManager()
                .findFragmentById(R.id.container);
        if (!f.isSaved()) {
            dialogConfirm(AdapterNavigationDrawer.ITEM_RECENT);
        } else {
            showRecentDialog();
        }
    }

    /**
     * Click event for the "Save" menu item
     * Performs save operation if file was already opened
     * Show "save as" dialog window with name of current file
     * @param postAction is parameter for define further actions after save
     */
    private void onMenuSave(int postAction) {
        FragmentDocument f = (FragmentDocument)getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // An empty path means the document was never saved, so the user must choose a name.
        // Otherwise it is saved in place.
        if (f.getFilePath().length() != 0) {
            f.documentSave(f.getFilePath());
            // No dialog to return: the action that follows a written save is taken at once
            if (!f.isSaved()) return;
            if (postAction == REQUEST_CODE_SAVE_NEW) newDocument();
            else if (postAction == REQUEST_CODE_SAVE_EXIT) finish();
        } else {
            // postAction becomes the request code, so onActivityResult decides what happens after
            // the dialog returns.
            showSaveDialog(f.getFilePath(), postAction);
        }
    }

    /**
     * Click event for the "Save as" menu item
     * Show "save as" dialog window with path to current file
     */
    private void onMenuSaveAs() {
        FragmentDocument f = (FragmentDocument)getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // Save As always shows the dialog, prefilled with the current path, and never chains a
        // further action.
        showSaveDialog(f.getFilePath(), REQUEST_CODE_SAVE);
    }

    /**
     * Click event for the "Share" menu item
     * Share current text to other applications
     */
    private void onMenuShare() {
        FragmentDocument f = (FragmentDocument)getSupportFragmentManager()
                .findFragmentById(R.id.container);
        String fileName = f.getFileName();
        String fileContent = f.getContent();

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, fileName);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, fileContent);
        startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.share_to)));
    }

    /**
     * Click event on the "Exit" menu item
     */
    private void onMenuExit() {
        FragmentDocument f = (FragmentDocument)getSupportFragmentManager()
                .findFragmentById(R.id.container);
        if (!f.isSaved()) {
            dialogConfirm(AdapterNavigationDrawer.ITEM_EXIT);
        } else {
            finish();
        }
    }

    /**
     * Display ActivityOpen activity
     */
    private void showOpenDialog() {
        Intent intent = new Intent(this, ActivityOpen.class);
        startActivityForResult(intent, REQUEST_CODE_OPEN);
    }

    /**
     * Display ActivityRecent activity
     */
    private void showRecentDialog() {
        Intent intent = new Intent(this, ActivityRecent.class);
        startActivityForResult(intent, REQUEST_CODE_RECENT);
    }

    /**
     * Display "Save" dialog (ActivitySave activity)
     * @param postAction is parameter for define further actions after save
     */
    private void showSaveDialog(String filepath, int postAction) {
        Intent intent = new Intent(this, ActivitySave.class);
        intent.putExtra(ActivitySave.CURRENT_FILE, filepath);
        // postAction must be one of the REQUEST_CODE_SAVE values for onActivityResult to handle
        // the result.
        startActivityForResult(intent, postAction);
    }

    /**
     * Show the fragment with new document
     */
    private void newDocument() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentDocument f = (FragmentDocument)fragmentManager
                .findFragmentById(R.id.container);
        // The fragment is null on the first launch, before any document has been shown.
        if (f != null) {
            f.deleteDocument();
        }
        fragmentManager.beginTransaction()
                .replace(R.id.container, FragmentDocument.newInstance(""))
                .commit();
    }

    /**
     * Receive content from Uri and show it on the screen
     * @param uri path to external file
     */
    private void openDocument(Uri uri) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentDocument f = (FragmentDocument) fm.findFragmentById(R.id.container);
        if (f != null) {
            f.deleteDocument();
        }
        FragmentTransaction ft = fm.beginTransaction();
        // The path is decoded, so "/sdcard/My%20Notes.txt" becomes "/sdcard/My Notes.txt". Only
        // the path part of the Uri is used.
        ft.replace(R.id.container, FragmentDocument.newInstance(Uri.decode(uri.getEncodedPath())));
        // This can run from onActivityResult before the activity resumes, where commit may throw
        // after state was saved. The transaction may be lost if state is saved afterwards.
        ft.commitAllowingStateLoss();

        // add recent document
        mRecent.addRecent(Uri.decode(uri.getEncodedPath()));
    }

    // interface method
    @Override
    public void updateTitle(String title) {
        // Kept in mTitle so that closing the drawer can restore it after the app name was shown.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * Display "Confirm" dialog before the file close operation
     * @param action possible actions: new file, exit, open another file
     */
    private void dialogConfirm(final int action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm_notification);
        // Dismissing with Back or by touching outside does nothing, the same as Cancel.
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.confirm_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only New and Exit chain an action through the save request code. Open and Recent
                // just save, and the user picks the command again.
                if (action == AdapterNavigationDrawer.ITEM_NEW) {
                    onMenuSave(REQUEST_CODE_SAVE_NEW);
                } else if (action == AdapterNavigationDrawer.ITEM_EXIT) {
                    onMenuSave(REQUEST_CODE_SAVE_EXIT);
                } else {
                    onMenuSave(REQUEST_CODE_SAVE);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.confirm_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Discard: proceed with the requested action without saving.
                if (action == AdapterNavigationDrawer.ITEM_NEW) {
                    newDocument();
                } else if (action == AdapterNavigationDrawer.ITEM_OPEN) {
                    showOpenDialog();
                } else if (action == AdapterNavigationDrawer.ITEM_RECENT) {
                    showRecentDialog();
                } else if (action == AdapterNavigationDrawer.ITEM_EXIT) {
                    finish();
                }
            }
        });
        builder.setNeutralButton(getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Class is a listener class for navigation drawer items
     */
    public class NavigationDrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            closeDrawer();
            // Positions equal the ITEM_ constants because getMenu adds items in that order.
            switch (position) {
                case AdapterNavigationDrawer.ITEM_NEW:
                    // item "New"
                    onMenuNew();
                    break;
                case AdapterNavigationDrawer.ITEM_OPEN:
                    // item "Open"
                    onMenuOpen();
                    break;
                case AdapterNavigationDrawer.ITEM_RECENT:
                    // item "Recent"
                    onMenuRecent();
                    break;
                case AdapterNavigationDrawer.ITEM_SAVE:
                    // item "Save"
                    onMenuSave(REQUEST_CODE_SAVE);
                    break;
                case AdapterNavigationDrawer.ITEM_SAVE_AS:
                    // item "Save as..."
                    onMenuSaveAs();
                    break;
                case AdapterNavigationDrawer.ITEM_SHARE:
                    // item "Share"
                    onMenuShare();
                    break;
                case AdapterNavigationDrawer.ITEM_EXIT:
                    // item "Exit"
                    onMenuExit();
                    break;
                default:
                    break;
            }
        }
    }
}
