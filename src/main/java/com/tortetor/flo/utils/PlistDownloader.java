/*
 * Delegates to PreferenceManager, so every caller reads and writes the same file as the preference
 * screens; the context only selects the package.
 */
package com.tortetor.flo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Gives the app's one preference store. The privacy settings screen writes the default shared
 * preferences, so every other value lives there too.
 */
public class PlistDownloader {

	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
