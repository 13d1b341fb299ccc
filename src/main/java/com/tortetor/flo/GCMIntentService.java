package com.tortetor.flo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives GCM's callbacks: a pushed message (JSON with Type, Message and UserId in the
 * "message" extra) is handed to MessageNotification, which stores and posts it.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		Log.i(TAG, "Received message: " + message);
		MessageNotification.notify(context, message, 0);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
	}
}
