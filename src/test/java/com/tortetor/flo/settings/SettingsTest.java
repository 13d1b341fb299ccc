/*
 * Checks two ways out of SettingsActivity, each started for result from MainActivity. In the
 * first, a privacy choice is saved on leaving and sent to the backend; in the second, a confirmed
 * logout sends the user to the login screen. Robolectric does not carry results between activities
 * built separately, so each test builds SettingsActivity from the recorded intent. It then hands
 * the result code and data back to main with receiveResult. ask() reads the backend's state over
 * HTTP to confirm that a change was stored, not only that a request was made.
 */
package com.tortetor.flo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.tortetor.flo.AppTestCase;
import com.tortetor.flo.LoginActivity;
import com.tortetor.flo.MainActivity;
import com.tortetor.flo.R;
import com.tortetor.flo.menu.connect.AllMembersFragment;
import com.tortetor.flo.utils.PlistDownloader;
import com.tortetor.flo.utils.Utility;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Privacy choices sent on leaving settings, logout from the Connect screen's menu. */
public class SettingsTest extends AppTestCase {

	/** Asks the backend directly (not through the app). */
	private static JSONObject ask(String methodAndQuery) throws Exception {
		// The port comes from the running test backend; openStream throws on an error reply. The
		// "\\A" delimiter matches only at the start of input, so next() returns the whole body.
		URL url = new URL("http://127.0.0.1:" + backend.port() + "/appservice/ServiceAndroid.svc/" + methodAndQuery);
		try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/**
	 * Settings must be started for result with request code 1, whether opened from the action bar
	 * or from the Connect menu.
	 */
	private static IntentForResult settingsStarted(MainActivity main) {
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
		return started;
	}

	@Test
	public void profileHiddenFromAllIsSentOnLeaving() throws Exception {
		// A new member with a unique email (%40 is an encoded "@") starts in BackendServer with
		// all privacy flags at 0, so a stored 2 can only come from this test.
		int id = ask("RegisterUser?name=Hema&emailId=hema" + System.nanoTime()
				+ "%40example.net&mobileNo=9876543210&company=H&password=hema123&phoneType=A").getInt("UserID");
		signIn(id, 0);
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		IntentForResult started = settingsStarted(main);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();

		// tap the profile row, then "nobody" (third entry) in its choice dialog
		ListView list = (ListView) settings.getFragmentManager().findFragmentById(R.id.settings_container)
				.getView().findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.getListView().performItemClick(null, 2, 2);
		waitFor(() -> !choice.isShowing());
		// The third entry is stored as "2", the value later sent as isProfileVisible.
		assertEquals("2", Utility.getPrefrencesStringData(context(), PrivacySettingsFragment.PRIVACY_PROFILE));

		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		// Leaving settings reports code 3; handing that code to main with receiveResult is what
		// sets off the privacy update.
		assertEquals(3, shadowOf(settings).getResultCode());
		shadowOf(main).receiveResult(started.intent, 3, shadowOf(settings).getResultIntent());
		// Filtered by user id, since other tests' requests stay recorded in the same backend.
		waitFor(() -> backend.received("UpdateProfilePrivacy").stream()
				.anyMatch(q -> String.valueOf(id).equals(q.get("userId"))));
		Map<String, String> sent = backend.received("UpdateProfilePrivacy").stream()
				.filter(q -> String.valueOf(id).equals(q.get("userId"))).findFirst().get();
		assertEquals("2", sent.get("isProfileVisible"));
		// Reads the member back from the backend to see that the flag was stored, not only sent.
		assertEquals(2, ask("GetMyProfileInfo?userId=" + id).getInt("IsProfileVisible"));
	}

	@Test
	public void logoutFromConnectMenuOpensLogin() {
		signIn(BINA, 1);
		MainActivity main = startMain();
		// Drawer position 2 shows the Connect screen, whose child fragment tagged all_members
		// handles the settings menu item.
		shadowOf(main.mDrawerList).performItemClick(2);
		Fragment connect = shown(main);
		AllMembersFragment all = (AllMembersFragment) connect.getChildFragmentManager().findFragmentByTag("all_members");
		// The item is handed straight to the fragment as a fake MenuItem, without inflating the
		// menu.
		all.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		IntentForResult started = settingsStarted(main);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();

		settings.findViewById(R.id.btnLogout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(settings::isFinishing);
		assertEquals(2, shadowOf(settings).getResultCode());
		Intent data = shadowOf(settings).getResultIntent();
		assertEquals("Yes", data.getStringExtra("logout"));

		// On receiving code 2, main must clear the stored user id under "usertblid", start
		// LoginActivity and finish.
		shadowOf(main).receiveResult(started.intent, 2, data);
		assertFalse(PlistDownloader.getPreferences(context()).contains("usertblid"));
		nextStarted(main, LoginActivity.class);
		assertTrue(main.isFinishing());
	}
}
