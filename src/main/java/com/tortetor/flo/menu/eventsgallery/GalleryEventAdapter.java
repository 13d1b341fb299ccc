/*
 * Binds gallery event objects to list rows showing name, date, place, description and a picture.
 * Rows are recycled through a ViewHolder stored in each row's tag, and the picture is loaded
 * through ImageLoader with a placeholder.
 */
package com.tortetor.flo.menu.eventsgallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetor.cache.ImageLoader;
import com.tortetor.flo.R;
import com.tortetor.flo.web.WebResource;

import java.util.List;

/**
 * {@link ArrayAdapter} extension used to display gallery events POJO's.
 */
public class GalleryEventAdapter extends ArrayAdapter<GalleryEventListPojo> {

	private List<GalleryEventListPojo> eventList;
	private Context ctx;
	private ImageLoader imgLoader;

	public GalleryEventAdapter(Context context, List<GalleryEventListPojo> objects) {
		// Passing 0 as the layout id is enough because getView inflates its own row layout and
		// never uses the default one.
		super(context, 0, objects);
		this.ctx = context;
		// The same list reference backs both this adapter and the superclass, so getCount follows
		// its size.
		eventList = objects;
		imgLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		// A row is inflated and its child views are looked up once; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.custom_gallery_events_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtEventsName);
			viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtEventsDate);
            viewHolder.txtEventPlace = (TextView) convertView.findViewById(R.id.txtEventsPlace);
            viewHolder.txtDesciption = (TextView) convertView.findViewById(R.id.txtEventsDescription);
            viewHolder.imgEvents = (ImageView) convertView.findViewById(R.id.imgEventPic);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txtName.setText(eventList.get(position).getEventName());
		viewHolder.txtDate.setText(eventList.get(position).getEventDate());
		viewHolder.txtEventPlace.setText(eventList.get(position).getEventPlace());
		viewHolder.txtDesciption.setText(eventList.get(position).getEventDescription());
		// The full address is gallery_path followed by the event's image value; empty_photo is
		// passed as the fallback picture.
		imgLoader.DisplayImage(WebResource.gallery_path+eventList.get(position).getImage(), viewHolder.imgEvents,R.drawable.empty_photo);

		return convertView;
	}

	/**
	 * Caches the row's child views so each bind skips findViewById.
	 */
	private class ViewHolder {
		private TextView txtName, txtDate,txtEventPlace,txtDesciption;
		private ImageView imgEvents;
	}
}
