/*
 * Pages through gallery images full-screen. The intent supplies the relative paths and the start
 * index, and an inner pager adapter makes one image view per page and has the shared ImageLoader
 * fill it.
 */
package com.tortetor.flo.menu.eventsgallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortetor.cache.ImageLoader;
import com.tortetor.flo.R;
import com.tortetor.flo.web.WebResource;

/**
 * Shows the gallery's full-size images one at a time, starting at the tapped one; a swipe moves
 * to the next or previous image.
 */
public class FullScreenViewActivity extends Activity {

	private String[] images;
	private ImageLoader imgLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);
		// "images" holds paths relative to gallery_path; "position" is the tapped thumbnail.
		images = getIntent().getStringArrayExtra("images");
		imgLoader = new ImageLoader(this);
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new FullScreenImageAdapter());
		// The adapter is set first so this index refers to its pages; a missing "position" extra
		// gives 0, the first image.
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	private class FullScreenImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, so an identity test is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(FullScreenViewActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imgLoader.DisplayImage(WebResource.gallery_path + images[position], imageView,
					R.drawable.empty_img);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A page the pager drops loses its view; if it comes back, instantiateItem builds a
			// new view and starts a new load.
			container.removeView((View) object);
		}
	}
}
