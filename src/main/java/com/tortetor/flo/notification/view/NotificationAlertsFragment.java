/*
 * Reads every stored push message from the local database once, when the view is built, and shows
 * them in a list. A text view takes the list's place when there are none. Messages stored while
 * the screen is open appear only when the view is built again.
 */
package com.tortetor.flo.notification.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortetor.flo.R;
import com.tortetor.flo.db.DBHelper;
import com.tortetor.flo.utils.Utility;

/**
 * Lists the stored push messages, newest first.
 */
public class NotificationAlertsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_notification_alerts, container, false);
		ListView listNotification = (ListView) v.findViewById(R.id.listNotification);
		listNotification.setEmptyView(v.findViewById(R.id.tvNoNotification));
		listNotification.setAdapter(new NotificationAlertsAdapter(getActivity(),
				DBHelper.getInstance(getActivity()).open().getMessages()));
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title goes on the host's action bar, so it is set here, after the host activity has
		// been created.
		Utility.setTitle(getActivity(), getString(R.string.notification_alerts));
	}
}
