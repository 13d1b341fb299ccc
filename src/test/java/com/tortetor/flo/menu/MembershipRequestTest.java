/*
 * Drives a guest's membership request from MainActivity's drawer and checks both what the backend
 * recorded and what the user sees. Each test counts the MembershipRequest calls the backend
 * already holds before the click, so calls made by earlier tests do not affect the check for
 * exactly one new call. The second test presses back before the reply arrives and then checks that
 * the late reply leaves the guest dashboard on screen.
 */
package com.tortetor.flo.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tortetor.flo.AppTestCase;
import com.tortetor.flo.MainActivity;
import com.tortetor.flo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A guest's membership request. */
public class MembershipRequestTest extends AppTestCase {

	@Test
	public void guestRequestReachesBackend() {
		signIn(CHITRA, 0);
		MainActivity main = startMain();
		shadowOf(main.mDrawerList).performItemClick(5);
		assertTrue(shown(main) instanceof MembershipRequestFragment);
		View v = shown(main).getView();
		int sent = backend.received("MembershipRequest").size();
		v.findViewById(R.id.btnMemberRequest).performClick();
		// Waiting for the progress layout to go as well as for the call means the reply has been
		// handled, so the toast read below is the one it raised.
		waitFor(() -> backend.received("MembershipRequest").size() == sent + 1
				&& main.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
		// The entry at index sent is the call made by this click, and its userId must be the
		// signed-in user.
		assertEquals(String.valueOf(CHITRA), backend.received("MembershipRequest").get(sent).get("userId"));
		assertEquals("FLO membership request has been submitted successfully, FLO team will contact you soon.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingBeforeTheReply() {
		signIn(CHITRA, 0);
		MainActivity main = startMain();
		shadowOf(main.mDrawerList).performItemClick(5);
		View v = shown(main).getView();
		int sent = backend.received("MembershipRequest").size();
		v.findViewById(R.id.btnMemberRequest).performClick();
		main.onBackPressed();
		// The call count alone only proves that the request arrived, so the extra 300 ms gives the
		// reply time to reach the activity after back before the screen is checked.
		long settled = System.currentTimeMillis() + 300;
		waitFor(() -> backend.received("MembershipRequest").size() == sent + 1 && System.currentTimeMillis() > settled);
		assertTrue(shown(main) instanceof com.tortetor.flo.DashboardGuestFragment);
	}
}
