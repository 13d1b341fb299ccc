/*
 * Checks the Directory screen's three tabs and the zone screen it opens. Each list is filled from
 * the backend's GetDirectory call, sent with a type code and, for a zone, its number. Each list is
 * awaited through its adapter, and lastSent then shows which request filled it. The test ends by
 * handing the settings results along by hand: settings returns logout to the zone screen, which
 * finishes and passes its result to MainActivity, which starts LoginActivity and finishes too.
 */
package com.tortetor.flo.menu.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.tortetor.flo.AppTestCase;
import com.tortetor.flo.LoginActivity;
import com.tortetor.flo.MainActivity;
import com.tortetor.flo.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Office bearers, past presidents (latest first) and a zone's governing body;
 * a logout from the zone's settings reaches MainActivity.
 */
public class DirectoryTest extends AppTestCase {

	@Test
	public void bearersPresidentsAndZoneBody() {
		signIn(BINA, 1);
		MainActivity main = startMain();
		shadowOf(main.mDrawerList).performItemClick(7);

		ListView bearers = (ListView) tab(main, "office_bearers").findViewById(android.R.id.list);
		// The list has no adapter until the reply has been bound, so waiting for one marks the
		// load as done.
		waitFor(() -> bearers.getAdapter() != null);
		assertEquals("o_b", lastSent("GetDirectory").get("type"));
		assertEquals(Arrays.asList("Asha Rao", "Bina Shah"), rows(bearers, Directory::getName));

		ListView presidents = (ListView) tab(main, "past_presidents").findViewById(android.R.id.list);
		waitFor(() -> presidents.getAdapter() != null);
		assertEquals("p_p", lastSent("GetDirectory").get("type"));
		// This order is latest first, not alphabetical.
		assertEquals(Arrays.asList("Rekha Das", "Nita Kulkarni", "Meera Joshi"), rows(presidents, Directory::getName));

		// East zone (1): its body sorted by name.
		tab(main, "governing_body").findViewById(R.id.btn_east_zone).performClick();
		Intent intent = nextStarted(main, ZoneGoverningBodyActivity.class);
		// The east zone button passes zone 1 as the intent extra, and the zone screen sends it on
		// as the zone field.
		assertEquals(1, intent.getIntExtra("zone", 0));
		ZoneGoverningBodyActivity zone = Robolectric.buildActivity(ZoneGoverningBodyActivity.class, intent).setup()
				.get();
		ListView body = (ListView) zone.findViewById(R.id.listViewGoverningBody);
		waitFor(() -> body.getAdapter() != null);
		assertEquals("g_b", lastSent("GetDirectory").get("type"));
		assertEquals("1", lastSent("GetDirectory").get("zone"));
		// Within a zone the body is sorted by name, whatever order the backend returns.
		assertEquals(Arrays.asList("Anita Bose", "Devika Iyer"), rows(body, Directory::getName));

		shadowOf(zone).clickMenuItem(R.id.action_settings);
		IntentForResult settings = shadowOf(zone).getNextStartedActivityForResult();
		// Robolectric does not deliver results between activities, so each result is handed over
		// with receiveResult; the zone screen must finish on a logout extra of Yes.
		shadowOf(zone).receiveResult(settings.intent, 2, new Intent().putExtra("logout", "Yes"));
		assertTrue(zone.isFinishing());
		// MainActivity gets the zone screen's own result code and intent, as it would on a real
		// return.
		shadowOf(main).receiveResult(intent, shadowOf(zone).getResultCode(), shadowOf(zone).getResultIntent());
		nextStarted(main, LoginActivity.class);
		assertTrue(main.isFinishing());
	}
}
