/*
 * Tests EventFragmentV2, drawer position 4 for a member, and the month grid of EventsFragment. The
 * list is stepped day by day with the next and previous buttons, switched to this month (date m)
 * and to all upcoming (an empty date), and filtered by a chapter. The chapter list is fetched on
 * the first touch of the spinner. Each step is checked against the GetEvent query the fake backend
 * records and the header text. Failed requests must leave the screen usable. The grid test checks
 * which day cells get the event colour and that a day's cell lists its events in a dialog.
 */
package com.tortetor.flo.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortetor.flo.AppTestCase;
import com.tortetor.flo.MainActivity;
import com.tortetor.flo.R;
import com.tortetor.flo.menu.eventsgallery.GalleryEventListPojo;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The events screen (EventFragmentV2) and the month grid (EventsFragment). */
public class EventsTest extends AppTestCase {

	/**
	 * Builds the unpadded month/day/year form that event requests carry.
	 */
	private static String date(Calendar c) {
		return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR);
	}

	@Test
	public void dayStepsMonthAllChapterFilterAndDescription() {
		signIn(BINA, 1);
		MainActivity main = startMain();
		shadowOf(main.mDrawerList).performItemClick(4);
		View v = shown(main).getView();
		// The events screen reuses the birthday layout's header and list ids.
		TextView header = (TextView) v.findViewById(R.id.tv_birthday_header);
		ListView list = (ListView) v.findViewById(R.id.listBirthday);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("TODAY'S EVENTS", header.getText().toString());
		Calendar day = Calendar.getInstance();
		// The first request asks for today's date.
		assertEquals(date(day), lastSent("GetEvent").get("date"));
		assertTrue(rows(list, GalleryEventListPojo::getEventName).contains("Morning Networking") && rows(list, GalleryEventListPojo::getEventName).contains("Craft Workshop"));
		// An event on another day is not in today's list.
		assertFalse(rows(list, GalleryEventListPojo::getEventName).contains("Annual Gala"));

		// A row shows its description.
		int row = rows(list, GalleryEventListPojo::getEventName).indexOf("Craft Workshop");
		// Clicking a row opens a dialog that holds only that event's description.
		list.performItemClick(null, row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hands-on weaving session.", shadowOf(dialog).getMessage().toString());
		dialog.dismiss();

		// Next day, then back two days.
		v.findViewById(R.id.btn_next).performClick();
		day.add(Calendar.DATE, 1);
		// A day other than today gets a day-month-year header with these short names. September is
		// written Sept, unlike the other three-letter names.
		String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };
		String expected = day.get(Calendar.DAY_OF_MONTH) + "-" + months[day.get(Calendar.MONTH)] + "-" + day.get(Calendar.YEAR);
		waitFor(() -> header.getText().toString().equals(expected));
		assertEquals(date(day), lastSent("GetEvent").get("date"));
		v.findViewById(R.id.btn_prev).performClick();
		// Stepping back onto today restores the TODAY'S EVENTS header in place of a dated one.
		waitFor(() -> header.getText().toString().equals("TODAY'S EVENTS"));
		v.findViewById(R.id.btn_prev).performClick();
		// The second step back lands on yesterday, so day moves back by two from tomorrow.
		day.add(Calendar.DATE, -2);
		waitFor(() -> lastSent("GetEvent").get("date").equals(date(day)) && !header.getText().toString().startsWith("TODAY"));

		// This month, then all upcoming (latest first).
		v.findViewById(R.id.btn_this_month).performClick();
		waitFor(() -> header.getText().toString().equals("UPCOMING EVENTS"));
		// This month is requested with the date m, not a real date.
		assertEquals("m", lastSent("GetEvent").get("date"));
		assertTrue(rows(list, GalleryEventListPojo::getEventName).contains("Book Club") && rows(list, GalleryEventListPojo::getEventName).contains("Morning Networking"));
		assertFalse(rows(list, GalleryEventListPojo::getEventName).contains("Health Talk"));
		assertFalse(rows(list, GalleryEventListPojo::getEventName).contains("Founders Day")); // yesterday
		v.findViewById(R.id.btn_all_time).performClick();
		waitFor(() -> header.getText().toString().equals("ALL UPCOMING EVENTS"));
		// All upcoming sends an empty date.
		assertEquals("", lastSent("GetEvent").get("date"));
		assertEquals(5, list.getAdapter().getCount());
		// The list shows the latest event first, so Health Talk, which falls outside this month,
		// heads it.
		assertEquals("Health Talk", rows(list, GalleryEventListPojo::getEventName).get(0));

		// The first touch on the chapter spinner loads the chapters; a chapter filters the list.
		Spinner spinner = (Spinner) v.findViewById(R.id.spinnerChapter);
		int asked = backend.received("GetChapters").size();
		// tap is a touch, not a click, and the chapter list loads on that first touch.
		tap(spinner);
		// Three entries once the chapters have loaded. Position 1 holds the chapter used below.
		waitFor(() -> spinner.getAdapter().getCount() == 3);
		assertEquals(asked + 1, backend.received("GetChapters").size()); // one fetch for the whole tap
		assertEquals("Lakeside Chapter", spinner.getAdapter().getItem(1));
		spinner.setSelection(1);
		// Picking a chapter filters the all-upcoming list already shown and leaves its header
		// unchanged.
		waitFor(() -> rows(list, GalleryEventListPojo::getEventName).size() == 3);
		assertTrue(rows(list, GalleryEventListPojo::getEventName).containsAll(java.util.Arrays.asList("Health Talk", "Book Club", "Morning Networking")));
		assertEquals("ALL UPCOMING EVENTS", header.getText().toString());
	}

	@Test
	public void failedRequestsThenChapterAndNextDay() {
		signIn(BINA, 1);
		MainActivity main = startMain();
		// The very first GetEvent, sent when the screen opens, fails.
		backend.failNext = "GetEvent";
		shadowOf(main.mDrawerList).performItemClick(4);
		View v = shown(main).getView();
		View progress = main.findViewById(R.id.progress_layout);
		waitFor(() -> backend.failNext == null && progress.getVisibility() == View.GONE);

		// With no event list loaded, the chapters load and one is picked.
		Spinner spinner = (Spinner) v.findViewById(R.id.spinnerChapter);
		// The spinner still loads chapters when no event list has loaded at all.
		tap(spinner);
		waitFor(() -> spinner.getAdapter().getCount() == 3);
		spinner.setSelection(1);
		// Waits for the selection to settle before the next failing request.
		waitFor(() -> spinner.getSelectedItemPosition() == 1);

		// This month fails; next steps from today.
		backend.failNext = "GetEvent";
		v.findViewById(R.id.btn_this_month).performClick();
		waitFor(() -> backend.failNext == null && progress.getVisibility() == View.GONE);
		assertEquals("m", lastSent("GetEvent").get("date"));
		// Next steps from today, because the failed month request did not move the day, so
		// tomorrow is the day asked for.
		v.findViewById(R.id.btn_next).performClick();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		waitFor(() -> date(day).equals(lastSent("GetEvent").get("date")) && progress.getVisibility() == View.GONE);
	}

	@Test
	public void monthGridMarksEventDaysAndListsTheDaysEvents() {
		Locale.setDefault(Locale.FRANCE); // the server's English month names still mark the days
		signIn(BINA, 1);
		MainActivity main = startMain();
		// EventsFragment is put straight into the frame container with a transaction of its own.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new EventsFragment())
				.commit();
		View v = shown(main).getView();
		GridView grid = (GridView) v.findViewById(R.id.calendar);
		waitFor(() -> grid.getAdapter() != null);
		Calendar today = Calendar.getInstance();
		java.util.Map<String, String> sent = lastSent("GetEvent");
		// The grid asks for a month (1-based) and a year, not a day.
		assertEquals(String.valueOf(today.get(Calendar.MONTH) + 1), sent.get("month"));
		assertEquals(String.valueOf(today.get(Calendar.YEAR)), sent.get("year"));

		// Seed events 1 and 2 today, 3 later this month (m3), 4 (+10) and 6 (-1) when they fall in it.
		java.util.Set<Integer> expected = new java.util.TreeSet<Integer>();
		expected.add(today.get(Calendar.DAY_OF_MONTH));
		// Event 3 is three days ahead, clamped to the month's last day. If today is day 29 of a
		// 30-day month, min(32, 30) gives day 30.
		expected.add(Math.min(today.get(Calendar.DAY_OF_MONTH) + 3, today.getActualMaximum(Calendar.DAY_OF_MONTH)));
		for (int shift : new int[] { 10, -1 }) {
			Calendar c = (Calendar) today.clone();
			c.add(Calendar.DATE, shift);
			// A shifted day that leaves the current month is not on this grid, so it is expected
			// only while still in the month. For example, day 25 plus 10 falls into the next month
			// and is skipped.
			if (c.get(Calendar.MONTH) == today.get(Calendar.MONTH))
				expected.add(c.get(Calendar.DAY_OF_MONTH));
		}
		ListAdapter a = grid.getAdapter();
		java.util.Set<Integer> marked = new java.util.TreeSet<Integer>();
		int eventColor = main.getResources().getColor(R.color.calendar_event_day);
		int todayPos = -1;
		for (int i = 0; i < a.getCount(); i++) {
			Button cell = (Button) a.getView(i, null, grid).findViewById(R.id.calendar_day_gridcell);
			// getItem gives each cell's day number, and blank cells come before day 1.
			int d = (Integer) a.getItem(i);
			if (d == today.get(Calendar.DAY_OF_MONTH))
				todayPos = i;
			// A cell counts as marked when it is visible and its ColorDrawable background has the
			// event colour. The cast requires every visible cell's background to be a
			// ColorDrawable.
			if (cell.getVisibility() == View.VISIBLE && ((ColorDrawable) cell.getBackground()).getColor() == eventColor)
				marked.add(Integer.valueOf(cell.getText().toString()));
		}
		assertEquals(expected, marked);
		// Blank cells up to the weekday of the 1st (Sunday first), then one cell a day.
		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// The number of blank cells is the weekday of the 1st minus SUNDAY. A month starting on a
		// Wednesday (4) has three blanks, so item 3 is day 1.
		assertEquals(1, a.getItem(first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		// The last cell is the month's last day, so the grid has no trailing blanks.
		assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), a.getItem(a.getCount() - 1));
		Button cell = (Button) a.getView(todayPos, null, grid).findViewById(R.id.calendar_day_gridcell);
		assertEquals(eventColor, ((ColorDrawable) cell.getBackground()).getColor());
		// Clicking today's cell shows one dialog listing all of that day's events along with their
		// descriptions.
		cell.performClick();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.contains("Morning Networking") && message.contains("Craft Workshop")
				&& message.contains("Breakfast and introductions."));
	}
}
