/*
 * Drives the banner feature end to end against the local backend. The first test signs a user in,
 * starts the main screen, runs the banner service by hand, then checks the fetched list, the image
 * swap and the tap target. The second test counts live threads running code of
 * AdvertisementBanner's nested classes, to show the banner loop stops once its activity is
 * destroyed. The static banner list is reset before and after each test, because a value left
 * behind would satisfy the next test's waits at once.
 */
package com.tortetor.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.tortetor.flo.AppTestCase;
import com.tortetor.flo.MainActivity;
import com.tortetor.flo.R;
import com.tortetor.flo.web.WebResource;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The banners come through ChangeBannerService, take turns every 5 s, and a tap opens advertise_url. */
public class AdvertisementBannerTest extends AppTestCase {

	@Before
	@After
	public void noBanners() {
		AdvertisementBanner.array = null; // static: outlives a test
	}

	/**
	 * Searches every service start the application recorded and returns the first one aimed at
	 * ChangeBannerService, or null while none has started.
	 */
	private static Intent bannerServiceStarted(MainActivity main) {
		for (Intent intent : shadowOf(main.getApplication()).getAllStartedServices())
			if (ChangeBannerService.class.getName().equals(intent.getComponent().getClassName()))
				return intent;
		return null;
	}

	private static Bitmap banner(int i) throws Exception {
		// Downloads the same file the app shows for banner i, so the comparison is pixel by pixel
		// rather than by url.
		String url = WebResource.gallery_path + AdvertisementBanner.array.getJSONObject(i).getString("Image");
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	private static boolean shows(ImageView view, Bitmap image) {
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(image);
	}

	@Test
	public void bannersAreFetchedThenShownInTurnAndATapOpensTheAdvertisePage() throws Exception {
		signIn(ASHA, 1);
		// The count is taken before start, so the later check proves exactly one new request,
		// whatever earlier tests sent.
		int asked = backend.received("GetAdvertisementBanner").size();
		MainActivity main = startMain();
		// the banner thread starts the service; run it as the system would
		waitFor(() -> bannerServiceStarted(main) != null);
		// The service is built from the very intent the app sent, so any extras it carries reach
		// the service.
		Robolectric.buildService(ChangeBannerService.class, bannerServiceStarted(main)).create().startCommand(0, 1);
		waitFor(() -> AdvertisementBanner.array != null);
		assertEquals(asked + 1, backend.received("GetAdvertisementBanner").size());
		assertEquals(3, AdvertisementBanner.array.length());

		ImageView view = (ImageView) main.findViewById(R.id.imgAdvertizeBanner);
		Bitmap first = banner(0), second = banner(1);
		// The two images must differ, or seeing the second could not prove the swap happened.
		assertFalse(first.sameAs(second));
		waitFor(() -> shows(view, first));
		waitFor(() -> shows(view, second)); // 5 s later

		view.performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(main.getString(R.string.advertise_url), page.getDataString());
	}

	private static long bannerThreads() {
		// Inner and anonymous classes of AdvertisementBanner have names that start with its name
		// plus "$", so any such frame marks a banner thread.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(AdvertisementBanner.class.getName() + "$"))).count();
	}

	@Test
	public void theBannerThreadEndsWhenItsActivityFinishes() {
		signIn(ASHA, 1);
		long before = bannerThreads();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> bannerThreads() > before);
		main.get().finish();
		main.pause().stop().destroy();
		waitFor(() -> bannerThreads() <= before); // at its next turn, 5 s on
	}
}
