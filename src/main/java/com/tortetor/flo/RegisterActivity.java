/*
 * Collects name, mobile, company, email and password, checks them on the device, and posts them as
 * a registration request; the server's JSON answer decides whether the app moves on to the main
 * screen or shows an error. attemptRegister validates and starts the request, showProgress swaps
 * the form for a status view, and asyncResponse, called back by the request, restores the form and
 * acts on the result. mAuthTask is the shared state: it is set when a request starts and cleared
 * when its answer arrives, so only one registration runs at a time.
 */
package com.tortetor.flo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.HttpURLConnection;

import com.tortetor.flo.utils.PlistDownloader;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements RestClientRequest.OnAsyncRequestComplete {

    public static final String TAG = "FLO";
    public static final String SUCCESS = "SUCCESS";
    public static final String USER_NAME = "UserName";
    public static final String ASSEMBLY = "assembly";
    public static final String REMEMBER = "remember";
    public static final String PASSWORD = "Password";
    public static final String RESULT = "result";
    private EditText mNameView;
    private EditText mEmailView;
    private EditText mMobileView;
    private EditText mPasswordView;
    private EditText mCompanyView;
    private Button btnRegister;
    private Button btnLogin;
    private CheckBox checkboxTmc;
    private TextView tmcText;

    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    private TextView errorMessageDisplay;
    /**
     * Copies of the field text taken at the start of each attempt; these are the values sent to
     * the server.
     */
    private String mName;
    private String mEmail;
    private String mMobile;
    private String mPassword;
    private String mCompany;

    private ImageView imgLogo;


    /**
     * Non-null only while a registration request is in flight; attemptRegister refuses to start
     * another while it is set, and asyncResponse clears it.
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
        // Looked up before setContentView, so it comes from the custom action-bar view set just
        // above; the back arrow is hidden on this screen.
        ImageView backImageView = (ImageView) findViewById(R.id.imgBackNav);
        backImageView.setVisibility(View.GONE);
        Utility.setTitle(this, getString(R.string.register));
        setContentView(R.layout.activity_register);


        imgLogo = (ImageView) findViewById(R.id.imageLogo);
        // A zero horizontal container margin hides the logo, and any other margin leaves it
        // visible. The margin comes from a dimension resource, so it can differ by configuration.
        // The (int) cast truncates, so a margin of 0.6 px also counts as zero.
        int margin = (int) getResources().getDimension(R.dimen.login_container_horizontal);
        if (margin == 0) {
            imgLogo.setVisibility(View.GONE);
        }


        mNameView = (EditText) findViewById(R.id.etName);
        mEmailView = (EditText) findViewById(R.id.etEmail);
        mMobileView = (EditText) findViewById(R.id.etMobile);
        mCompanyView = (EditText) findViewById(R.id.etCompany);
        mPasswordView = (EditText) findViewById(R.id.etPassword);

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the IME action with id R.id.login or IME_NULL (sent for the Enter key)
                // submits the form from the password field. Returning true consumes the event, and
                // any other action gets default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        btnRegister = (Button) findViewById(R.id.register_in_button);

        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });

        errorMessageDisplay = (TextView) findViewById(R.id.txtDisplayMessage);


        btnLogin = (Button) findViewById(R.id.btn_already_registered);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Finishing after starting the login screen keeps the registration screen off the
                // back stack.
                Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(i);
                finish();

            }
        });

        checkboxTmc = (CheckBox) findViewById(R.id.checkBoxTmc);
        tmcText = (TextView) findViewById(R.id.txtTmc);
        tmcText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The same inflated view is given to the dialog and then searched for its WebView,
                // so loading the page after the dialog is shown still fills the visible dialog.
                // The terms come from a local asset and need no network.
                View dialogView = getLayoutInflater().inflate(R.layout.tmc_dialog, null);
                alertDialog.showViewDialog(RegisterActivity.this, "OK", null, dialogView, null, null, "Terms and conditions");
                WebView webView = (WebView) dialogView.findViewById(R.id.webViewId);
                webView.loadUrl("file:///android_asset/license/t_c.html");


            }
        });
    }

    /**
     * Clears old errors and validates the fields in a fixed order. If all pass and a network is
     * available, it starts an asynchronous POST whose answer arrives in asyncResponse.
     */
    public void attemptRegister() {
        // A request is already running, so a second tap or Enter press is ignored until
        // asyncResponse clears mAuthTask.
        if (mAuthTask != null) {
            return;
        }


        mNameView.setError(null);

        mMobileView.setError(null);


        mEmailView.setError(null);

        mPasswordView.setError(null);


        mCompanyView.setError(null);

        errorMessageDisplay.setText("");
        mName = mNameView.getText().toString();
        mMobile = mMobileView.getText().toString();
        mEmail = mEmailView.getText().toString();
        mPassword = mPasswordView.getText().toString();
        mCompany = mCompanyView.getText().toString();


        boolean cancel = false;
        View focusView = null;
        // The else-if chain stops at the first failing check, so only one field shows an error per
        // attempt, in the order name, mobile, company, email, password, terms. For example, a
        // mobile of "12345" (5 characters) fails the 10-character check, and the email is not
        // looked at until the mobile is corrected.
        if (TextUtils.isEmpty(mName)) {
            mNameView.setError(getString(R.string.error_field_required));
            focusView = mNameView;
            cancel = true;
        } else if (TextUtils.isEmpty(mMobile)) {
            mMobileView.setError(getString(R.string.error_invalid_mobile));
            focusView = mMobileView;
            cancel = true;
        } else if (mMobile.length() < 10) {
            mMobileView.setError(getString(R.string.error_invalid_mobile_invalid));
            focusView = mMobileView;
            cancel = true;
        } else if (TextUtils.isEmpty(mCompany)) {
            mCompanyView.setError(getString(R.string.error_field_required));
            focusView = mCompanyView;
            cancel = true;
        } else if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            mEmailView.setError(getString(R.string.error_invalid_email_invalid));
            focusView = mEmailView;
            cancel = true;
        } else if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_incorrect_password));
            focusView = mPasswordView;
            cancel = true;
        } else if (mPassword.length() < 6) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        } else if (!checkboxTmc.isChecked()) {
            errorMessageDisplay.setText("Please accept terms and conditions");
            focusView = checkboxTmc;
            cancel = true;
        }


        if (cancel) {
            focusView.requestFocus();
        } else {
            if (Utility.isNetworkAvailable(this)) {
                mLoginStatusMessageView.setText(R.string.register_progress);
                showProgress(true);
                // The activity is passed as the callback, so the answer arrives in asyncResponse.
                // phoneType is always sent as "A" along with the form fields.
                mAuthTask = new RestClientRequest(this);
                mAuthTask.AddParam("name", mName);
                mAuthTask.AddParam("emailId", mEmail);
                mAuthTask.AddParam("mobileNo", mMobile);
                mAuthTask.AddParam("company", mCompany);
                mAuthTask.AddParam("password", mPassword);
                mAuthTask.AddParam("phoneType", "A");
                mAuthTask.setRequestMethod(RequestMethod.POST);
                mAuthTask.execute(WebResource.urls + "/" + WebResource.register);

            } else {
                // No request is created on this path, so mAuthTask stays null and the user can try
                // again once connected.
                errorMessageDisplay.setText(getResources().getString(R.string.no_network));

            }
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views are made visible before fading so that the one fading out stays on screen
            // during the animation. The end listeners then set the final state, with GONE for
            // whichever view faded to alpha 0.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void asyncResponse(String message, int status, int webServiceId) {
        Log.v("db2bi", "Message===" + message + "    status code" + status);
        PlistDownloader.getPreferences(this);
        // Clearing mAuthTask and restoring the form come before any result handling. That way
        // every outcome, including parse errors and non-200 statuses, lets the user submit again.
        mAuthTask = null;
        showProgress(false);
        // Only an HTTP 200 body is parsed; every other status shows the server-not-responding
        // message.
        if (status == HttpURLConnection.HTTP_OK) {

            JSONObject responseObject;
            try {
                // A missing UserID or IsMember key, or a body that is not a JSON object, throws
                // JSONException and is reported as a failed registration.
                responseObject = new JSONObject(message);
                int usertblid = responseObject.getInt("UserID");
                int ismember = responseObject.getInt("IsMember");

                // UserID decides the outcome. A positive id is stored with the membership flag and
                // opens the main screen, -1 means the account already exists, and any other value
                // (0 or below -1) is a failure. For example, UserID 42 leads to MainActivity,
                // while -1 keeps the user here with the already-registered message.
                if (usertblid > 0) {
                    Utility.storeUserTableId(getApplicationContext(), usertblid, ismember);
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    startActivity(mainIntent);
                    // Finishing removes the registration screen, so Back from the main screen does
                    // not return to it.
                    finish();
                } else if (usertblid == -1) {

                    errorMessageDisplay.setText("User Already Registered");
                } else {
                    errorMessageDisplay.setText("Registration Failled");
                }


            } catch (JSONException e) {
                e.printStackTrace();
                errorMessageDisplay.setText("Registration Failled");
            }

        } else {

            errorMessageDisplay.setText(getResources().getString(R.string.server_not_responding_));
        }


    }


}
