/*
 * Exercises LoginActivity through its form. A good sign-in stores the user id and member type in
 * preferences and hands over to MainActivity. Blank fields are refused on the spot, and a wrong
 * password comes back from the backend as a message. The fake backend records every GetLogin
 * query, which lets the tests count requests and read what was sent.
 */
package com.tortetor.flo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tortetor.flo.utils.PlistDownloader;
import com.tortetor.flo.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sign in with e-mail and password (GetLogin). */
public class LoginActivityTest extends AppTestCase {

	/**
	 * Fills both fields and clicks sign in. Validation and the request both start from that click,
	 * so callers read field errors right after it.
	 */
	private static void signInWith(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.etEmail)).setText(email);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
	}

	private static CharSequence error(LoginActivity login, int id) {
		return ((EditText) login.findViewById(id)).getError();
	}

	@Test
	public void memberSignsInAndGetsMemberMenu() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		signInWith(login, "bina@example.com", "bina123");
		// The activity finishes only after the reply has been handled, so once this wait ends the
		// preferences read below have been written.
		waitFor(login::isFinishing);

		assertEquals(BINA, Utility.getPrefrencesIntData(context(), "usertblid"));
		// The password does reach the backend (see the Password field read in the next test), but
		// never inside a recorded request URI.
		assertFalse(backend.uris().stream().anyMatch(uri -> uri.contains("bina123")));
		assertEquals(1, Utility.getPrefrencesIntData(context(), "member_type"));
		Intent intent = nextStarted(login, MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Eight drawer items, not counting the footer, make up the member menu. The guest menu has
		// seven, as RegisterActivityTest checks.
		assertEquals(8, main.mDrawerList.getCount() - main.mDrawerList.getFooterViewsCount());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// This baseline count lets the check below prove that the two local refusals sent no
		// GetLogin at all.
		int sent = backend.received("GetLogin").size();
		signInWith(login, "", "bina123");
		assertEquals(login.getString(R.string.error_invalid_email), String.valueOf(error(login, R.id.etEmail)));
		signInWith(login, "bina@example.com", "");
		// Filling the email clears its earlier error, so only the password error remains.
		assertNull(error(login, R.id.etEmail));
		assertEquals(login.getString(R.string.error_incorrect_password), String.valueOf(error(login, R.id.etPassword)));
		assertEquals(sent, backend.received("GetLogin").size());

		TextView message = (TextView) login.findViewById(R.id.txtDisplayMessage);
		signInWith(login, "bina@example.com", "wrong-password");
		waitFor(() -> message.getText().length() > 0);
		assertEquals(login.getString(R.string.error_login_failed), message.getText().toString());
		assertEquals("wrong-password", backend.received("GetLogin").get(sent).get("Password"));
		// A failed login stores no usertblid and keeps the screen open for another try.
		assertFalse(PlistDownloader.getPreferences(context()).contains("usertblid"));
		assertFalse(login.isFinishing());

		// Register replaces the login screen instead of stacking on top of it.
		login.findViewById(R.id.btn_register).performClick();
		nextStarted(login, RegisterActivity.class);
		assertTrue(login.isFinishing());
	}
}
