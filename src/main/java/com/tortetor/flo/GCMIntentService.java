/*
 * GCMBaseIntentService calls onMessage for each push and onRegistered when a registration id is
 * issued. onMessage hands the raw "message" extra straight to MessageNotification. onRegistered
 * sends the id, the stored user table id and phone type "A" as a GET to update_token_id. The
 * server's answer comes back through asyncResponse, which only logs it, so a failed update is not
 * retried here.
 */
package com.tortetor.flo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

/**
 * Receives GCM's callbacks: a pushed message (JSON with Type, Message and UserId in the
 * "message" extra) is handed to MessageNotification, which stores and posts it; a new
 * registration id is sent to the server.
 */
public class GCMIntentService extends GCMBaseIntentService implements
		RestClientRequest.OnAsyncRequestComplete {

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
		// The first send of the token; MainActivity sends it again on later starts.
		RestClientRequest request = new RestClientRequest(this, 1);
		// The user id comes from the preferences under "usertblid", the same key ProfileFragment
		// and BirthdayWishActivity read.
		request.AddParam("userId", String.valueOf(Utility.getPrefrencesIntData(context, "usertblid")));
		request.AddParam("tokenId", registrationId);
		request.AddParam("phoneType", "A");// Android
		request.setRequestMethod(RequestMethod.GET);
		request.execute(WebResource.urls + "/" + WebResource.update_token_id);
	}

	@Override
	public void asyncResponse(String response, int responseCode, int webserviceType) {
		Log.i(TAG, "Token update answered " + responseCode + ": " + response);
	}
}
