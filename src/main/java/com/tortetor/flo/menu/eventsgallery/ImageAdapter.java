/*
 * Feeds a grid with square thumbnails. Each cell is one ImageView sized from gallery_thumb_size,
 * and the shared ImageLoader fills it from the gallery path plus that cell's url.
 */
package com.tortetor.flo.menu.eventsgallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tortetor.cache.ImageLoader;
import com.tortetor.flo.R;
import com.tortetor.flo.web.WebResource;

/**
 * Grid adapter of gallery thumbnails; each url is a path relative to WebResource.gallery_path.
 */
public class ImageAdapter extends BaseAdapter {

	private Context ctx;
	private String[] urls;
	/** true: each thumbnail is cropped to fill its square cell; false: fitted whole inside it. */
	private boolean cropToCell;
	private ImageLoader imgLoader;

	public ImageAdapter(Context context, String[] urls, boolean cropToCell) {
		this.ctx = context;
		this.urls = urls;
		this.cropToCell = cropToCell;
		imgLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Size and scale type are set only on a new view. A recycled convertView already has them,
		// because every view this adapter returns is made here.
		if (convertView == null) {
			int size = ctx.getResources().getDimensionPixelSize(R.dimen.gallery_thumb_size);
			imageView = new ImageView(ctx);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(cropToCell ? ImageView.ScaleType.CENTER_CROP
					: ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		// This runs for new and recycled views alike, so a reused cell is pointed at the url of
		// its new position.
		imgLoader.DisplayImage(WebResource.gallery_path + urls[position], imageView,
				R.drawable.empty_img);
		return imageView;
	}
}
