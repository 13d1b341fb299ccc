/*
 * Checks SplashActivity. On start it fetches today's events with GetEvent and stores them, with
 * today's date, under the event and eventdate preferences. After a delay it opens LoginActivity,
 * or MainActivity for a signed-in user. Events already stored for today are reused without a
 * request, events of another day are replaced, and a splash finished before the delay starts
 * nothing.
 */
package com.tortetor.flo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tortetor.flo.utils.Utility;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher stores today's events, then opens login or the main screen. */
public class SplashActivityTest extends AppTestCase {

	private static String today() {
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, hence the +1. Month and day are not zero-padded,
		// matching the form the app stores and sends.
		return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR);
	}

	@Test
	public void storesTodaysEventsThenOpensLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The events are stored only when the reply arrives, so the wait is for the event key to
		// appear.
		waitFor(() -> Utility.getPrefrencesStringData(context(), "event") != null);

		assertEquals(today(), Utility.getPrefrencesStringData(context(), "eventdate"));
		assertEquals("| Morning Networking| Craft Workshop", Utility.getPrefrencesStringData(context(), "event"));
		assertEquals(today(), lastSent("GetEvent").get("date"));

		// Three seconds of looper time are enough to run the delayed hand-over to login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		nextStarted(splash, LoginActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void signedInUserWithTodaysEventsStoredGoesStraightToMain() {
		signIn(ASHA, 1);
		Utility.storeEventsDetails(context(), today(), "| Stored");
		// This baseline lets the check below show that no new GetEvent was sent and the stored
		// events were reused.
		int asked = backend.received("GetEvent").size();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		// Five seconds covers the delay, and afterwards the stored text must still be the one put
		// there above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		nextStarted(splash, MainActivity.class);
		assertEquals(asked, backend.received("GetEvent").size());
		assertEquals("| Stored", Utility.getPrefrencesStringData(context(), "event"));
	}

	@Test
	public void leavingBeforeTheDelayOpensNothing() throws InterruptedException {
		int asked = backend.received("GetEvent").size();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().finish();
		// The splash is finished and destroyed before its delay runs out.
		splash.pause().stop().destroy();
		// The request still goes out, so the test waits until it has been recorded.
		waitFor(() -> backend.received("GetEvent").size() > asked);
		Thread.sleep(300); // the answer is back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Even after the reply and the full delay, nothing was started.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void staleEventsOfAnotherDayAreDropped() {
		// A date far in the past marks these stored events as stale.
		Utility.storeEventsDetails(context(), "1/1/2000", "| Old");
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> today().equals(Utility.getPrefrencesStringData(context(), "eventdate")));
		assertTrue(Utility.getPrefrencesStringData(context(), "event").contains("Morning Networking"));
	}
}
