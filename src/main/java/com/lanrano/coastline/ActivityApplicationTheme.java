package com.lanrano.coastline;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity class for define common application theme
 */
public abstract class ActivityApplicationTheme extends AppCompatActivity {

    private int mCurrentTheme;

    /**
     * The theme must be set before super.onCreate so that views created there pick up the chosen
     * style.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // restoring preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String prefTheme = pref.getString("listAppTheme", "0");
        // The preference is stored as a string; a non-numeric value makes parseInt throw.
        mCurrentTheme = Integer.parseInt(prefTheme);
        int themeId = EAppThemes.getThemeId(mCurrentTheme);
        setTheme(themeId);

        super.onCreate(savedInstanceState);
    }

    /**
     * Current theme of the activity
     * @return unique theme index
     */
    public int getCurrentTheme() { return mCurrentTheme; }

    /**
     * The up arrow of a secondary screen goes back to the editor that started it, as Back does
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
