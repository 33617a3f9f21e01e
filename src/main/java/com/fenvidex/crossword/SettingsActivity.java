package com.fenvidex.crossword;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings screen; the other screens read its values when they resume (loadSettings). */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
