/*
 * Plain stand-in for the GCM client library, written for this project. GCM (Google's push
 * service) cannot be reached here, so register makes a registration id itself, keeps it on the
 * device and hands it to the app's GCMIntentService as GCM would. Only the members the app calls.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	/** Action of the intent that hands a registration id to the app's service. */
	public static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	/** Action of the intent that carries a pushed message to the app's service. */
	public static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	/** Extra of the registration intent holding the id. */
	public static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stored registration id, or "" before registration. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Makes and stores a registration id, then starts <package>.GCMIntentService with a
	 * registration intent carrying it.
	 */
	public static void register(Context context, String... senderIds) {
		// senderIds are ignored and the id is a random UUID made on the device, unlike the GCM
		// library, which asks the GCM service for it.
		String regId = UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();

		String pkg = context.getPackageName();
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setClassName(pkg, pkg + ".GCMIntentService");
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	/** The app never marks its id as sent, so it is never on the server. */
	public static boolean isRegisteredOnServer(Context context) {
		// Always false here; the library reads a stored flag.
		return false;
	}

	/** The stand-in holds nothing per context, so there is nothing to release. */
	public static void onDestroy(Context context) {
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
