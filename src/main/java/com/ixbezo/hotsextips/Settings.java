package com.ixbezo.hotsextips;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Font size and background colour lists. A choice goes straight to SmsListActivity.fontSize or
 * SmsListActivity.backColor, which SmsListActivity applies when this screen returns.
 */
public class Settings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		findPreference("font_size").setOnPreferenceChangeListener(this);
		findPreference("back_color").setOnPreferenceChangeListener(this);
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		int value = Integer.parseInt((String) newValue);
		if ("font_size".equals(preference.getKey())) {
			SmsListActivity.fontSize = value;
		} else {
			SmsListActivity.backColor = value;
		}
		return true;
	}
}
