/*
 * Loads the preference screen from XML and attaches a change listener only to the notification
 * preference, so changes to other preferences send no broadcast.
 */
package com.tordanor.telugusamethalu;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.tordanor.telugusamethalu.service.AlarmReceiver;
import com.tordanor.telugusamethalu.util.PreferencesUtil;

/**
 * The notification setting; a change sets or cancels the alarm again.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		findPreference(PreferencesUtil.PREF_PROVERB_NOTIFICATION).setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// The receiver runs after the new value is saved.
						sendBroadcast(new Intent(SettingsActivity.this, AlarmReceiver.class));
						// Returning true lets the preference store the new value; returning false
						// would leave the checkbox as it was.
						return true;
					}
				});
	}
}
