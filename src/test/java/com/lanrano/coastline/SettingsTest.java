/*
 * Covers the settings screen and how the editor follows it: font lists built at run time, the
 * theme restart, font face, size and spacing, keep screen on, and the About screen's rows. Each
 * test opens settings from the editor's menu through follow, picks list entries with pick and
 * returns with back. The editor then applies the stored values. A DejaVuSans copy placed before
 * the class runs gives the font list one entry besides the default.
 */
package com.lanrano.coastline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrano.coastline.about.ActivityAbout;
import com.lanrano.coastline.settings.ActivitySettings;
import com.lanrano.coastline.settings.FragmentSettings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/** Keep screen on, the editor's font, the settings screen and About */
public class SettingsTest extends EditorTestBase {

    /** A font that the machine has, in the system font folder that FontManager reads */
    @BeforeClass
    public static void copyFont() throws Exception {
        // Environment.getRootDirectory follows ANDROID_ROOT, so this is the folder FontManager
        // lists; the source font must exist on the machine, and REPLACE_EXISTING lets later runs
        // copy over it.
        File fonts = new File(System.getenv("ANDROID_ROOT"), "fonts");
        fonts.mkdirs();
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"),
                new File(fonts, "DejaVuSans.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Holds the current test's settings screen, which is replaced when a theme change restarts it.
     */
    private ActivityController<ActivitySettings> settings;

    /**
     * Looks the preference up in the current settings screen's fragment, so openSettings must come
     * first.
     */
    private Preference pref(String key) {
        FragmentSettings f = (FragmentSettings) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragmentSettings);
        return f.findPreference(key);
    }

    private ListPreference list(String key) {
        return (ListPreference) pref(key);
    }

    private void openSettings() {
        shadowOf(editor).clickMenuItem(R.id.action_settings);
        // The editor stops while settings is open, as follow arranges.
        settings = follow(ActivitySettings.class);
    }

    /** Taps a list preference and the entry with that label in its dialog */
    private void pick(String key, String entry) {
        list(key).performClick();
        // The click shows the list dialog, and idle lets it appear before it is read.
        idle();
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row position comes from the label's index among the preference's entries.
        shadowOf(entries).performItemClick(Arrays.asList(list(key).getEntries()).indexOf(entry));
        idle();
    }

    private static String[] strings(CharSequence[] a) {
        // Turns labels into strings so lists compare by their text.
        return Arrays.stream(a).map(CharSequence::toString).toArray(String[]::new);
    }

    @Test
    public void settingsListsBuiltAtRunTimeWithSummaries() {
        start(null);
        openSettings();

        // The default entry leads, followed by one entry per font in the system folder; here that
        // folder holds only the copied font.
        assertEquals(Arrays.asList("Default font", "DejaVuSans"),
                Arrays.asList(strings(list("listFontFace").getEntries())));
        assertEquals("Default font", list("listFontFace").getSummary().toString());
        assertEquals(Arrays.asList("10", "12", "14", "16", "18", "20", "24", "28", "32"),
                Arrays.asList(strings(list("listFontSize").getEntries())));
        // With nothing stored, the size summary shows 18.
        assertEquals("18", list("listFontSize").getSummary().toString());
        assertEquals(Arrays.asList("100%", "120%", "150%", "200%"),
                Arrays.asList(strings(list("listFontSpacing").getEntries())));
        assertEquals("100%", list("listFontSpacing").getSummary().toString());
        assertEquals("Light", list("listAppTheme").getSummary().toString());

        pick("listFontSpacing", "150%");
        // Picking an entry updates its summary at once.
        assertEquals("150%", list("listFontSpacing").getSummary().toString());
        pick("listFontFace", "DejaVuSans");
        assertEquals("DejaVuSans", list("listFontFace").getSummary().toString());
        // Each switch starts off, so one click stores true.
        for (String key : new String[] {"swRemeber", "swAutosave", "swKeepScreenOn", "swShowHiddenFiles"}) {
            pref(key).performClick();
            assertTrue(PreferenceManager.getDefaultSharedPreferences(editor).getBoolean(key, false));
        }
    }

    @Test
    public void pickedThemeShowsAtOnceAndRestartsEditor() {
        start(null);
        openSettings();

        // Picking Dark makes the settings screen finish and start itself again with the same
        // intent.
        pick("listAppTheme", "Dark");

        assertTrue(settings.get().isFinishing());
        Intent again = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(ActivitySettings.class.getName(), again.getComponent().getClassName());
        // The new instance is built from that intent and takes the dark theme.
        settings = Robolectric.buildActivity(ActivitySettings.class, again).setup();
        assertEquals(R.style.Theme_AppThemeDark, (int) shadowOf(settings.get()).callGetThemeResId());
        assertEquals("Dark", list("listAppTheme").getSummary().toString());
        // On return the editor finishes and starts a fresh ActivityEditor, which start then runs
        // in its place.
        back(settings.get());
        assertTrue(editor.isFinishing());
        Intent restart = shadowOf(editor).getNextStartedActivity();
        assertEquals(ActivityEditor.class.getName(), restart.getComponent().getClassName());
        start(restart);
        assertEquals(R.style.Theme_AppThemeDark, (int) shadowOf(editor).callGetThemeResId());
    }

    @Test
    public void editorTakesFontSizeAndSpacing() {
        start(null);
        openSettings();
        pick("listFontFace", "DejaVuSans");
        pick("listFontSize", "24");
        pick("listFontSpacing", "150%");
        back(settings.get());

        EditText et = text();
        assertNotNull(et.getTypeface());
        assertFalse(Typeface.DEFAULT.equals(et.getTypeface()));
        // 24 sp becomes 24 times scaledDensity in pixels, and 150% becomes a line spacing
        // multiplier of 1.5.
        assertEquals(24 * editor.getResources().getDisplayMetrics().scaledDensity, et.getTextSize(), 0.01);
        assertEquals(1.5f, et.getLineSpacingMultiplier(), 0.001);

        // A font that is no longer in the system folder gives the default typeface
        PreferenceManager.getDefaultSharedPreferences(editor).edit().putString("listFontFace", "Gone").commit();
        // Pausing and resuming makes the editor read the preferences again.
        controller.pause().resume();
        // Either null or DEFAULT counts as the default typeface.
        assertTrue(text().getTypeface() == null || Typeface.DEFAULT.equals(text().getTypeface()));
    }

    @Test
    public void settingsApplyAfterSaveInPlace() throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "memo.txt");
        Files.write(f.toPath(), "memo".getBytes());
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
        text().append(" more");
        drawer(AdapterNavigationDrawer.ITEM_SAVE);
        // The in-place save is done before settings opens.
        assertEquals("memo more", new String(Files.readAllBytes(f.toPath())));

        openSettings();
        pick("listFontSize", "24");
        back(settings.get());

        // The new size reaches the editor after a save in place as well.
        assertEquals(24 * editor.getResources().getDisplayMetrics().scaledDensity, text().getTextSize(), 0.01);
    }

    @Test
    public void keepScreenOnFollowsSetting() {
        start(null);
        // The flag stays off until the switch is turned on.
        assertEquals(0, editor.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        openSettings();
        pref("swKeepScreenOn").performClick();
        back(settings.get());
        assertTrue((editor.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        openSettings();
        pref("swKeepScreenOn").performClick();
        back(settings.get());
        // A second click turns the flag off again.
        assertEquals(0, editor.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void aboutRowsOpenLinksAndVersionRowIsInert() {
        start(null);
        shadowOf(editor).clickMenuItem(R.id.action_about);
        ActivityAbout about = follow(ActivityAbout.class).get();
        ListView list = about.findViewById(R.id.lvAbout);

        // A header row takes position 0, so the link rows sit at 1 to 3 and the version row at 4.
        assertEquals(1, list.getHeaderViewsCount());
        String[] links = {"http://facebook.com/exampleauthor", "http://twitter.com/exampleauthor",
                "http://vk.com/exampleauthor"};
        for (int i = 0; i < links.length; i++) {
            // Each link row starts an ACTION_VIEW intent for its own address.
            shadowOf(list).performItemClick(i + 1);
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }
        TextView version = list.getAdapter().getView(4, null, list).findViewById(R.id.tvContent);
        assertEquals("v1.14.1.17", version.getText().toString());
        // The version row is disabled, so a tap starts nothing.
        assertFalse(list.getAdapter().isEnabled(4));
        shadowOf(list).performItemClick(4);
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
