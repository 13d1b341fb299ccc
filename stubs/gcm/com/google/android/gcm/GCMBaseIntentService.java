/*
 * Plain stand-in for the GCM client library's base service, written for this project. It turns
 * a registration intent (from GCMRegistrar.register) into onRegistered and a received message
 * intent into onMessage. Only what the app's GCMIntentService needs.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	/** A pushed message arrived; its data are the intent's extras. */
	protected abstract void onMessage(Context context, Intent intent);

	/** The device got its registration id. */
	protected abstract void onRegistered(Context context, String registrationId);

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		// Every registration intent reaches onRegistered here; the GCM library sends errors and
		// unregistrations to onError and onUnregistered instead.
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			onRegistered(context,
					intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}
}
