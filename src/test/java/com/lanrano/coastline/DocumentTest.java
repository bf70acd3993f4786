/*
 * Drives the document's life through the editor's drawer: New, Open, Recent, Save, Save as, Share
 * and Exit, plus Back and the settings that change them. Each test checks the text, the title and
 * the files on external storage. A test starts the editor with start and taps rows with drawer,
 * enters the started screen with follow and delivers its result with back. The next row is tapped
 * only after that. Files are made with file and preferences committed with pref before start, so
 * the editor sees both when it starts. An unsaved document's title carries a leading "* ".
 */
package com.lanrano.coastline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrano.coastline.dialog.AdapterFileList;
import com.lanrano.coastline.dialog.open.ActivityOpen;
import com.lanrano.coastline.dialog.recent.ActivityRecent;
import com.lanrano.coastline.dialog.save.ActivitySave;
import com.lanrano.coastline.recentdocs.RecentDocs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The document's drawer rows, the screens they start, Back and the settings */
public class DocumentTest extends EditorTestBase {

    /**
     * Creates the file under external storage with its parent folders, replacing any content, and
     * returns it so tests can compare paths and read it back.
     */
    private static File file(String path, String text) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Reads the whole file as UTF-8, the charset file writes, to check what a save put on disk.
     */
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * commit, not apply, writes the value at once, so a start that follows reads it.
     */
    private static void pref(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean(key, value).commit();
    }

    /**
     * Gives file names in the order the open or save list shows them, with the ".." row where the
     * list has one.
     */
    private static List<String> names(ListView list) {
        AdapterFileList a = (AdapterFileList) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            names.add(a.getFileName(i));
        }
        return names;
    }

    /**
     * Clicks the row with that name, then runs the main looper so the list's reaction, such as
     * entering a folder, is done before the next check.
     */
    private static void tap(ListView list, String name) {
        shadowOf(list).performItemClick(names(list).indexOf(name));
        idle();
    }

    /**
     * Returns the newest alert dialog any screen has shown; press and several tests act on it.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Clicks a button of the latest dialog, then lets posted work finish; in the unsaved-changes
     * prompt, positive saves, negative discards and neutral cancels.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Appends text and checks that the edit marked the document unsaved, which the later prompts
     * depend on.
     */
    private void typeUnsaved(String s) {
        text().append(s);
        assertFalse(document().isSaved());
    }

    /** Opens a file through the drawer's Open row and the open dialog */
    private void open(File f) {
        // The assertion requires the open screen to start in f's folder: the storage root before
        // any open, otherwise the folder of the file opened last.
        drawer(AdapterNavigationDrawer.ITEM_OPEN);
        ActivityController<ActivityOpen> open = follow(ActivityOpen.class);
        ListView list = open.get().findViewById(R.id.lvFiles);
        assertEquals(f.getParent(), ((AdapterFileList) list.getAdapter()).getPath());
        tap(list, f.getName());
        // back delivers the result with the chosen path, and that is when the editor loads the
        // file.
        back(open.get());
    }

    /** Saves through the save dialog in the folder that it shows first */
    private ActivitySave saveDialog(String name) {
        // Leaves the save screen open and returns it, so the caller can answer an overwrite prompt
        // or hand it to back.
        ActivitySave save = follow(ActivitySave.class).get();
        ((EditText) save.findViewById(R.id.etFilename)).setText(name);
        save.findViewById(R.id.btnOk).performClick();
        idle();
        return save;
    }

    @Test
    public void newAsksWhenUnsavedAndContinueDiscards() {
        // With nothing typed, New replaces the document without a prompt.
        start(null);
        drawer(AdapterNavigationDrawer.ITEM_NEW);
        assertNull(ShadowAlertDialog.getLatestDialog());
        typeUnsaved("draft");

        drawer(AdapterNavigationDrawer.ITEM_NEW);
        // Neutral cancels, and the draft stays.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("draft", text().getText().toString());

        drawer(AdapterNavigationDrawer.ITEM_NEW);
        // Negative discards the draft and leaves a fresh untitled document.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", text().getText().toString());
        assertEquals("Untitled", title());
    }

    @Test
    public void newSaveChoiceSavesThenStartsNew() throws Exception {
        start(null);
        typeUnsaved("keep me");

        drawer(AdapterNavigationDrawer.ITEM_NEW);
        // Positive chooses to save; an untitled document has no path, so the save screen opens
        // first.
        press(DialogInterface.BUTTON_POSITIVE);
        // New goes ahead only after the save result returns, as the empty text below shows.
        back(saveDialog("kept.txt"));

        assertEquals("keep me", read(new File(Environment.getExternalStorageDirectory(), "kept.txt")));
        assertEquals("", text().getText().toString());
        assertEquals("Untitled", title());
    }

    @Test
    public void openListsFoldersThenFilesAndOpensTheFile() throws Exception {
        File f = file("docs/b.txt", "line 1\nline 2\n");
        file("docs/a/x.txt", "");
        // Dot-named entries, a folder and a file, must stay out of the listing below.
        file("docs/.hidden/y.txt", "");
        file("docs/.h.txt", "");
        File first = file("first.txt", "");
        start(null);
        // Opening first.txt puts it in the recent list ahead of b.txt, which is why b.txt sits at
        // index 1 below.
        open(first);

        drawer(AdapterNavigationDrawer.ITEM_OPEN);
        ActivityController<ActivityOpen> open = follow(ActivityOpen.class);
        ListView list = open.get().findViewById(R.id.lvFiles);
        assertEquals(Environment.getExternalStorageDirectory().getPath(),
                open.get().getSupportActionBar().getSubtitle());
        tap(list, "docs");
        // The parent row leads and folders come before files; dot-named entries are left out while
        // the hidden-files setting is off.
        assertEquals(Arrays.asList("..", "a", "b.txt"), names(list));
        TextView folder = list.getAdapter().getView(1, null, list).findViewById(R.id.lblLabel);
        TextView file = list.getAdapter().getView(2, null, list).findViewById(R.id.lblLabel);
        // Folder rows are bold; file rows keep the normal style or have no typeface set.
        assertEquals(Typeface.BOLD, folder.getTypeface().getStyle());
        assertTrue(file.getTypeface() == null || file.getTypeface().getStyle() == Typeface.NORMAL);
        // ".." leads back to the root listing, from which docs is entered again.
        tap(list, "..");
        tap(list, "docs");
        tap(list, "b.txt");
        back(open.get());

        // The file ends in a newline that the loaded text no longer has.
        assertEquals("line 1\nline 2", text().getText().toString());
        assertEquals("b.txt", title());
        // The recent list keeps opening order, first.txt at 0 and b.txt at 1; the recent screen
        // shows the same entries newest first.
        assertEquals(f.getPath(), RecentDocs.getInstance(editor).getRecent().get(1));
        // The next Open starts in the folder of the file opened last
        open(file("docs/c.txt", "c"));
        assertEquals("c", text().getText().toString());
    }

    @Test
    public void hiddenFilesOnlyWithSetting() throws Exception {
        file("h/.hidden/y.txt", "");
        file("h/.h.txt", "");
        file("h/v.txt", "");
        // The setting is committed before start, so the open screen lists dot-named entries.
        pref("swShowHiddenFiles", true);
        start(null);
        drawer(AdapterNavigationDrawer.ITEM_OPEN);
        ListView list = follow(ActivityOpen.class).get().findViewById(R.id.lvFiles);

        tap(list, "h");

        // With the setting on, dot-named folders and files appear, still folders first after the
        // parent row.
        assertEquals(Arrays.asList("..", ".hidden", ".h.txt", "v.txt"), names(list));
    }

    @Test
    public void recentListsNewestFirstDropsVanishedAndOpens() throws Exception {
        File a = file("a.txt", "A");
        File b = file("b.txt", "B");
        File gone = file("gone.txt", "");
        start(null);
        // The Recent row is disabled while nothing has been opened, so drawer reports no tap.
        assertFalse(drawer(AdapterNavigationDrawer.ITEM_RECENT));
        open(a);
        open(gone);
        open(b);
        // Deleted after it entered the recent list, so the recent screen has to drop it.
        gone.delete();

        assertTrue(drawer(AdapterNavigationDrawer.ITEM_RECENT));
        ActivityController<ActivityRecent> recent = follow(ActivityRecent.class);
        ListView list = recent.get().findViewById(R.id.lvRecent);
        // Three files were opened and one deleted, which leaves two rows.
        assertEquals(2, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.lblFile);
        TextView path = list.getAdapter().getView(1, null, list).findViewById(R.id.lblPath);
        // Row 0 is the newest, b.txt, and row 1 is a.txt; gone.txt between them has no row.
        assertEquals("b.txt", name.getText().toString());
        assertEquals(a.getPath(), path.getText().toString());
        // Tapping row 1 returns a.txt's path as an open result.
        shadowOf(list).performItemClick(1);
        back(recent.get());

        assertEquals("A", text().getText().toString());
        assertEquals("a.txt", title());
    }

    @Test
    public void saveWritesInPlace() throws Exception {
        File f = file("note.txt", "old");
        start(null);
        open(f);
        // setText replaces the whole text, which also marks the document unsaved.
        text().setText("new\ntext");
        assertEquals("* note.txt", title());

        // A document with a path saves in place with no dialog, so no follow is needed.
        drawer(AdapterNavigationDrawer.ITEM_SAVE);

        assertEquals("new\ntext", read(f));
        assertEquals("note.txt", title());
        assertTrue(document().isSaved());
    }

    @Test
    public void saveThatFailsKeepsTheDocumentOpenAndUnsaved() throws Exception {
        // The write fails here because the file's folder is gone
        File gone = file("gone/lost.txt", "old");
        // Opened through ACTION_VIEW, so the document has a path without going through the open
        // screen.
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(gone)));
        typeUnsaved(" edit");
        gone.delete();
        gone.getParentFile().delete();
        drawer(AdapterNavigationDrawer.ITEM_SAVE);
        // The write failed: the title keeps its unsaved mark and a toast says so.
        assertEquals("* lost.txt", title());
        assertEquals("Cannot save the file", ShadowToast.getTextOfLatestToast());
        drawer(AdapterNavigationDrawer.ITEM_EXIT);
        // Choosing save at Exit tries the same failing write, so the editor stays open and the
        // edit is kept.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(editor.isFinishing());
        assertEquals("old edit", text().getText().toString());
    }

    @Test
    public void saveDialogBrowsesMakesFoldersAndSaves() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "docs").mkdirs();
        start(null);
        typeUnsaved("fresh");
        drawer(AdapterNavigationDrawer.ITEM_SAVE);
        ActivitySave save = follow(ActivitySave.class).get();
        EditText name = save.findViewById(R.id.etFilename);
        ListView list = save.findViewById(R.id.lvFiles);
        String root = Environment.getExternalStorageDirectory().getPath();
        // For an untitled document the name field starts as ".txt", and the subtitle shows the
        // listed folder followed by that name.
        assertEquals(".txt", name.getText().toString());
        assertEquals(root + "/.txt", save.getSupportActionBar().getSubtitle());

        name.setText("");
        save.findViewById(R.id.btnOk).performClick();
        // An empty name is refused, and OK leaves the screen open.
        assertFalse(save.isFinishing());

        tap(list, "docs");
        shadowOf(save).clickMenuItem(R.id.action_new_folder);
        ((EditText) shadowOf(dialog()).getView()).setText("new");
        press(DialogInterface.BUTTON_POSITIVE);
        // The new folder shows in the list at once.
        assertEquals(Arrays.asList("..", "new"), names(list));
        shadowOf(save).clickMenuItem(R.id.action_new_folder);
        // A second dialog has a fresh, empty field, so OK sends an empty name, which a toast
        // refuses.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(editor.getString(R.string.bad_folder_name), ShadowToast.getTextOfLatestToast());

        tap(list, "new");
        name.setText("saved.txt");
        // The subtitle follows the name field as it changes, here root/docs/new/saved.txt.
        assertEquals(root + "/docs/new/saved.txt", save.getSupportActionBar().getSubtitle());
        save.findViewById(R.id.btnOk).performClick();
        back(save);

        File saved = new File(root, "docs/new/saved.txt");
        assertEquals("fresh", read(saved));
        assertEquals("saved.txt", title());
        // The saved file is the only recent entry, at index 0.
        assertEquals(saved.getPath(), RecentDocs.getInstance(editor).getRecent().get(0));
    }

    @Test
    public void saveOverAnotherFileAsksFirst() throws Exception {
        File other = file("other.txt", "other");
        start(null);
        typeUnsaved("mine");

        drawer(AdapterNavigationDrawer.ITEM_SAVE);
        // A name that already exists brings up an overwrite prompt; negative keeps the screen open
        // and the file unchanged.
        ActivitySave save = saveDialog("other.txt");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(save.isFinishing());
        assertEquals("other", read(other));

        save.findViewById(R.id.btnOk).performClick();
        // OK again brings the prompt back, and positive overwrites the file.
        press(DialogInterface.BUTTON_POSITIVE);
        back(save);
        assertEquals("mine", read(other));
    }

    @Test
    public void saveAsOverTheCurrentFileAsksNothing() throws Exception {
        File f = file("same.txt", "same");
        start(null);
        open(f);
        text().append("+");

        drawer(AdapterNavigationDrawer.ITEM_SAVE_AS);
        ActivitySave save = saveDialog("same.txt");

        // Save as passes the current file's path to the save screen, and saving under that same
        // name goes through with no prompt.
        assertEquals(f.getPath(), save.getIntent().getStringExtra(ActivitySave.CURRENT_FILE));
        back(save);
        assertEquals("same+", read(f));
        assertEquals("same.txt", title());
    }

    @Test
    public void cancelledDialogsLeaveTheDocument() throws Exception {
        start(null);
        typeUnsaved("draft");

        drawer(AdapterNavigationDrawer.ITEM_SAVE);
        ActivitySave save = follow(ActivitySave.class).get();
        // Up finishes the save screen with no result, so the document stays as it was.
        shadowOf(save).clickMenuItem(android.R.id.home);
        assertTrue(save.isFinishing());
        back(save);
        drawer(AdapterNavigationDrawer.ITEM_OPEN);
        // Choosing not to save before Open still starts the open screen; backing out of it keeps
        // the draft.
        press(DialogInterface.BUTTON_NEGATIVE);
        ActivityOpen open = follow(ActivityOpen.class).get();
        open.onBackPressed();
        back(open);

        assertEquals("draft", text().getText().toString());
        // The draft keeps its unsaved mark after both cancelled screens.
        assertEquals("* Untitled", title());
    }

    @Test
    public void shareSendsNameAndText() throws Exception {
        start(null);
        open(file("share.txt", "shared text"));

        drawer(AdapterNavigationDrawer.ITEM_SHARE);

        // Share starts a chooser that wraps an ACTION_SEND intent, with the file name as subject
        // and the text as body.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("share.txt", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("shared text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void back() {
        // Back is sent as a down and up key pair, the way a key press arrives.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The drawer slides as it is drawn; no frame is drawn here, so its frames are stepped
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            editor.findViewById(R.id.drawer_layout).computeScroll();
        }
    }

    @Test
    public void backClosesDrawerThenAsksWhenUnsaved() {
        start(null);
        typeUnsaved("draft");
        DrawerLayout drawer = editor.findViewById(R.id.drawer_layout);
        // Opened without animation, so it is fully open before the first Back.
        drawer.openDrawer(Gravity.START, false);

        // The first Back only closes the drawer and shows no prompt.
        back();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(ShadowAlertDialog.getLatestDialog());
        back();
        // Neutral cancels the exit prompt.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(editor.isFinishing());
        back();
        // Negative discards the draft and lets the editor finish.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void exitSaveChoiceSavesThenExits() throws Exception {
        start(null);
        typeUnsaved("last words");

        drawer(AdapterNavigationDrawer.ITEM_EXIT);
        // Positive saves first; the untitled document needs the save screen, and the editor
        // finishes once that result returns.
        press(DialogInterface.BUTTON_POSITIVE);
        back(saveDialog("last.txt"));

        assertEquals("last words", read(new File(Environment.getExternalStorageDirectory(), "last.txt")));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveChoiceOnNamedFileSavesInPlaceThenActs() throws Exception {
        File f = file("named.txt", "a");
        start(null);
        open(f);
        typeUnsaved("b");

        drawer(AdapterNavigationDrawer.ITEM_NEW);
        // With a path, the save choice writes in place before New, with no save screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ab", read(f));
        assertEquals("Untitled", title());

        open(f);
        typeUnsaved("c");
        drawer(AdapterNavigationDrawer.ITEM_EXIT);
        // Exit works the same way: the write happens first, then the editor finishes.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("abc", read(f));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void openFromAnotherApp() throws Exception {
        // The file name holds a space, which the title keeps as it is.
        File f = file("shared/from app.txt", "from another app");

        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));

        assertEquals("from another app", text().getText().toString());
        assertEquals("from app.txt", title());
    }

    @Test
    public void rememberLastFileOnlyWithSetting() throws Exception {
        File f = file("remember.txt", "remembered");
        // The key is spelled as the settings spell it.
        pref("swRemeber", true);
        start(null);
        open(f);
        // Destroying the editor and clearing statics makes the next start behave like a new
        // process.
        controller.pause().stop().destroy();
        resetStatics();
        start(null);
        // With the setting on, the new editor reopens the last file.
        assertEquals("remembered", text().getText().toString());

        pref("swRemeber", false);
        controller.pause().stop().destroy();
        resetStatics();
        start(null);
        // With the setting off, the new editor starts untitled.
        assertEquals("Untitled", title());
    }

    @Test
    public void autosaveWritesEachEditAndDisablesSave() throws Exception {
        File f = file("auto.txt", "a");
        pref("swAutosave", true);
        start(null);
        open(f);

        // With autosave on, each edit is written at once, so the title gets no unsaved mark.
        text().append("b");

        assertEquals("ab", read(f));
        assertEquals("auto.txt", title());
        // The Save row is disabled, so drawer reports no tap.
        assertFalse(drawer(AdapterNavigationDrawer.ITEM_SAVE));
    }
}
