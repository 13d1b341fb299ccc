/*
 * Shows an animated splash image, makes sure today's event names are cached, and then opens either
 * the main screen or the login screen. getEvent picks one of three paths: events already cached,
 * no network, or a fresh GET. Every path ends by posting runnable to handler, which routes by the
 * stored user-table id, and the request path stores the event names under today's date before
 * doing so.
 */
package com.tortetor.flo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import java.net.HttpURLConnection;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {


    /**
     * Delay in milliseconds before routing when no request is made; it is also handed to the
     * request constructor.
     */
    private int splashTime = 5000;
    private Handler handler;
    private ImageView splashImageView;
    private RestClientRequest mAuthTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler = new Handler();
        splashImageView = (ImageView) findViewById(R.id.imgSplash);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
        splashImageView.startAnimation(myFadeInAnimation);
        getEvent();
    }


    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // A stored user-table id above zero routes to the main screen; any other value routes
            // to login.
            if (Utility.getPrefrencesIntData(getApplicationContext(), "usertblid") > 0) {
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(mainIntent);
            } else {
                Intent mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
                SplashActivity.this.startActivity(mainIntent);
            }
            SplashActivity.this.finish();

        }
    };

    private void getEvent() {
        if (!isEventAvailable()) {
            if (Utility.isNetworkAvailable(SplashActivity.this)) {
                // The callback checks for web-service id 0 before reading event names. No delay is
                // posted on this path until the answer arrives.
                mAuthTask = new RestClientRequest(restClient, 0, false, splashTime);

                mAuthTask.AddParam("date", getCurrentDate());
                mAuthTask.setRequestMethod(RequestMethod.GET);
                mAuthTask.execute(WebResource.urls + "/" + WebResource.event_List);

            } else {
                handler.postDelayed(runnable, splashTime);
            }

        } else {
            handler.postDelayed(runnable, splashTime);
        }

    }

    RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {
        @Override
        public void asyncResponse(String message, int status, int webServiceId) {
            if (status == HttpURLConnection.HTTP_OK) {

                JSONArray responseArray;
                try {
                    responseArray = new JSONArray(message);
                    JSONObject jsonobject;
                    String event = "";
                    // Each event name is appended after a "| " separator, so names A and B give "|
                    // A| B". An empty array leaves the string empty, and nothing is stored.
                    if (webServiceId == 0) {
                        for (int j = 0; j < responseArray.length(); j++) {
                            jsonobject = responseArray.getJSONObject(j);

                            String eventName = jsonobject.getString("EventName");
                            event = event + "| " + eventName;
                        }

                        if (!event.isEmpty()) {
                            Utility.storeEventsDetails(SplashActivity.this, getCurrentDate(), event);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Runs for every status and after a parse error too, so the app always moves on; after
            // a request the wait is 3000 ms rather than splashTime.
            handler.postDelayed(runnable, 3000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the delay: neither the pending start nor the request's answer opens a screen.
        handler.removeCallbacks(runnable);
        if (mAuthTask != null)
            mAuthTask.cancel(true);
    }

    private String getCurrentDate() {

        Calendar calander = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1, and no part is zero-padded, so the 5th of
        // March becomes "3/5/" followed by the year. isEventAvailable builds the same format, and
        // the two strings must match for the cache check to hit.
        return (calander.get(Calendar.MONTH) + 1) + "/" + (calander.get(Calendar.DAY_OF_MONTH)) + "/" + calander.get(Calendar.YEAR);

    }

    private boolean isEventAvailable() {
        Calendar calander = Calendar.getInstance();
        String currentDate = (calander.get(Calendar.MONTH) + 1) + "/" + (calander.get(Calendar.DAY_OF_MONTH)) + "/" + calander.get(Calendar.YEAR);
        String saveDate = Utility.getPrefrencesStringData(this, "eventdate");
        // With no saved date, nothing is cached and a fetch is needed. A saved date from another
        // day clears the stored events before returning false. The same day counts as cached only
        // if event text was stored too.
        if (saveDate != null) {

            if (saveDate.equalsIgnoreCase(currentDate)) {

                String event = Utility.getPrefrencesStringData(this, "event");
                if (event != null) {
                    return true;
                }
            } else {
                Utility.storeEventsDetails(this, null, null);
            }
        }
        return false;

    }


}
