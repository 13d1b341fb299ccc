/*
 * Shows remote images in ImageViews without blocking the main thread. DisplayImage records the url
 * a view last asked for and serves a cached bitmap at once; otherwise it sets the placeholder and
 * queues a PhotoLoader on one of the three pool threads. The PhotoLoader calls fetch, caches any
 * bitmap it gets and posts back to the main thread, where the view's recorded url decides whether
 * the bitmap is still wanted. The pool and the cache are static, so every ImageLoader shares them,
 * while each instance keeps its own view-to-url map.
 */
package com.tortetor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from urls into ImageViews. The placeholder shows at once, the image is fetched on a
 * worker thread and set on the main thread if the view still asks for the same url. Fetched
 * bitmaps stay in one memory cache for the process; a failed fetch leaves the placeholder.
 */
public class ImageLoader {

	// shared by all loaders; daemon threads so an idle pool never keeps the process alive
	private static final ExecutorService executor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageLoader");
					t.setDaemon(true);
					return t;
				}
			});

	// shared by all loaders too, so an image one screen fetched shows at once on the next; an
	// eighth of the heap, counted in kilobytes
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// The cache's budget is in kilobytes, so each bitmap is weighed in kilobytes too. A
			// 100x100 ARGB_8888 bitmap of 40000 bytes counts 39, and one under 1 KB still counts
			// 1, so tiny images cannot pile up without using the budget.
			return Math.max(bitmap.getByteCount() / 1024, 1);
		}
	};
	// last url asked for each view
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView, int placeholderResId) {
		// Recorded before anything else, so a load still running for this view's previous url
		// finds a different url when it finishes and leaves the view alone.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(placeholderResId);
		executor.execute(new PhotoLoader(url, imageView));
	}

	private Bitmap fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Only a 200 answer is decoded. A non-200 answer, an IOException (a malformed url
			// included) or bytes decodeStream cannot read all end in null, and the placeholder
			// stays.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			Log.v("ImageLoader", "fetch failed " + url + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private class PhotoLoader implements Runnable {
		private final String url;
		private final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			final Bitmap bitmap = fetch(url);
			if (bitmap == null)
				return;
			// Cached even if the view has moved on, so the next request for this url is served
			// without a fetch.
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// the view may have been recycled for another url meanwhile
					if (url.equals(imageViews.get(imageView)))
						imageView.setImageBitmap(bitmap);
				}
			});
		}
	}
}
