/*
 * Checks MainActivity's navigation drawer for members and guests, along with the drawer button,
 * the social footer row, the exit prompt on back, the search and notification action items, and
 * the share action. Drawer positions are clicked on fresh main screens from startMain. The
 * fragment left in the container and the action bar title are then compared with the nav_menu
 * string arrays. Guests get fewer rows and a become-member dialog for members-only positions. The
 * drawer's slide is driven by hand, because nothing is drawn under Robolectric.
 */
package com.tortetor.flo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.tortetor.flo.menu.BirthdayFragment;
import com.tortetor.flo.menu.ConnectFragment;
import com.tortetor.flo.menu.DirectoryFragment;
import com.tortetor.flo.menu.DissForumFragment;
import com.tortetor.flo.menu.EventFragmentV2;
import com.tortetor.flo.menu.EventsGalleryFragment;
import com.tortetor.flo.menu.MembershipRequestFragment;
import com.tortetor.flo.menu.ProfileFragment;
import com.tortetor.flo.request.UserRequestActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The drawer menus, the drawer button, the social footer and the exit prompt.
 * The start survives the version check, whose market server can't be reached here.
 */
public class MainScreenTest extends AppTestCase {

	/**
	 * Clicks each drawer position in a fresh main screen (the screen left behind stays attached for
	 * its replies) and checks the screen shown and the title set.
	 */
	private static void opens(int arrayId, Object... positionsAndScreens) {
		// Pairs of drawer position and expected fragment class, stepped by two.
		for (int k = 0; k < positionsAndScreens.length; k += 2) {
			MainActivity main = startMain();
			int position = (Integer) positionsAndScreens[k];
			// The clicked view is null and the id equals the position, so the drawer's listener is
			// expected to act on the position alone.
			main.mDrawerList.performItemClick(null, position, position);
			assertEquals(positionsAndScreens[k + 1], shown(main).getClass());
			// The title is the string array entry at that same index, so the drawer positions and
			// the array must stay in step.
			assertEquals(main.getResources().getStringArray(arrayId)[position], main.getActionBar().getTitle());
		}
	}

	/** Lets the drawer's slide run to its end (nothing draws here, so its scroll is pumped). */
	private static boolean drawerOpen(MainActivity main) {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// Fifty steps of 20 ms give the slide a full second of looper time. computeScroll advances
		// the drawer's scroller, which drawing would otherwise do.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
		// Reports the state after all the pumping, so callers can check both the open case and the
		// closed case.
		return drawer.isDrawerOpen(main.mDrawerList);
	}

	@Test
	public void memberDrawerOpensEachScreenAndBackOnDashboardAsksBeforeExit() {
		signIn(ASHA, 1);
		MainActivity main = startMain();
		// The version check's market server is unreachable, and that failure must not surface as a
		// dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the version check stays silent
		assertEquals(9, main.mDrawerList.getCount()); // 8 items and the footer
		opens(R.array.nav_menu_members, 1, ProfileFragment.class, 2, ConnectFragment.class,
				3, DissForumFragment.class, 4, EventFragmentV2.class, 5, EventsGalleryFragment.class,
				6, BirthdayFragment.class, 7, DirectoryFragment.class);
		// Position 0 leads back to the member dashboard and resets the title to Dashboard.
		main.mDrawerList.performItemClick(null, 0, 0);
		assertEquals(DashboardMemberFragment.class, shown(main).getClass());
		assertEquals("Dashboard", main.getActionBar().getTitle());

		// Back on the dashboard does not finish the activity at once; it asks first.
		main.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.are_you_sure_want_to_exit_), shadowOf(exit).getMessage());
		assertFalse(main.isFinishing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work posted by the positive button's click before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void guestDrawerOffersMembershipAndAsksToJoinForForumAndBirthdays() {
		signIn(CHITRA, 0);
		MainActivity main = startMain();
		assertEquals(8, main.mDrawerList.getCount());
		// Positions 3 and 6 are left out here because they are the members-only rows checked
		// below.
		opens(R.array.nav_menu_guest, 0, DashboardGuestFragment.class, 1, ProfileFragment.class,
				2, EventFragmentV2.class, 4, EventsGalleryFragment.class, 5, MembershipRequestFragment.class);

		Fragment dashboard = shown(main);
		// For each members-only row the dialog appears, while the same dashboard instance and the
		// Dashboard title stay. A refused click therefore changes nothing.
		for (int position : new int[] { 3, 6 }) {
			main.mDrawerList.performItemClick(null, position, position);
			assertEquals(main.getString(R.string.become_member_to_get_details_),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			assertSame(dashboard, shown(main));
			assertEquals("Dashboard", main.getActionBar().getTitle());
		}
	}

	@Test
	public void drawerButtonTogglesTheDrawerAndFooterIconOpensItsPage() {
		signIn(ASHA, 1);
		MainActivity main = startMain();
		// The drawer button lives in the action bar's custom view, not in the activity layout.
		main.getActionBar().getCustomView().findViewById(R.id.imgDrawer).performClick();
		assertTrue(drawerOpen(main));
		main.getActionBar().getCustomView().findViewById(R.id.imgDrawer).performClick();
		assertFalse(drawerOpen(main));

		ListView list = main.mDrawerList;
		// The footer is the adapter's last position. Its view is built through the adapter instead
		// of being found on screen, and its LinkedIn button is clicked.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.imageBtnLinked).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The page opened is the linked_in_url string resource, carried as the intent's data.
		assertEquals(main.getString(R.string.linked_in_url), view.getDataString());
	}

	/** How many views of the action bar show this text (an item's title, or a search box's). */
	private static int inActionBar(MainActivity main, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText searches the whole decor view, which holds the action bar's views, and
		// matches text or content descriptions case-insensitively by containment.
		main.getWindow().getDecorView().findViewsWithText(found, text,
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.size();
	}

	/** After Connect, another screen shows the main menu's Notifications again. */
	@Test
	public void leavingConnectBringsBackTheMainMenu() {
		signIn(ASHA, 1);
		MainActivity main = startMain();
		// Connect is drawer position 2 for a member, and while it is shown the action bar holds
		// exactly one search view.
		shadowOf(main.mDrawerList).performItemClick(2);
		shown(main);
		assertEquals(1, inActionBar(main, main.getString(R.string.action_search)));
		// Moving on to position 4 must remove the search item and bring back exactly one
		// notification item.
		shadowOf(main.mDrawerList).performItemClick(4);
		shown(main);
		assertEquals(0, inActionBar(main, main.getString(R.string.action_search)));
		assertEquals(1, inActionBar(main, main.getString(R.string.action_notification)));
	}

	/** Share from the main screen's action bar, and from the user requests screen's. */
	@Test
	public void shareSendsTheShareText() {
		signIn(ASHA, 1);
		MainActivity main = startMain();
		// clickMenuItem goes through the activity's options menu handler, which is the same path a
		// tap on the share item takes.
		shadowOf(main).clickMenuItem(R.id.action_share);
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(main.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));

		// UserRequestActivity is built on its own with no intent, and it must send the same share
		// text.
		UserRequestActivity requests = Robolectric.buildActivity(UserRequestActivity.class).setup().get();
		shadowOf(requests).clickMenuItem(R.id.action_share);
		assertEquals(main.getString(R.string.share_text),
				shadowOf(requests).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}
}
