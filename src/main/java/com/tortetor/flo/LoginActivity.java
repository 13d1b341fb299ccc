/*
 * Validates the two fields, posts them to the login service and reads UserID and IsMember from the
 * JSON reply. The one RestClientRequest in mAuthTask doubles as a busy flag: attemptLogin does
 * nothing while it is set, and asyncResponse clears it first, so every reply, good or bad, allows
 * the next attempt. Error text goes either onto a field (empty input) or into errorMessageDisplay
 * (no network, refused login, bad reply).
 */
package com.tortetor.flo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.HttpURLConnection;

import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign in with e-mail and password (GetLogin); a positive UserID stores the user and opens MainActivity.
 */
public class LoginActivity extends Activity implements RestClientRequest.OnAsyncRequestComplete {

    private EditText mEmailView;
    private EditText mPasswordView;
    private TextView errorMessageDisplay;

    /**
     * Non-null only while a request is in flight; a no-network attempt never sets it, so the
     * button stays usable.
     */
    private RestClientRequest mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setCustomView(R.layout.custom_action_bar_back_layout);
        ImageView backImageView = (ImageView) findViewById(R.id.imgBackNav);
        // The back arrow of the shared action bar layout is hidden, so this screen offers no back
        // navigation from the bar.
        backImageView.setVisibility(View.GONE);
        Utility.setTitle(this, getString(R.string.sign_in));
        setContentView(R.layout.activity_login);

        mEmailView = (EditText) findViewById(R.id.etEmail);
        mPasswordView = (EditText) findViewById(R.id.etPassword);
        errorMessageDisplay = (TextView) findViewById(R.id.txtDisplayMessage);

        Button btnSignIn = (Button) findViewById(R.id.sign_in_button);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        Button btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(i);
                // Finished so that Back from registration does not return to this screen.
                finish();
            }
        });
    }

    public void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }

        mEmailView.setError(null);
        mPasswordView.setError(null);
        errorMessageDisplay.setText("");
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Checked in order, so only the first empty field gets an error and focus; an empty e-mail
        // hides a missing password until the e-mail is filled in.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            mEmailView.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_incorrect_password));
            mPasswordView.requestFocus();
        } else if (Utility.isNetworkAvailable(this)) {
            mAuthTask = new RestClientRequest(this);
            mAuthTask.AddParam(RegisterActivity.USER_NAME, email);
            mAuthTask.AddParam(RegisterActivity.PASSWORD, password);
            mAuthTask.setRequestMethod(RequestMethod.POST);
            mAuthTask.execute(WebResource.urls + "/" + WebResource.login);
        } else {
            errorMessageDisplay.setText(getResources().getString(R.string.no_network));
        }
    }

    @Override
    public void asyncResponse(String message, int status, int webServiceId) {
        Log.v(RegisterActivity.TAG, "Message===" + message + "    status code" + status);
        // Cleared before the reply is examined so that every outcome lets the user try again.
        mAuthTask = null;
        if (status == HttpURLConnection.HTTP_OK) {
            try {
                JSONObject responseObject = new JSONObject(message);
                // getInt throws JSONException when UserID is missing or not a number; that, like a
                // body that is not JSON, lands in the catch and shows the login-failed text.
                int usertblid = responseObject.getInt("UserID");

                if (usertblid > 0) {
                    // IsMember is read only for a positive id, and a missing IsMember also fails
                    // the login, with nothing stored.
                    int ismember = responseObject.getInt("IsMember");
                    Utility.storeUserTableId(getApplicationContext(), usertblid, ismember);
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                } else {
                    errorMessageDisplay.setText(getResources().getString(R.string.error_login_failed));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessageDisplay.setText(getResources().getString(R.string.error_login_failed));
            }
        } else {
            errorMessageDisplay.setText(getResources().getString(R.string.server_not_responding_));
        }
    }
}
