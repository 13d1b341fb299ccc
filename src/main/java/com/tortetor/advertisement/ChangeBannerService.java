/*
 * Fetches the advertisement banner list into AdvertisementBanner.array and stops itself on every
 * path, so each start request makes at most one fetch.
 */
package com.tortetor.advertisement;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.net.HttpURLConnection;

import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import org.json.JSONArray;
import org.json.JSONException;

public class ChangeBannerService extends Service implements
		RestClientRequest.OnAsyncRequestComplete {

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.v("db2bi", "connected to internet");
		// Skips the request when the list is already loaded, since the banner loop may start this
		// service repeatedly.
		if (AdvertisementBanner.array == null) {
			if (Utility.isNetworkAvailable(this)) {
				RestClientRequest mAuthTask = new RestClientRequest(this, 0);
				mAuthTask.setRequestMethod(RequestMethod.GET);
				mAuthTask
						.execute(WebResource.urls
								+ '/'
								+ WebResource.getAdvertisementBanner);
			} else {
				stopSelf();
			}
		} else {
			stopSelf();
		}
	}

	@Override
	public void asyncResponse(String response, int responseCode,
			int webServiceId) {
		// Only an HTTP 200 for request id 0 stores the list; any other response, or JSON that
		// fails to parse, leaves the array null, so the banner loop starts the service again.
		if (responseCode == HttpURLConnection.HTTP_OK && webServiceId == 0) {
			try {
				Log.v("db2bi", "Advertisement response === " + response);
				AdvertisementBanner.array = new JSONArray(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		stopSelf();
	}
}
