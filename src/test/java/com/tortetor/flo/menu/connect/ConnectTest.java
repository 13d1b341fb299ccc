/*
 * Exercises the Connect screens end to end against the test backend: the All members and My
 * connections tabs, connect requests, the options-menu search, a member's contact details and the
 * receiver's user requests. Fresh users are registered straight over HTTP, so a run starts with
 * members who have no contacts yet. A System.nanoTime() suffix keeps their names unique across
 * runs. Two tests hold the backend's monitor while acting, which covers a reply racing a search.
 * Rows are built through the list's adapter, as the list would build them on scroll.
 */
package com.tortetor.flo.menu.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.tortetor.flo.AppTestCase;
import com.tortetor.flo.MainActivity;
import com.tortetor.flo.R;
import com.tortetor.flo.request.UserRequestActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** All members, connect request, search, contact details, user requests and my connections. */
public class ConnectTest extends AppTestCase {

	/** A fresh user registered straight with the backend. */
	private static int register(String name) throws Exception {
		// Spaces in the name become %20 and the e-mail gets a nanoTime part, so every call
		// registers a new account; the other fields are fixed.
		URL url = new URL("http://127.0.0.1:" + backend.port() + "/appservice/ServiceAndroid.svc/RegisterUser?name="
				+ name.replace(" ", "%20") + "&emailId=u" + System.nanoTime()
				+ "%40example.net&mobileNo=9800000000&company=C&password=pass123&phoneType=A");
		try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes Scanner return the whole response as one token, which is
			// parsed as JSON for its UserID; an empty response makes next() throw.
			return new JSONObject(s.useDelimiter("\\A").next()).getInt("UserID");
		}
	}

	/** Opens Connect from the drawer on the given tab and returns that tab's list. */
	private static ListView connectTab(MainActivity main, String tag) {
		// Each call clicks the drawer item again, so it also reopens Connect after another screen
		// or a new sign-in; the tab helper is then asked for the tab with that tag.
		shadowOf(main.mDrawerList).performItemClick(2);
		return (ListView) tab(main, tag).findViewById(R.id.myListView);
	}

	/** The search box of the options menu, built the window's way (fragments add to it). */
	private static SearchView search(MainActivity main) {
		// A RoboMenu is filled by the same panel callbacks the window uses: onCreatePanelMenu adds
		// the activity's and fragments' items and onPreparePanel prepares them, so the search item
		// is read only after both calls.
		Menu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return (SearchView) menu.findItem(R.id.default_search).getActionView();
	}

	private static View row(ListView list, String name) {
		// A null convertView makes the adapter inflate a fresh row for that member's current
		// position, so the returned view reflects the adapter's latest data.
		return list.getAdapter().getView(rows(list, Member::getName).indexOf(name), null, list);
	}

	@Test
	public void requestSearchDetailsAcceptAndConnections() throws Exception {
		// One suffix is shared by both names so they belong to this run alone.
		long n = System.nanoTime();
		String aName = "Xena A" + n, bName = "Yami B" + n;
		int a = register(aName), b = register(bName);
		signIn(a, 1);
		MainActivity main = startMain();
		ListView list = connectTab(main, "all_members");
		// The list loads from the backend, so the test waits for the new member before reading the
		// rows.
		waitFor(() -> rows(list, Member::getName).contains(bName));
		List<String> names = rows(list, Member::getName);
		// The signed-in user is left out of All members.
		assertFalse(names.contains(aName));
		assertTrue(names.containsAll(Arrays.asList("Asha Rao", "Bina Shah", "Esha Kapoor")));
		List<String> sorted = new ArrayList<String>(names);
		Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		// Rows are ordered by name, ignoring case.
		assertEquals(sorted, names);
		// A section header on the first row of each initial only.
		for (int i = 0; i < names.size(); i++) {
			TextView section = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvSection);
			String initial = names.get(i).substring(0, 1).toUpperCase();
			// For example, with rows Asha, Anita and Bina, rows 0 and 2 are the first of their
			// initial and show A and B, while row 1 hides its header.
			boolean first = i == 0 || !names.get(i - 1).substring(0, 1).toUpperCase().equals(initial);
			assertEquals(names.get(i), first ? View.VISIBLE : View.GONE, section.getVisibility());
			if (first)
				assertEquals(initial, section.getText().toString());
		}

		// + then Yes sends the request; the row then shows it as sent.
		int requests = backend.received("SendRequest").size();
		row(list, bName).findViewById(R.id.btnConnect).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.send_add_request_), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once the SendRequest reply is handled, the row's txtBirthday view shows the sent state
		// and the + button is hidden; each row() call rebuilds the row from the adapter.
		waitFor(() -> row(list, bName).findViewById(R.id.txtBirthday).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, row(list, bName).findViewById(R.id.btnConnect).getVisibility());
		Map<String, String> sent = backend.received("SendRequest").get(requests);
		// Sender and receiver are joined as a/b so that one assertion covers both ids; the backend
		// records the receiver under reciverId.
		assertEquals(a + "/" + b, sent.get("userId") + "/" + sent.get("reciverId"));

		// The search box filters by name; a row opens that member's details.
		search(main).setQuery("yami b" + n, false);
		waitFor(() -> rows(list, Member::getName).equals(Collections.singletonList(bName)));
		// Position 0 is the one remaining row. The click's intent is replayed into a built
		// ViewContactDetailsActivity, because Robolectric does not launch started activities.
		list.performItemClick(null, 0, 0);
		Intent intent = nextStarted(main, ViewContactDetailsActivity.class);
		ViewContactDetailsActivity details = Robolectric.buildActivity(ViewContactDetailsActivity.class, intent)
				.setup().get();
		TextView name = (TextView) details.findViewById(R.id.tv_profile_member);
		waitFor(() -> name.getText().toString().equals(bName));

		// The receiver's user requests list the sender; accepting sends AcceptRequest.
		signIn(b, 1);
		MainActivity mainB = startMain();
		connectTab(mainB, "all_members");
		// The user requests item is in the menu while Connect is shown, which is why Connect is
		// opened first.
		shadowOf(mainB).clickMenuItem(R.id.action_user_request);
		UserRequestActivity userRequests = Robolectric.buildActivity(UserRequestActivity.class,
				nextStarted(mainB, UserRequestActivity.class)).setup().get();
		ListView requestList = (ListView) userRequests.findViewById(R.id.myListView);
		waitFor(() -> rows(requestList, Member::getName).equals(Collections.singletonList(aName)));
		int accepted = backend.received("AcceptRequest").size();
		row(requestList, aName).findViewById(R.id.btnAcceptRequest).performClick();
		waitFor(() -> backend.received("AcceptRequest").size() == accepted + 1);
		Map<String, String> accept = backend.received("AcceptRequest").get(accepted);
		// AcceptRequest names the sender a, with isAccepted set to true.
		assertEquals(a + "/true", accept.get("userId") + "/" + accept.get("isAccepted"));
		// The accepted row then shows its txtBirthday view, as a sent request does.
		waitFor(() -> row(requestList, aName).findViewById(R.id.txtBirthday).getVisibility() == View.VISIBLE);

		// Now each is in the other's My Connections.
		ListView bConnections = connectTab(mainB, "my_connections");
		waitFor(() -> rows(bConnections, Member::getName).equals(Collections.singletonList(aName)));
		// Back as a, a fresh MainActivity must see the same connection from the other side.
		signIn(a, 1);
		MainActivity mainA = startMain();
		ListView aConnections = connectTab(mainA, "my_connections");
		waitFor(() -> rows(aConnections, Member::getName).equals(Collections.singletonList(bName)));

		// Back on My connections after All members, its search still filters.
		tab(mainA, "all_members");
		// After a switch away and back, the list is taken from the tab again before the search is
		// applied to it.
		ListView again = (ListView) tab(mainA, "my_connections").findViewById(R.id.myListView);
		waitFor(() -> rows(again, Member::getName).size() == 1);
		// A query that matches no one must empty the list.
		search(mainA).setQuery("nobody", false);
		waitFor(() -> rows(again, Member::getName).isEmpty());
	}

	@Test
	public void requestMarksItsMemberAfterASearch() throws Exception {
		long n = System.nanoTime();
		String bName = "Zoe B" + n;
		signIn(register("Wes A" + n), 1);
		register(bName);
		MainActivity main = startMain();
		ListView list = connectTab(main, "all_members");
		waitFor(() -> rows(list, Member::getName).contains(bName));
		row(list, bName).findViewById(R.id.btnConnect).performClick();
		// The backend answers only once the search has filtered the list.
		synchronized (backend) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling runs the click's work so that the request is underway before the search
			// starts.
			shadowOf(Looper.getMainLooper()).idle();
			search(main).setQuery(bName, false);
			waitFor(() -> rows(list, Member::getName).equals(Collections.singletonList(bName)));
		}
		waitFor(() -> row(list, bName).findViewById(R.id.txtBirthday).getVisibility() == View.VISIBLE);
	}

	@Test
	public void typingWhileMyConnectionsLoad() {
		signIn(BINA, 1);
		MainActivity main = startMain();
		final ListView list;
		synchronized (backend) { // the backend answers once the user has typed
			list = connectTab(main, "my_connections");
			search(main).setQuery("asha", false);
		}
		// Only the matching seeded connection remains, so a filter typed while the list was
		// loading survives the reply.
		waitFor(() -> rows(list, Member::getName).equals(Collections.singletonList("Asha Rao")));
	}

	@Test
	public void recycledRowOfAContactSendsNoRequest() {
		signIn(ASHA, 1);
		MainActivity main = startMain();
		ListView list = connectTab(main, "all_members");
		waitFor(() -> rows(list, Member::getName).contains("Devika Iyer"));
		List<String> names = rows(list, Member::getName);
		// A row that showed Chitra (no contact) shows Devika (request pending) when scrolled.
		View reused = list.getAdapter().getView(names.indexOf("Chitra Menon"), null, list);
		list.getAdapter().getView(names.indexOf("Devika Iyer"), reused, list).findViewById(R.id.btnConnect)
				.performClick();
		// No confirmation dialog means that the reused button offered no request for a member who
		// already has one pending.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void contactDetailsFollowPrivacy() {
		// Seed member 4 shows her profile to members only, member 5 to nobody; 3 hides her e-mail.
		signIn(CHITRA, 0);
		// With the first sign-in, member 4's details come back behind the hidden notice.
		assertHidden(details(4));
		signIn(BINA, 1);
		ViewContactDetailsActivity devika = details(4);
		TextView name = (TextView) devika.findViewById(R.id.tv_profile_member);
		waitFor(() -> name.getText().toString().equals("Devika Iyer"));
		// For this viewer the notice is gone and the company e-mail is filled in.
		assertEquals(View.GONE, devika.findViewById(R.id.textHideProfile).getVisibility());
		assertEquals("desk@iyer.example.com",
				((TextView) devika.findViewById(R.id.tv_profile_company_email_value)).getText().toString());
		assertHidden(details(5));
		ViewContactDetailsActivity chitra = details(CHITRA);
		waitFor(() -> ((TextView) chitra.findViewById(R.id.tv_profile_member)).getText().toString()
				.equals("Chitra Menon"));
		// For a member who hides her e-mail, the e-mail row is removed from the layout, not just
		// left empty.
		assertEquals(View.GONE, chitra.findViewById(R.id.tv_profile_company_email_value).getVisibility());

		// Seed member 6 shows her picture to members only: Bina's view loads it, a guest's does not.
		ViewContactDetailsActivity farah = details(6);
		// A loaded picture replaces the default person drawable, so a change in the resource id
		// marks the load.
		waitFor(() -> photoRes(farah) != R.drawable.img_person_120px);
		signIn(CHITRA, 0);
		ViewContactDetailsActivity asGuest = details(6);
		waitFor(() -> ((TextView) asGuest.findViewById(R.id.tv_profile_member)).getText().toString()
				.equals("Farah Khan"));
		// The guest's view keeps the default person drawable even after the name has loaded.
		assertEquals(R.drawable.img_person_120px, photoRes(asGuest));
	}

	/** The drawable resource the photo shows; a loaded picture comes from none. */
	private static int photoRes(ViewContactDetailsActivity details) {
		// ShadowDrawable records the resource a drawable was created from; a bitmap set from a
		// download carries none, so it differs from the default drawable's id.
		return shadowOf(((ImageView) details.findViewById(R.id.img_profile_photo)).getDrawable()).getCreatedFromResId();
	}

	private static ViewContactDetailsActivity details(int userId) {
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		// The activity takes the user id from a Bundle nested under the bundle extra, so the
		// intent is built that way and the activity is set up directly.
		Intent intent = new Intent(context(), ViewContactDetailsActivity.class).putExtra("bundle", bundle);
		return Robolectric.buildActivity(ViewContactDetailsActivity.class, intent).setup().get();
	}

	private static void assertHidden(ViewContactDetailsActivity details) {
		View notice = details.findViewById(R.id.textHideProfile);
		// The answer comes from the backend, so the notice is awaited first; after that the name
		// is invisible and the name and company fields are empty.
		waitFor(() -> notice.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, details.findViewById(R.id.tv_profile_member).getVisibility());
		assertEquals("", ((TextView) details.findViewById(R.id.tv_profile_member)).getText().toString());
		assertEquals("", ((TextView) details.findViewById(R.id.tv_profile_company_value)).getText().toString());
	}
}
