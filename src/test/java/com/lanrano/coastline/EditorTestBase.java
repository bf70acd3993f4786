package com.lanrano.coastline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrano.coastline.recentdocs.RecentDocs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the editor as a user does: drawer rows and menu items, the screens that they start, and
 * their results back through onActivityResult, with the lifecycle calls between.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {

    protected ActivityController<ActivityEditor> controller;
    protected ActivityEditor editor;
    private ShadowActivity.IntentForResult request;

    @Before
    public void resetStatics() {
        // The app keeps these across activities; a new test starts as a new process would
        ReflectionHelpers.setStaticField(RecentDocs.class, "mInstance", null);
        FragmentDocument.StateDocument.mSavedInstanceState = null;
    }

    protected ActivityEditor start(Intent intent) {
        controller = Robolectric.buildActivity(ActivityEditor.class, intent).setup();
        editor = controller.get();
        idle();
        // Only what the user starts from here on counts; the permission request is checked apart
        while (shadowOf(editor).getNextStartedActivity() != null) {
        }
        return editor;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected FragmentDocument document() {
        return (FragmentDocument) editor.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected EditText text() {
        return document().getView().findViewById(R.id.etText);
    }

    protected String title() {
        return editor.getSupportActionBar().getTitle().toString();
    }

    /** Taps a drawer row as the list lets a user: a disabled row takes no tap */
    protected boolean drawer(int item) {
        ListView list = editor.findViewById(R.id.lvDrawer);
        if (!list.getAdapter().isEnabled(item)) {
            return false;
        }
        shadowOf(list).performItemClick(item);
        idle();
        return true;
    }

    /** Opens the screen that the editor started last; the editor stops meanwhile */
    protected <T extends Activity> ActivityController<T> follow(Class<T> screen) {
        request = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).getNextStartedActivity();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        controller.pause().stop().saveInstanceState(new Bundle());
        ActivityController<T> c = Robolectric.buildActivity(screen, request.intent).setup();
        idle();
        return c;
    }

    /** Returns to the editor with what the finished screen set as its result */
    protected void back(Activity screen) {
        ShadowActivity s = shadowOf(screen);
        controller.restart();
        if (request.requestCode >= 0) {
            shadowOf(editor).receiveResult(request.intent, s.getResultCode(), s.getResultIntent());
        }
        controller.resume();
        idle();
    }
}
