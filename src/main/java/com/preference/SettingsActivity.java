package com.preference;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.tech.liberty.R;

/**
 * The wallpaper's settings screen; the engine listens for every key it sets.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
