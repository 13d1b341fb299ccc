/*
 * Drives RegisterActivity's form. A valid registration saves the new user id as a guest and opens
 * MainActivity with the seven guest rows. A second registration with the same email gets the
 * backend's refusal. A short mobile number or unticked terms are stopped before any RegisterUser
 * request is sent. The terms link and the already-registered button are checked as well.
 */
package com.tortetor.flo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tortetor.flo.utils.Utility;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registration (RegisterUser), its field checks and links. */
public class RegisterActivityTest extends AppTestCase {

	/**
	 * Builds a fresh activity, fills every field with fixed values except the mobile number, the
	 * email and the terms box, and then submits. Callers read the outcome from the returned
	 * activity.
	 */
	private static RegisterActivity fill(String mobile, String email, boolean terms) {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.etName)).setText("Gita Test");
		((EditText) reg.findViewById(R.id.etMobile)).setText(mobile);
		((EditText) reg.findViewById(R.id.etCompany)).setText("Test Co");
		((EditText) reg.findViewById(R.id.etEmail)).setText(email);
		((EditText) reg.findViewById(R.id.etPassword)).setText("secret1");
		((CheckBox) reg.findViewById(R.id.checkBoxTmc)).setChecked(terms);
		reg.findViewById(R.id.register_in_button).performClick();
		return reg;
	}

	private static TextView message(RegisterActivity reg) {
		return (TextView) reg.findViewById(R.id.txtDisplayMessage);
	}

	@Test
	public void newUserGetsGuestMenuAndSameEmailIsRefused() {
		// nanoTime makes the email new on each run, so the first registration can't hit an already
		// registered user.
		String email = "gita" + System.nanoTime() + "@example.net";
		RegisterActivity reg = fill("9876543210", email, true);
		waitFor(reg::isFinishing);

		int id = Utility.getPrefrencesIntData(context(), "usertblid");
		// Any positive id is accepted, because the backend assigns it.
		assertTrue(id > 0);
		// The password that fill types in may not appear in any recorded request URI.
		assertFalse(backend.uris().stream().anyMatch(uri -> uri.contains("secret1")));
		assertEquals(0, Utility.getPrefrencesIntData(context(), "member_type"));
		Intent intent = nextStarted(reg, MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(7, main.mDrawerList.getCount() - main.mDrawerList.getFooterViewsCount());

		// Uses the same mobile number and email again, on a new activity.
		RegisterActivity again = fill("9876543210", email, true);
		waitFor(() -> message(again).getText().length() > 0);
		assertEquals("User Already Registered", message(again).getText().toString());
		// The refusal leaves the id stored by the first registration untouched.
		assertEquals(id, Utility.getPrefrencesIntData(context(), "usertblid"));
	}

	@Test
	public void shortMobileAndUntickedTermsSendNothing() {
		int sent = backend.received("RegisterUser").size();
		// Five digits fail the mobile check, which shows as an error on the mobile field.
		RegisterActivity reg = fill("98765", "short@example.net", true);
		assertEquals(reg.getString(R.string.error_invalid_mobile_invalid),
				String.valueOf(((EditText) reg.findViewById(R.id.etMobile)).getError()));

		reg = fill("9876543210", "terms@example.net", false);
		assertEquals("Please accept terms and conditions", message(reg).getText().toString());
		// Neither refusal sent anything, so the RegisterUser count is unchanged from the baseline.
		assertEquals(sent, backend.received("RegisterUser").size());
	}

	@Test
	public void termsLinkShowsLicenceAndAlreadyRegisteredOpensLogin() throws IOException {
		// Opening and closing the asset first makes the test fail at once if the licence file is
		// missing from the assets.
		context().getAssets().open("license/t_c.html").close();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.txtTmc).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		WebView web = (WebView) dialog.findViewById(R.id.webViewId);
		// The dialog's WebView is pointed at the asset by its file URL, and getLastLoadedUrl
		// reports that URL without any rendering.
		assertEquals("file:///android_asset/license/t_c.html", shadowOf(web).getLastLoadedUrl());

		reg.findViewById(R.id.btn_already_registered).performClick();
		nextStarted(reg, LoginActivity.class);
		// Like the register button on the login screen, this button finishes the current screen.
		assertTrue(reg.isFinishing());
	}
}
