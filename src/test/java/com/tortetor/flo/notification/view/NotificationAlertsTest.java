/*
 * Pushes three messages for a signed-in member, one of them twice, then opens the notification
 * screen from the action bar and reads its rows through the list adapter. Example: the pushes
 * Wish, Event, Wish leave only two rows, Event first and Wish second. The repeat is dropped, and
 * the rows run newest first by first arrival.
 */
package com.tortetor.flo.notification.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tortetor.flo.AppTestCase;
import com.tortetor.flo.MainActivity;
import com.tortetor.flo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The action bar's notification item lists the pushed messages, newest first. */
public class NotificationAlertsTest extends AppTestCase {

	@Test
	public void listsPushedMessagesNewestFirstOnce() {
		signIn(ASHA, 1);
		String wish = "{\"Type\":\"Wish\",\"Message\":\"Many happy returns\",\"UserId\":\"Bina\"}";
		push(wish);
		push("{\"Type\":\"Event\",\"Message\":\"Quiz night moved\",\"UserId\":\"\"}");
		push(wish);

		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.action_notification);
		View screen = shown(main).getView();
		ListView list = (ListView) screen.findViewById(R.id.listNotification);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());

		// Built with the default locale, in the same pattern each row's date is expected to show
		// for today.
		String today = new SimpleDateFormat("dd MMM yyyy").format(new Date());
		View event = adapter.getView(0, null, list);
		assertEquals("Event", text(event, R.id.tvNotificationTitle));
		assertEquals("Quiz night moved", text(event, R.id.tvNotificationMesssage));
		assertEquals(today, text(event, R.id.tvNotificationDate));
		// An empty UserId leaves the sender line hidden; the check accepts both GONE and
		// INVISIBLE.
		assertTrue(event.findViewById(R.id.tvNotificationUser).getVisibility() != View.VISIBLE);

		View row = adapter.getView(1, null, list);
		assertEquals("Wish", text(row, R.id.tvNotificationTitle));
		assertEquals("Many happy returns", text(row, R.id.tvNotificationMesssage));
		assertEquals(today, text(row, R.id.tvNotificationDate));
		assertEquals("from: Bina", text(row, R.id.tvNotificationUser));
	}
}
