/*
 * Shows the three privacy choices defined in the privacy_settings resource. The preference
 * framework saves each change itself, and the public keys let other classes read or watch those
 * entries.
 */
package com.tortetor.flo.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.tortetor.flo.R;

/**
 * Privacy choices for profile, picture and e-mail, stored in the default preferences as the
 * server's flags: "0" everyone, "1" members only, "2" nobody.
 */
public class PrivacySettingsFragment extends PreferenceFragment {

	public static final String PRIVACY_PROFILE = "privacy_profile";
	public static final String PRIVACY_PIC = "privacy_pic";
	public static final String PRIVACY_EMAIL = "privacy_email";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.privacy_settings);
	}
}
