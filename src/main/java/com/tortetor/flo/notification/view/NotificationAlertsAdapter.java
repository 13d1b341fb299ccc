/*
 * Binds each NotificationPojo of the given list into a row of custom_notification_list_items,
 * reusing recycled rows through a ViewHolder stored as the row's tag. The list passed to the
 * constructor is both handed to ArrayAdapter and read directly in getView, so both work from the
 * same entries.
 */
package com.tortetor.flo.notification.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortetor.flo.R;
import com.tortetor.flo.utils.Utility;

import java.util.List;

public class NotificationAlertsAdapter extends ArrayAdapter<NotificationPojo>
{

	private Context ctx;
	private List<NotificationPojo> notificationlist;

	public NotificationAlertsAdapter(Context context, List<NotificationPojo> objects) 
	{
		super(context, 0, objects);
		ctx = context;
		notificationlist = objects;
	}

	/**
	 * Inflates the row and looks up the four text views only when no recycled row is given;
	 * otherwise it takes the holder back from the tag, so the findViewById lookups happen once per
	 * row view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		ViewHolder viewHolder;
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.custom_notification_list_items, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txtNotificationTitle = (TextView) convertView
					.findViewById(R.id.tvNotificationTitle);
			viewHolder.txtNotificationMessage = (TextView) convertView
					.findViewById(R.id.tvNotificationMesssage);
			viewHolder.txtDate = (TextView) convertView
					.findViewById(R.id.tvNotificationDate);
			viewHolder.txtNotificationUser = (TextView) convertView.findViewById(R.id.tvNotificationUser);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txtNotificationTitle.setText(notificationlist.get(position)
				.getNotiTitle());
		viewHolder.txtNotificationMessage.setText(notificationlist.get(position)
				.getNotiMessage());
		viewHolder.txtDate.setText(notificationlist.get(position)
				.getNotiDate());
		
		String user = notificationlist.get(position).getNotiUser();
		
		// The sender line is hidden with INVISIBLE rather than GONE, so it keeps its space and
		// rows keep the same height whether or not a user is set; it is made visible again here
		// because a recycled row may have hidden it.
		if(!Utility.stringIsNull(user))
		{
			viewHolder.txtNotificationUser.setVisibility(View.VISIBLE);
			viewHolder.txtNotificationUser.setText("from: "+ notificationlist.get(position).getNotiUser());
		}
		else
		{
			viewHolder.txtNotificationUser.setVisibility(View.INVISIBLE);
		}
	
		return convertView;
	}

	private class ViewHolder
	{
		private TextView txtNotificationTitle, txtNotificationMessage, txtDate, txtNotificationUser;
	}
}
