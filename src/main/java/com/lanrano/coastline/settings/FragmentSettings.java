/*
 * Shows the settings screen from a preferences XML resource and, on every resume, refills the
 * entries and values of four list preferences: font face, font size, font spacing and app theme.
 * Each list's summary is set from its stored value. The fragment listens to all four lists, so
 * summaries follow each change. A theme change is passed to the host activity through
 * CallbackSettings, which the host must implement, since onAttach casts the context to it. The
 * callback is cleared on detach.
 */
package com.lanrano.coastline.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.lanrano.coastline.EAppThemes;
import com.lanrano.coastline.R;
import com.lanrano.coastline.fontmanager.FontManager;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class FragmentSettings extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener {

    CallbackSettings mCallback;

    public interface CallbackSettings {
        void changeAppTheme();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement CallbackSettings.
        mCallback = (CallbackSettings)context;
    }

    @Override
    public void onDetach() {
        mCallback = null;
        super.onDetach();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        // Keeps this fragment instance across configuration changes such as rotation.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each init sets the listener, values and entries before reading the stored value for the
        // summary, so lists rebuilt here reflect fonts or sizes that changed while paused.
        initFontName();
        initFontSize();
        initFontSpacing();
        initThemes();
    }

    private void initFontName() {
        Set<String> setFonts = FontManager.enumerateFonts().keySet();
        int countFonts = setFonts.size();
        String[] fonts = setFonts.toArray(new String[countFonts]);

        // Slot 0 is the default entry with an empty value, and font names follow in set order. For
        // fonts A and B, texts are [default label, A, B] and values are ["", A, B].
        String itemText[] = new String[countFonts + 1];
        String itemValue[] = new String[countFonts + 1];

        itemText[0] = getResources().getString(R.string.font_default);
        itemValue[0] = "";

        for (int i = 0; i < countFonts; i++) {
            itemText[i + 1] = fonts[i];
            itemValue[i + 1] = fonts[i];
        }

        ListPreference prefFontName = (ListPreference) findPreference(Preferences.PREF_FONT_FACE);
        prefFontName.setOnPreferenceChangeListener(this);
        prefFontName.setEntryValues(itemValue);
        prefFontName.setEntries(itemText);
        updateCurrentFontName (prefFontName.getValue());
    }


    private void initFontSize() {
        int fontSizeDefault = FontManager.getDefaultFontSize(getActivity());
        int sizes[] = getResources().getIntArray(R.array.font_size);
        int countSize = sizes.length;

        // The TreeSet merges the resource sizes with the default size, dropping repeats and
        // sorting ascending. Sizes 12, 14, 18 with default 16 give 12, 14, 16, 18; with default 14
        // they stay 12, 14, 18.
        TreeSet<Integer> setSize = new TreeSet<>();
        for (int i = 0; i < countSize; i++) {
            setSize.add(sizes[i]);
        }
        setSize.add(fontSizeDefault);
        countSize = setSize.size();

        String itemText[] = new String[countSize];
        String itemValue[] = new String[countSize];

        Iterator<Integer> it = setSize.iterator();
        for (int i = 0; i < countSize; i++) {
            Integer value = it.next();
            itemText[i] = Integer.toString(value.intValue());
            itemValue[i] = Integer.toString(value.intValue());
        }

        ListPreference prefFontSize = (ListPreference) findPreference(Preferences.PREF_FONT_SIZE);
        prefFontSize.setOnPreferenceChangeListener(this);
        prefFontSize.setEntryValues(itemValue);
        prefFontSize.setEntries(itemText);

        // An empty stored size is replaced with the default, so the summary shows a number.
        if (prefFontSize.getValue().length() == 0) {
            String value = Integer.toString(fontSizeDefault);
            prefFontSize.setValue(value);
        }

        updateCurrentFontSize (prefFontSize.getValue());
    }

    private void initFontSpacing() {
        int spacing[] = getResources().getIntArray(R.array.font_spacing);
        int countSpacing = spacing.length;

        String itemText[] = new String[countSpacing];
        String itemValue[] = new String[countSpacing];

        for (int i = 0; i < countSpacing; i++) {
            // Display text carries a percent sign and the stored value does not: 120 becomes
            // "120%" and "120".
            itemText[i] = Integer.toString(spacing[i]) + "%";
            itemValue[i] = Integer.toString(spacing[i]);
        }

        ListPreference prefFontSpacing =
                (ListPreference) findPreference(Preferences.PREF_FONT_SPACING);
        prefFontSpacing.setOnPreferenceChangeListener(this);
        prefFontSpacing.setEntryValues(itemValue);
        prefFontSpacing.setEntries(itemText);
        updateCurrentFontSpacing (prefFontSpacing.getValue());
    }

    private void initThemes() {
        int countTheme = EAppThemes.getThemesCount();

        String itemText[] = new String[countTheme];
        String itemValue[] = new String[countTheme];

        for (int i = 0; i < countTheme; i++) {
            itemText[i] = getResources().getString(EAppThemes.getThemeTitleId(i));
            // The stored value is the theme index as a string, which updateCurrentTheme parses
            // back into an index.
            itemValue[i] = String.valueOf(i);
        }

        ListPreference prefTheme = (ListPreference) findPreference(Preferences.PREF_APP_THEME);
        prefTheme.setOnPreferenceChangeListener(this);
        prefTheme.setEntryValues(itemValue);
        prefTheme.setEntries(itemText);
        updateCurrentTheme (prefTheme.getValue());
    }

    private void updateCurrentFontName(String value) {
        ListPreference prefFontName = (ListPreference) findPreference(Preferences.PREF_FONT_FACE);
        // An empty value is the default entry that initFontName puts in slot 0.
        if (value.length() == 0) {
            prefFontName.setSummary(getResources().getString(R.string.font_default));
        }
        else {
            prefFontName.setSummary(value);
        }
    }

    private void updateCurrentFontSize(String value) {
        ListPreference prefFontSize = (ListPreference) findPreference(Preferences.PREF_FONT_SIZE);
        prefFontSize.setSummary(value);
    }

    private void updateCurrentFontSpacing(String value) {
        ListPreference prefFontSpacing =
                (ListPreference) findPreference(Preferences.PREF_FONT_SPACING);
        // ListPreference formats its summary, so the percent sign is escaped
        prefFontSpacing.setSummary(value + "%%");
    }

    private void updateCurrentTheme(String value) {
        ListPreference prefTheme = (ListPreference) findPreference(Preferences.PREF_APP_THEME);
        // The value must be a numeric index string, as written by initThemes.
        int idx = Integer.parseInt(value);
        int resId = EAppThemes.getThemeTitleId(idx);

        prefTheme.setSummary(resId);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the preference store the new value; an unknown key returns false and
        // the change is rejected.
        boolean result = true;

        if (preference.getKey().equals(Preferences.PREF_FONT_FACE)) {
            updateCurrentFontName ((String)newValue);
        }
        else if (preference.getKey().equals(Preferences.PREF_FONT_SIZE)) {
            updateCurrentFontSize ((String)newValue);
        }
        else if (preference.getKey().equals(Preferences.PREF_FONT_SPACING)) {
            updateCurrentFontSpacing ((String)newValue);
        }
        else if (preference.getKey().equals(Preferences.PREF_APP_THEME)) {
            // The theme summary is not updated here; initThemes sets it again on the next
            // onResume.
            mCallback.changeAppTheme();
        }
        else {
            result = false;
        }

        return result;
    }
}
