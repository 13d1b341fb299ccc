/*
 * onCreate reads the receiver's id and name from the intent and wires the send button to sendWish.
 * sendWish checks the message and sends sender id, receiver id and text as a GET to sendMessage.
 * The reply goes to the restClient listener field rather than to the activity itself. That
 * listener closes the screen on success; otherwise it shows a failure toast and keeps the text for
 * another try.
 */
package com.tortetor.flo.menu.birthday;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import com.tortetor.flo.R;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a birthday wish from the signed-in user to the member given by the "id" and "name"
 * extras.
 */
public class BirthdayWishActivity extends Activity {

	private EditText etMessage;
	private int receiverId;
	private RestClientRequest mAuthTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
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
				finish();
			}
		});

		setContentView(R.layout.activity_birthday_wish);
		Utility.setTitle(this, getString(R.string.birthday_wish));

		// A missing "id" extra leaves 0, which is sent as the receiver unchanged.
		receiverId = getIntent().getIntExtra("id", 0);
		((TextView) findViewById(R.id.txtWishName)).setText(getIntent().getStringExtra("name"));
		etMessage = (EditText) findViewById(R.id.etWishMessage);
		Button btnSend = (Button) findViewById(R.id.btnSendWish);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendWish();
			}
		});
	}

	private void sendWish() {
		String message = etMessage.getText().toString();
		// An empty message never reaches the network; the field shows the error and takes focus.
		if (TextUtils.isEmpty(message)) {
			etMessage.setError(getString(R.string.error_field_required));
			etMessage.requestFocus();
			return;
		}
		if (Utility.isNetworkAvailable(this)) {
			// restClient is set by an instance field initialiser, so it is already assigned when
			// this runs even though it is declared below.
			mAuthTask = new RestClientRequest(restClient, 0, false);
			mAuthTask.AddParam("userId", String.valueOf(Utility.getPrefrencesIntData(this, "usertblid")));
			mAuthTask.AddParam("reciverId", String.valueOf(receiverId));
			mAuthTask.AddParam("message", message);
			mAuthTask.setRequestMethod(RequestMethod.GET);
			mAuthTask.execute(WebResource.urls + "/" + WebResource.sendMessage);
		} else {
			Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
	}

	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {
		@Override
		public void asyncResponse(String response, int responseCode, int webServiceId) {
			// Only a 200 reply with Result 1 counts as sent; anything else is a failure.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				Log.v("db2bi", " Send message ===" + response);
				try {
					// getInt throws for a missing or non-numeric Result, which is caught and falls
					// through to the failure toast.
					if (new JSONObject(response).getInt("Result") == 1) {
						Toast.makeText(BirthdayWishActivity.this, getString(R.string.wish_sent),
								Toast.LENGTH_LONG).show();
						finish();
						// The return skips the failure toast below, which every other path
						// reaches.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(BirthdayWishActivity.this, getString(R.string.failled_to_send_request_),
					Toast.LENGTH_LONG).show();
		}
	};
}
