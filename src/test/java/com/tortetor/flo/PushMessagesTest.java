/*
 * Covers GCM and pushed messages. After sign-in, the main screen hands a registration intent to
 * GCMIntentService. Handling that intent stores the token, which the app then sends to the backend
 * as UpdateTokenId, and sends again on each later start. Pushed messages go into the DBHelper
 * message store and post one notification, whose tap intent reopens MainActivity with a dialog.
 * The message table is also checked to be recreated on a database upgrade.
 */
package com.tortetor.flo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.tortetor.flo.db.DBHelper;
import com.tortetor.flo.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** GCM registration and token update, pushed messages stored, notified and opened. */
public class PushMessagesTest extends AppTestCase {

	/**
	 * Counts every stored message through the shared DBHelper instance. The push test uses this
	 * count to see which pushes were kept.
	 */
	private static int stored() {
		return DBHelper.getInstance(context()).open().getMessages().size();
	}

	@Test
	public void upgradingTheDatabaseRecreatesTheMessageTable() {
		// A message is added first, so an empty table afterwards shows that onUpgrade dropped the
		// old one.
		DBHelper.getInstance(context()).open().addMessage("dropped", "Admin", "1", "today");
		DatabaseHelper helper = new DatabaseHelper(context());
		// onUpgrade is called directly, from version 1 to version 2, on the helper's writable
		// database.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals(0, stored());
	}

	@Test
	public void registrationSendsTokenAndNextStartSendsItAgain() {
		signIn(BINA, 1);
		startMain();
		Application app = (Application) context();
		Intent reg;
		// Other services may have been started first. They are skipped until the intent aimed at
		// GCMIntentService turns up, and the test fails if the queue runs dry.
		do {
			reg = shadowOf(app).getNextStartedService();
			assertNotNull("no registration handed to GCMIntentService", reg);
		} while (!GCMIntentService.class.getName().equals(reg.getComponent().getClassName()));
		// onHandleIntent is called directly on the created service, so it runs on the test thread.
		Robolectric.buildService(GCMIntentService.class, reg).create().get().onHandleIntent(reg);
		String token = GCMRegistrar.getRegistrationId(context());
		assertEquals(reg.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID), token);
		// A non-empty token rules out passing the equality check above with two empty strings.
		assertFalse(token.isEmpty());
		// Only queries carrying this token count, so any other UpdateTokenId queries don't matter.
		waitFor(() -> sent(token).size() == 1);
		assertEquals(String.valueOf(BINA), sent(token).get(0).get("userId"));
		assertEquals("A", sent(token).get(0).get("phoneType"));

		// A second start sends the same token again, not only at registration time.
		startMain();
		waitFor(() -> sent(token).size() == 2);
	}

	/**
	 * Keeps the recorded UpdateTokenId queries whose tokenId equals the given token, in recorded
	 * order, so index 0 is the first send.
	 */
	private static List<Map<String, String>> sent(String token) {
		List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
		for (Map<String, String> q : backend.received("UpdateTokenId")) {
			if (token.equals(q.get("tokenId"))) {
				sent.add(q);
			}
		}
		return sent;
	}

	@Test
	public void pushedMessagesAreNotifiedAndOpenTheirDialog() {
		signIn(ASHA, 1);
		NotificationManager manager = (NotificationManager) context()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager nm = shadowOf(manager);

		// A Wish carries its sender in UserId, which appears after From: in the dialog.
		push("{\"Type\":\"Wish\",\"Message\":\"Happy birthday, Asha!\",\"UserId\":\"Bina\"}");
		assertEquals(1, stored());
		AlertDialog wish = openFromNotification(nm);
		assertEquals("Wish Message", shadowOf(wish).getTitle().toString());
		assertTrue(shadowOf(wish).getMessage().toString().contains("Happy birthday, Asha!"));
		assertTrue(shadowOf(wish).getMessage().toString().contains("From: Bina"));

		// An Event with an empty UserId gets its type as the dialog title and the bare message as
		// the body.
		push("{\"Type\":\"Event\",\"Message\":\"Picnic on Sunday\",\"UserId\":\"\"}");
		AlertDialog event = openFromNotification(nm);
		assertEquals("Event", shadowOf(event).getTitle().toString());
		assertEquals("Picnic on Sunday", shadowOf(event).getMessage().toString());

		// Notifications are cleared, so the zero below only covers the last two pushes.
		manager.cancelAll();
		// A Wish without UserId and a body that is not JSON are neither stored (the count stays 2)
		// nor notified.
		push("{\"Type\":\"Wish\",\"Message\":\"no sender\"}");
		push("not json");
		assertEquals(2, stored());
		assertEquals(0, nm.size());
	}

	private static AlertDialog openFromNotification(ShadowNotificationManager nm) {
		List<Notification> posted = nm.getAllNotifications();
		// This also holds after the second push, with no cancelAll in between, so each push
		// replaces the previous notification.
		assertEquals(1, posted.size());
		// getSavedIntent reads the intent wrapped in the PendingIntent without firing it.
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// Building MainActivity from that intent stands in for the tap, and the dialog it shows is
		// the newest one.
		Robolectric.buildActivity(MainActivity.class, tap).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
