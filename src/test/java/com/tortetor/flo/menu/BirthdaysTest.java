/*
 * Tests BirthdayFragment, opened as drawer position 6 on a member's main screen. It covers the
 * default list of today's birthdays with its wish button, the this-month and all-time lists, the
 * name search in the options menu, and the contact details a row opens. The wish screen is built
 * from the intent the row starts, and its SendMessage request is read back from the fake backend.
 * Failed requests and a rotation are checked for the state they leave behind: the progress layout
 * hidden, the previous-day step, and the this-month header with hidden wish buttons after
 * recreation.
 */
package com.tortetor.flo.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.tortetor.flo.AppTestCase;
import com.tortetor.flo.MainActivity;
import com.tortetor.flo.R;
import com.tortetor.flo.menu.birthday.BirthdayWishActivity;
import com.tortetor.flo.menu.connect.Member;
import com.tortetor.flo.menu.connect.ViewContactDetailsActivity;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Birthdays today (with the wish), this month, all, name search and a row's contact details. */
public class BirthdaysTest extends AppTestCase {

	@Test
	public void todaysWishThenMonthAllSearchAndDetails() {
		signIn(BINA, 1);
		MainActivity main = startMain();
		shadowOf(main.mDrawerList).performItemClick(6);
		View v = shown(main).getView();
		TextView header = (TextView) v.findViewById(R.id.tv_birthday_header);
		ListView list = (ListView) v.findViewById(R.id.listBirthday);
		// The adapter is set when the first reply is handled, so a non-null adapter means the list
		// has loaded.
		waitFor(() -> list.getAdapter() != null);
		assertEquals("TODAY'S BIRTHDAYS", header.getText().toString());
		// rows reads each row as a member name. The index found here is reused below to build that
		// row's view.
		int row = rows(list, Member::getName).indexOf("Asha Rao");
		assertTrue(row >= 0);
		// A member whose birthday is not today stays out of today's list.
		assertFalse(rows(list, Member::getName).contains("Chitra Menon"));

		// Today's row has the Wish button; it opens the wish screen for her.
		View wish = list.getAdapter().getView(row, null, list).findViewById(R.id.btnWish);
		// The wish button is VISIBLE on today's list and INVISIBLE on the month list further down.
		assertEquals(View.VISIBLE, wish.getVisibility());
		wish.performClick();
		Intent intent = nextStarted(main, BirthdayWishActivity.class);
		// The intent carries the member's id as an int extra named id.
		assertEquals(ASHA, intent.getIntExtra("id", 0));
		BirthdayWishActivity wishScreen = Robolectric.buildActivity(BirthdayWishActivity.class, intent).setup().get();
		assertEquals("Asha Rao", ((TextView) wishScreen.findViewById(R.id.txtWishName)).getText().toString());
		EditText message = (EditText) wishScreen.findViewById(R.id.etWishMessage);
		int sent = backend.received("SendMessage").size();
		wishScreen.findViewById(R.id.btnSendWish).performClick();
		// An empty message is refused with a field error. The SendMessage count taken before is
		// checked again only after the real send.
		assertEquals(wishScreen.getString(R.string.error_field_required), message.getError().toString());
		// nanoTime makes the text unique, so the recorded query can only come from this send.
		String text = "Happy birthday " + System.nanoTime();
		message.setText(text);
		wishScreen.findViewById(R.id.btnSendWish).performClick();
		waitFor(wishScreen::isFinishing);
		assertEquals(wishScreen.getString(R.string.wish_sent), ShadowToast.getTextOfLatestToast());
		assertEquals(sent + 1, backend.received("SendMessage").size());
		Map<String, String> q = backend.received("SendMessage").get(sent);
		assertEquals(String.valueOf(BINA), q.get("userId"));
		// The receiver key is spelled reciverId, exactly as the backend receives it.
		assertEquals(String.valueOf(ASHA), q.get("reciverId"));
		assertEquals(text, q.get("message"));

		// This month, then all birthdays.
		v.findViewById(R.id.btn_this_month).performClick();
		waitFor(() -> header.getText().toString().equals("UPCOMING BIRTHDAYS"));
		// The month list holds later days of this month, including the signed-in member's own
		// birthday.
		assertTrue(rows(list, Member::getName).contains("Asha Rao") && rows(list, Member::getName).contains("Bina Shah"));
		assertFalse(rows(list, Member::getName).contains("Chitra Menon"));
		assertFalse(rows(list, Member::getName).contains("Devika Iyer")); // yesterday
		// In the month list the first row's wish button is INVISIBLE, so it keeps its space but
		// can't be tapped.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.btnWish).getVisibility());
		v.findViewById(R.id.btn_all_time).performClick();
		waitFor(() -> header.getText().toString().equals("ALL BIRTHDAYS"));
		assertTrue(rows(list, Member::getName).containsAll(java.util.Arrays.asList("Asha Rao", "Bina Shah", "Chitra Menon",
				"Devika Iyer", "Esha Kapoor")));

		// The menu's search filters by name.
		// (the window's way of building the options menu, which fragments add to)
		Menu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		// The search view is the action view of the default_search item. setQuery with false
		// filters without submitting, and the upper-case query still finds the name, so matching
		// ignores case.
		SearchView search = (SearchView) menu.findItem(R.id.default_search).getActionView();
		search.setQuery("KAP", false);
		waitFor(() -> rows(list, Member::getName).size() == 1);
		assertEquals("Esha Kapoor", rows(list, Member::getName).get(0));

		// A row opens the contact details of that member.
		list.performItemClick(null, 0, 0);
		Intent details = nextStarted(main, ViewContactDetailsActivity.class);
		// After filtering, row 0 is the only member left, and its userId travels inside the bundle
		// extra.
		assertEquals(5, details.getBundleExtra("bundle").getInt("userId"));
	}

	@Test
	public void failedMonthThenPreviousDay() {
		signIn(BINA, 1);
		MainActivity main = startMain();
		shadowOf(main.mDrawerList).performItemClick(6);
		View v = shown(main).getView();
		View progress = main.findViewById(R.id.progress_layout);
		waitFor(() -> progress.getVisibility() == View.GONE);
		// failNext makes the backend fail only the next GetBirthDay request. It is cleared once
		// used, which the wait below relies on.
		backend.failNext = "GetBirthDay";
		v.findViewById(R.id.btn_this_month).performClick();
		// After the failure, the progress layout must be hidden again rather than left showing.
		waitFor(() -> backend.failNext == null && progress.getVisibility() == View.GONE);
		assertEquals("m", lastSent("GetBirthDay").get("date"));
		// Previous still steps back from today after the failed month request, so the day it works
		// from was not moved by that request.
		v.findViewById(R.id.btn_prev).performClick();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		// Uses the same unpadded month/day/year form as the request's date field.
		String yesterday = (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH) + "/" + day.get(Calendar.YEAR);
		waitFor(() -> yesterday.equals(lastSent("GetBirthDay").get("date")) && progress.getVisibility() == View.GONE);
	}

	@Test
	public void thisMonthKeepsItsHeaderOnRotation() {
		signIn(BINA, 1);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(screen.get().mDrawerList).performItemClick(6);
		View v = shown(screen.get()).getView();
		TextView header = (TextView) v.findViewById(R.id.tv_birthday_header);
		waitFor(() -> header.getText().toString().equals("TODAY'S BIRTHDAYS"));
		v.findViewById(R.id.btn_this_month).performClick();
		waitFor(() -> header.getText().toString().equals("UPCOMING BIRTHDAYS"));
		// recreate runs the destroy-and-create cycle of a configuration change, and the fragment's
		// this-month mode must survive it.
		screen.recreate();
		View after = shown(screen.get()).getView();
		assertEquals("UPCOMING BIRTHDAYS", ((TextView) after.findViewById(R.id.tv_birthday_header)).getText().toString());
		// getView with a null parent is enough to inspect the first row's wish button.
		assertEquals(View.INVISIBLE, ((ListView) after.findViewById(R.id.listBirthday)).getAdapter().getView(0, null, null)
				.findViewById(R.id.btnWish).getVisibility());
	}
}
