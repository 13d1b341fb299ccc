/*
 * Drives the dashboard fragment of the main screen for a signed-in member and for a guest. It taps
 * each dashboard button and checks which fragment takes its place, and it checks the events
 * marquee against the text Utility stored. Each navigation tap is made on a fresh MainActivity
 * from startMain, so no tap starts from a screen that an earlier tap changed. The film button is
 * checked last, on the test's own main screen, because it starts an activity instead of swapping
 * fragments.
 */
package com.tortetor.flo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.tortetor.flo.media.YouTubePlayerViewActivity;
import com.tortetor.flo.menu.BirthdayFragment;
import com.tortetor.flo.menu.ConnectFragment;
import com.tortetor.flo.menu.DirectoryFragment;
import com.tortetor.flo.menu.DissForumFragment;
import com.tortetor.flo.menu.EventFragmentV2;
import com.tortetor.flo.menu.EventsGalleryFragment;
import com.tortetor.flo.menu.MembershipRequestFragment;
import com.tortetor.flo.menu.ProfileFragment;
import com.tortetor.flo.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dashboards' buttons, the film button and the events marquee. */
public class DashboardTest extends AppTestCase {

	/**
	 * Looks the view up inside the fragment that shown(main) returns, not in the activity layout,
	 * so it only finds views of the screen currently in the container.
	 */
	private static View button(MainActivity main, int id) {
		return shown(main).getView().findViewById(id);
	}

	/**
	 * Taps each button on the dashboard of a fresh main screen (the screen left behind stays
	 * attached for its replies) and checks the screen it opens.
	 */
	private static void opens(Object... buttonsAndScreens) {
		// The varargs alternate an Integer view id and the expected fragment Class, so the loop
		// steps by two. An odd-length argument list would throw ArrayIndexOutOfBoundsException on
		// its last pair.
		for (int k = 0; k < buttonsAndScreens.length; k += 2) {
			MainActivity main = startMain();
			button(main, (Integer) buttonsAndScreens[k]).performClick();
			assertEquals(buttonsAndScreens[k + 1], shown(main).getClass());
		}
	}

	/** The film button asks for film 51 and plays the id the backend gives. */
	private static void playsFilm(MainActivity main) {
		button(main, R.id.btn_flo_film).performClick();
		// The player starts only after a backend round trip (the GetEventGallery query checked
		// below), so the test waits until Robolectric has recorded a started activity before
		// reading it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent player = nextStarted(main, YouTubePlayerViewActivity.class);
		assertEquals("yt0000051ff", player.getStringExtra(YouTubePlayerViewActivity.YOUTUBE_ID));
		assertEquals("51", lastSent("GetEventGallery").get("id"));
		assertEquals("f", lastSent("GetEventGallery").get("type"));
		// The frame container stays visible, so starting the player leaves the dashboard in place.
		assertEquals(View.VISIBLE, main.findViewById(R.id.frame_container).getVisibility());
	}

	@Test
	public void memberButtonsOpenTheirScreensAndMarqueeShowsStoredEvents() {
		signIn(BINA, 1);
		// The stored date is not today's, yet the marquee is expected to show the text exactly as
		// stored, pipe separators included.
		Utility.storeEventsDetails(context(), "1/2/2030", "| Morning Networking| Craft Workshop");
		MainActivity main = startMain();
		TextView marquee = (TextView) button(main, R.id.MarqueeText);
		assertEquals(View.VISIBLE, marquee.getVisibility());
		assertEquals("| Morning Networking| Craft Workshop", marquee.getText().toString());

		opens(R.id.btn_profile, ProfileFragment.class, R.id.btn_connect, ConnectFragment.class,
				R.id.btn_dis_forum, DissForumFragment.class, R.id.btn_events, EventFragmentV2.class,
				R.id.btn_gallery, EventsGalleryFragment.class, R.id.btn_birthday, BirthdayFragment.class,
				R.id.btn_shortcut_directory, DirectoryFragment.class);
		playsFilm(main);
	}

	@Test
	public void guestButtonsOpenTheirScreensOrAskToJoinAndMarqueeHidesWithoutEvents() {
		signIn(CHITRA, 0);
		MainActivity main = startMain();
		// With no stored events the marquee is GONE, not INVISIBLE, so it takes up no room.
		assertEquals(View.GONE, button(main, R.id.MarqueeText).getVisibility());

		opens(R.id.btn_profile, ProfileFragment.class, R.id.btn_events, EventFragmentV2.class,
				R.id.btn_gallery, EventsGalleryFragment.class, R.id.btn_membership, MembershipRequestFragment.class,
				R.id.btn_shortcut_directory, DirectoryFragment.class);
		Fragment dashboard = shown(main);
		// These two buttons are members-only. For a guest, each one shows the become-member
		// dialog. Once the dialog is dismissed, the very same dashboard instance must still be
		// shown (assertSame, not just the same class).
		for (int id : new int[] { R.id.btn_dis_forum, R.id.btn_dir }) {
			button(main, id).performClick();
			assertEquals(main.getString(R.string.become_member_to_get_details_),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			assertSame(dashboard, shown(main));
		}
		playsFilm(main);
	}
}
