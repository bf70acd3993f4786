/*
 * Checks the editor's first state: an untitled empty document, the light theme, the seven drawer
 * rows in order and a storage permission request. It also checks that typing marks the title
 * unsaved and reaches the document's content.
 */
package com.lanrano.coastline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The editor starts with an untitled document, and typing marks it unsaved */
public class EditorTest extends EditorTestBase {

    @Test
    public void startShowsUntitledDocumentDrawerAndAsksForStorage() {
        start(null);

        assertEquals("Untitled", title());
        assertEquals("", text().getText().toString());
        // With no theme preference stored, the editor uses the light theme.
        assertEquals(R.style.Theme_AppThemeLight, (int) shadowOf(editor).callGetThemeResId());
        ListView drawer = editor.findViewById(R.id.lvDrawer);
        String[] rows = {"New", "Open", "Recent", "Save", "Save as", "Share", "Exit"};
        assertEquals(rows.length, drawer.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            TextView label = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.lblLabel);
            assertEquals(rows[i], label.getText().toString());
        }
        // start drains the started activities, so the permission request is read from the shadow's
        // record of requests instead.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void typingMarksTitleUnsaved() {
        start(null);

        text().append("x");

        // The first edit gives the title a leading "* ".
        assertEquals("* Untitled", title());
        assertEquals("x", document().getContent());
    }
}
