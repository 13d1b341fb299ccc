/*
 * Walks the events gallery from MainActivity's drawer: the event list from GetEvent, an event's
 * GalleryFragment with image and video tabs filled from GetEventGallery, the full-screen image
 * pager and the two video players. The tabs sit in a FragmentTabHost of child fragments, so grid()
 * looks up the grid afresh in whichever fragment holds the tab content. The second test checks
 * that a single touch on the chapter spinner asks the backend for chapters exactly once.
 */
package com.tortetor.flo.menu.eventsgallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortetor.flo.AppTestCase;
import com.tortetor.flo.MainActivity;
import com.tortetor.flo.R;
import com.tortetor.flo.media.VideoPlayerFragmentActivity;
import com.tortetor.flo.media.YouTubePlayerViewActivity;
import com.tortetor.flo.web.WebResource;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Events gallery, an event's image and video tabs, the full-screen view and the players. */
public class EventsGalleryTest extends AppTestCase {

	private static GridView grid(GalleryFragment gallery) {
		// The fragment in realtabcontent changes with the tab, so a grid held from before a tab
		// switch would belong to the other tab.
		return (GridView) gallery.getChildFragmentManager().findFragmentById(R.id.realtabcontent).getView()
				.findViewById(R.id.gridView);
	}

	@Test
	public void eventOpensGalleryImagesAndVideos() {
		signIn(BINA, 1);
		MainActivity main = startMain();
		shadowOf(main.mDrawerList).performItemClick(5);
		ListView list = (ListView) shown(main).getView().findViewById(R.id.listBirthday);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("0", lastSent("GetEvent").get("date"));
		// All six seed events, latest first.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Health Talk", ((GalleryEventListPojo) list.getAdapter().getItem(0)).getEventName());
		assertEquals("Founders Day", ((GalleryEventListPojo) list.getAdapter().getItem(5)).getEventName());
		// The event is found by its id, not by a fixed row; row stays -1 if no event has id 1.
		int row = -1;
		for (int i = 0; i < 6; i++)
			if (((GalleryEventListPojo) list.getAdapter().getItem(i)).getId() == 1)
				row = i;
		list.performItemClick(null, row, row);

		// The gallery of event 1 opens on its images tab.
		GalleryFragment gallery = (GalleryFragment) shown(main);
		waitFor(() -> grid(gallery).getAdapter() != null);
		assertEquals("1", lastSent("GetEventGallery").get("id"));
		assertEquals("i", lastSent("GetEventGallery").get("type"));
		GridView images = grid(gallery);
		assertEquals(2, images.getAdapter().getCount());
		// The grid holds thumbnail names, while the full-screen intent carries the photo names in
		// the same order.
		assertEquals("e1_thumb2.jpg", images.getAdapter().getItem(1));
		images.performItemClick(null, 1, 1);
		Intent full = nextStarted(main, FullScreenViewActivity.class);
		assertArrayEquals(new String[] { "e1_photo1.jpg", "e1_photo2.jpg" }, full.getStringArrayExtra("images"));
		FullScreenViewActivity viewer = Robolectric.buildActivity(FullScreenViewActivity.class, full).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		// Tapping position 1 opens the pager on that image, so it starts at item 1 of 2.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());

		// Videos tab: a hosted file and a YouTube id.
		((FragmentTabHost) gallery.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag("videos");
		// The images adapter alone would already satisfy the first test, so the wait also requires
		// the latest GetEventGallery call to be the video request.
		waitFor(() -> grid(gallery).getAdapter() != null && "v".equals(lastSent("GetEventGallery").get("type")));
		assertEquals("1", lastSent("GetEventGallery").get("id"));
		GridView videos = grid(gallery);
		assertEquals(2, videos.getAdapter().getCount());
		videos.performItemClick(null, 0, 0);
		Intent video = nextStarted(main, VideoPlayerFragmentActivity.class);
		// A hosted file's url is the gallery path plus the file name, and the player reports that
		// same url through getVideoURL.
		assertEquals(WebResource.gallery_path + "clip.mp4", video.getStringExtra("url"));
		assertTrue(video.getStringExtra("url").endsWith("/EventGallery/clip.mp4"));
		assertEquals(video.getStringExtra("url"), Robolectric.buildActivity(VideoPlayerFragmentActivity.class, video)
				.setup().get().getVideoURL());
		videos.performItemClick(null, 1, 1);
		Intent youTube = nextStarted(main, YouTubePlayerViewActivity.class);
		// The second video is a YouTube id, which reaches the player unchanged.
		assertEquals("yt0000001aa", youTube.getStringExtra(YouTubePlayerViewActivity.YOUTUBE_ID));
		YouTubePlayerViewActivity player = Robolectric.buildActivity(YouTubePlayerViewActivity.class, youTube)
				.setup().get();
		// In this test setup youtube_view is a TextView that shows the id it was given.
		assertEquals("yt0000001aa", ((TextView) player.findViewById(R.id.youtube_view)).getText().toString());
	}

	@Test
	public void oneTouchLoadsTheChaptersOnce() {
		signIn(BINA, 1);
		MainActivity main = startMain();
		shadowOf(main.mDrawerList).performItemClick(5);
		Spinner spinner = (Spinner) shown(main).getView().findViewById(R.id.spinnerChapter);
		// Calls are counted before the tap, so chapter requests made earlier do not count.
		int asked = backend.received("GetChapters").size();
		tap(spinner);
		// Once the spinner has loaded its entries, the count must show just one new GetChapters
		// call for the single touch.
		waitFor(() -> spinner.getAdapter().getCount() == 3);
		assertEquals(asked + 1, backend.received("GetChapters").size());
	}
}
