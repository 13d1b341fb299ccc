/*
 * Lists the office bearers from the directory service in a ListFragment. onActivityCreated starts
 * a GET with type o_b and zone 0 unless a request already exists. restClient parses the JSON array
 * into Directory entries, and setdata wraps them in a DirectoryAdapter. onDetach restores the
 * activity's progress and content containers.
 */
package com.tortetor.flo.menu.directory;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortetor.flo.R;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficeBearerFragment extends ListFragment {
	private DirectoryAdapter adapter;
	private ArrayList<Directory> list;
	private FrameLayout layoutContainer;
	private LinearLayout progressLayout;
	/**
	 * Set once the request starts, so a later onActivityCreated on the same instance reuses list
	 * instead of fetching again.
	 */
	private RestClientRequest mAuthTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getListView is usable here because the default ListFragment view was already created in
		// onCreateView. The padding values are in pixels.
		getListView().setFastScrollEnabled(true);
		getListView().setPadding(16, 16, 16, 16);
		if (mAuthTask != null) {
			// A finished task with a parsed list is shown again; a task still running calls
			// setdata itself when it completes.
			if (mAuthTask.getStatus() == AsyncTask.Status.FINISHED && list != null) {
				setdata(list);

			}
		} else if (Utility.isNetworkAvailable(getActivity())) {

			mAuthTask = new RestClientRequest(restClient, 0, false);
			mAuthTask.AddParam("type", "o_b");
			mAuthTask.AddParam("zone", "0");
			mAuthTask.setRequestMethod(RequestMethod.GET);
			mAuthTask.execute(WebResource.urls + "/"
					+ WebResource.getDirectory);

		} else {
			Toast.makeText(getActivity(),
					getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}

	}

	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {

		@Override
		public void asyncResponse(String response, int responseCode,
				int webServiceId) {

			// Non-200 responses are dropped without a message, which leaves the list empty.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				Log.v("db2bi", " all members ===" + response);
				try {

					JSONArray objectArr = new JSONArray(response);

					list = new ArrayList<Directory>();
					// getInt and getString throw on a missing key, so one incomplete entry sends
					// control to the catch, and setdata is not called for this response.
					for (int i = 0; i < objectArr.length(); i++) {
						JSONObject jsonObject = objectArr.getJSONObject(i);
						Directory dir = new Directory(jsonObject.getInt("Id"),
								jsonObject.getString("MemberName"),
								jsonObject.getString("Position"),
								jsonObject.getString("Member_Type"), null,
								jsonObject.getString("DirectoryImage"));
						list.add(dir);

					}
					setdata(list);
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}
	};

	/**
	 * Each call builds a new adapter, so filter state on an earlier adapter does not carry over.
	 */
	private void setdata(List<Directory> members) {
		adapter = new DirectoryAdapter(getActivity(), members);

		setListAdapter(adapter);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// If the activity is gone or lacks these views, the lookup throws, and the exception is
		// only logged.
		try {
			progressLayout = (LinearLayout) getActivity().findViewById(
					R.id.progress_layout);
			layoutContainer = (FrameLayout) getActivity().findViewById(
					R.id.frame_container);
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

}
