package com.lanrano.coastline.settings;

import android.content.Intent;
import android.os.Bundle;

import com.lanrano.coastline.ActivityApplicationTheme;
import com.lanrano.coastline.R;

public class ActivitySettings extends ActivityApplicationTheme
        implements FragmentSettings.CallbackSettings {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // interface method
    @Override
    public void changeAppTheme() {
        // Restart this screen, as ActivityEditor.applyTheme does: the new instance sets the theme
        // that the preference holds by then, and its settings fragment is a new one as well.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
