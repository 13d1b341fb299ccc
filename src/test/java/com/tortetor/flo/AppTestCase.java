/*
 * Sets up the shared test environment. A backend server object is started once when the class
 * loads, its port is published as a system property, and a fresh database singleton is made before
 * each test. The helpers drain Robolectric's main looper while app requests finish on their own
 * threads, so tests wait on a condition rather than a fixed number of steps. Request helpers read
 * what the backend recorded, so a test can check the query parameters the app sent.
 */
package com.tortetor.flo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.tortetor.backend.BackendServer;
import com.tortetor.flo.db.DBHelper;
import com.tortetor.flo.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: one in-process backend stand-in per test JVM (started before
 * WebResource is first loaded, which reads its address from flo.server), and helpers to wait for
 * the app's requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final BackendServer backend = BackendServer.start(0, "stubs/backend/seed.txt");

	static {
		// Static initializers run in the order written, so backend is already assigned and its
		// port known when this line runs.
		System.setProperty("flo.server", "http://127.0.0.1:" + backend.port() + "/");
	}

	/** Seeded members: 1 member (birthday today), 2 member, 3 guest. */
	protected static final int ASHA = 1, BINA = 2, CHITRA = 3;

	@Before
	public void resetSingletons() {
		// The app's singletons outlive a test; each test gets a fresh database.
		ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void signIn(int userId, int memberType) {
		Utility.storeUserTableId(context(), userId, memberType);
	}

	protected static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, while requests run on their threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// Fails the test after 10 s. Otherwise it polls every 10 ms, and each poll first drains
		// the main looper so posted callbacks get the chance to change the condition.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more drain after success runs anything that was posted along with the change the
		// test waited for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap on a view (down, move, up), then a moment for the requests it started to end. */
	protected static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
		long settled = System.currentTimeMillis() + 300;
		// A fixed 300 ms of looper drains lets requests started by the tap finish and post their
		// results.
		waitFor(() -> System.currentTimeMillis() > settled);
	}

	/** The fragment MainActivity shows in frame_container. */
	protected static Fragment shown(MainActivity main) {
		// Draining first lets a pending fragment transaction commit before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** The next activity the given one started, checked against the expected class. */
	protected static Intent nextStarted(Activity activity, Class<?> expected) {
		// Takes the next recorded start off the queue, so a second call looks at the start after
		// it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}

	/** The text of the TextView with that id inside v. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Switches the tab host fragment shown in main to a tab and returns that tab's view. */
	protected static View tab(MainActivity main, String tag) {
		View host = shown(main).getView();
		((FragmentTabHost) host.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		// The tab's fragment is found by the same tag as its tab, in the tab host fragment's child
		// manager.
		return shown(main).getChildFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Each row's text, read from its item (none while the list has no adapter). */
	@SuppressWarnings("unchecked")
	protected static <T> List<String> rows(ListView list, Function<T, String> text) {
		List<String> rows = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// The unchecked cast relies on the caller: a T that does not match the adapter's items
		// fails inside text.apply with a ClassCastException.
		for (int i = 0; a != null && i < a.getCount(); i++)
			rows.add(text.apply((T) a.getItem(i)));
		return rows;
	}

	/** The query params of the last request of this method the app sent. */
	protected static Map<String, String> lastSent(String method) {
		List<Map<String, String>> sent = backend.received(method);
		// With no request of that method recorded, this is get(-1), which throws.
		return sent.get(sent.size() - 1);
	}

	/** Hands a pushed message to the app's service as GCM's client would. */
	protected static void push(String json) {
		Intent intent = new Intent(GCMRegistrar.INTENT_RECEIVE).putExtra("message", json);
		// onHandleIntent is called directly on the test thread, so the message is fully handled by
		// the time push returns.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}
}
