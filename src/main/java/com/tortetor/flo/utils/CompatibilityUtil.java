/*
 * Returns true on KitKat and every later platform level, by comparing the running SDK level.
 */
package com.tortetor.flo.utils;

import android.os.Build;

/**
 * Platform version checks.
 */
public class CompatibilityUtil {

	public static boolean isKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
