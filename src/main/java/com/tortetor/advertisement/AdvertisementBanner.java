/*
 * Cycles banner images from a shared JSON list through an ImageView, and opens the advertise URL
 * in a browser when the image is tapped. While the static array is null, the loop thread starts
 * ChangeBannerService to fill it. Once the array is filled, the loop posts one image load on each
 * pass.
 */
package com.tortetor.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.tortetor.cache.ImageLoader;
import com.tortetor.flo.R;
import com.tortetor.flo.web.WebResource;

import org.json.JSONArray;
import org.json.JSONException;

public class AdvertisementBanner {

	public static volatile JSONArray array;

	public static void startAdvertisementBanner(final Activity act,
			final ImageView img) {

		if (img != null) {
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(act.getString(R.string.advertise_url)));
					act.startActivity(browserIntent);
				}
			});
		}
		// Bound to the calling thread's looper, so the posted image loads run on that thread and
		// not on the loop thread.
		final Handler h = new Handler();
		// Rotates the banner image every 5 seconds, fetching the list first if needed, until the
		// activity finishes or is recreated
		final Thread thread = new Thread(new Runnable() {

			ImageLoader imgLoader = new ImageLoader(act);
			int i = 0;

			@Override
			public void run() {
				while (!act.isFinishing() && !act.isChangingConfigurations()) {
					try {
						if (array == null) {
							Intent intent = new Intent(act,
									ChangeBannerService.class);
							act.startService(intent);
						} else {
							// taken now: the post runs after i has moved on
							final int shown = i;
							h.post(new Runnable() {
								@Override
								public void run() {
									try {
										if (img != null)
											imgLoader
													.DisplayImage(
															WebResource.gallery_path
																	+ array.getJSONObject(
																			shown)
																			.getString(
																					"Image"),
															img,
															R.drawable.empty_img);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							// Wraps the index: with 3 entries it goes 0, 1, 2, 0; with no entries
							// it stays 0, and the load then throws a JSONException that is
							// printed.
							if (i < array.length() - 1)
								i++;
							else
								i = 0;
						}
						// An interrupt only ends this sleep early; the loop itself stops only when
						// the activity finishes or changes configuration.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

}
