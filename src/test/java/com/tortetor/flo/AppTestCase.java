package com.tortetor.flo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.tortetor.backend.BackendServer;
import com.tortetor.flo.db.DBHelper;
import com.tortetor.flo.utils.Utility;

import java.util.function.BooleanSupplier;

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
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fragment MainActivity shows in frame_container. */
	protected static Fragment shown(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** The next activity the given one started, checked against the expected class. */
	protected static Intent nextStarted(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}
}
