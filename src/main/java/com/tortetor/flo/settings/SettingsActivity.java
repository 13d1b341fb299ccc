/*
 * Lets the user change privacy choices and log out, and reports the outcome to its caller only
 * through the activity result. A preference listener sets privacyChanged when one of the three
 * privacy keys changes. Leaving by the back arrow or the back key goes through leave(), which
 * turns that flag into result 3. The logout path sets result 2 right after confirmation, so a
 * privacy change made in the same visit is not reported.
 */
package com.tortetor.flo.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tortetor.flo.R;
import com.tortetor.flo.alertDialog;
import com.tortetor.flo.utils.Utility;

/**
 * Privacy settings and logout. Opened for result (request code 1): result 2 with the extra
 * "logout" = "Yes" logs out, result 3 means a privacy choice changed.
 */
public class SettingsActivity extends Activity {

	private boolean privacyChanged = false;

	// kept in a field: SharedPreferences holds its listeners weakly
	private SharedPreferences.OnSharedPreferenceChangeListener privacyListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if (PrivacySettingsFragment.PRIVACY_PROFILE.equals(key)
					|| PrivacySettingsFragment.PRIVACY_PIC.equals(key)
					|| PrivacySettingsFragment.PRIVACY_EMAIL.equals(key)) {
				// Other keys in the shared default store are ignored, so unrelated writes do not
				// cause a resend.
				privacyChanged = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(R.layout.custom_action_bar_back_layout);
		ImageView imgBack = (ImageView) findViewById(R.id.imgBackNav);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});

		setContentView(R.layout.activity_settings);
		Utility.setTitle(this, getString(R.string.settings));

		// defaults are stored first, so only a choice the user makes counts as a change
		PreferenceManager.setDefaultValues(this, R.xml.privacy_settings, false);
		// The listener is registered before the fragment is shown, so every choice made on this
		// screen is seen. It stays registered until onDestroy.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(privacyListener);
		// On a restore the fragment manager brings the settings fragment back by itself.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.settings_container, new PrivacySettingsFragment()).commit();
		}

		Button btnLogout = (Button) findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.showDialog(SettingsActivity.this, getString(R.string.logout_confirm), "Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(2, new Intent().putExtra("logout", "Yes"));
								finish();
							}
						}, "No");
			}
		});
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	// result 3 tells MainActivity to send the privacy choices
	private void leave() {
		// With no change, no result is set, so the caller gets the default, RESULT_CANCELED.
		if (privacyChanged) {
			setResult(3);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(privacyListener);
		super.onDestroy();
	}
}
