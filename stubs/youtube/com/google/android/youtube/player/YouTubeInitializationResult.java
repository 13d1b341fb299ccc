/*
 * Plain stand-in for the YouTube Android Player API, written for this project from the app's
 * callers. It holds no player: the player service and its renderer are not available here.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Why a player could not be initialised. This stand-in never fails on its own.
 */
public enum YouTubeInitializationResult {
	/** The player service is not installed; the user can fix it. */
	SERVICE_MISSING(true),
	/** Any other failure; the user cannot fix it. */
	INTERNAL_ERROR(false);

	private final boolean userRecoverable;

	YouTubeInitializationResult(boolean userRecoverable) {
		this.userRecoverable = userRecoverable;
	}

	public boolean isUserRecoverableError() {
		return userRecoverable;
	}

	/**
	 * A dialog naming the failure. requestCode is not used: there is no service to install here.
	 */
	public Dialog getErrorDialog(Activity activity, int requestCode) {
		// Only names the constant; the real API's dialog lets the user install or update the
		// service.
		return new AlertDialog.Builder(activity).setMessage(name())
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
