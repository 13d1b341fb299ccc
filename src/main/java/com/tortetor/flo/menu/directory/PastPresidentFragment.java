/*
 * Shows a list of directory entries fetched from the web service, newest date first. Once the
 * activity exists, onActivityCreated starts one GET request through RestClientRequest. The
 * restClient callback parses the JSON array into Directory objects and passes them to setdata,
 * which sorts and binds them. If the same instance is shown again after its task has finished, the
 * stored list is rebound without a new request. onDetach hides the host activity's progress layout
 * and shows its frame container again.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastPresidentFragment extends ListFragment {
	private RestClientRequest mAuthTask;
	private ArrayList<Directory> list;
	private String[] nameArr, dateArr;
	private DirectoryAdapter adapter;
	private LinearLayout progressLayout;
	private FrameLayout layoutContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Padding values passed to setPadding are raw pixels, not density-scaled.
		getListView().setFastScrollEnabled(true);
		getListView().setPadding(16, 16, 16, 16);
		// While a request is still running, nothing is done here; its callback will bind the list
		// when it arrives.
		if (mAuthTask != null) {
			if (mAuthTask.getStatus() == AsyncTask.Status.FINISHED && list != null) {
				setdata(list);
				return;
			}
		} else {
			// Only one task is created per fragment instance, because later calls take the
			// non-null branch above.
			if (Utility.isNetworkAvailable(getActivity())) {
				mAuthTask = new RestClientRequest(restClient, 0, false);
				mAuthTask.AddParam("type", "p_p");
				mAuthTask.AddParam("zone", "0");
				mAuthTask.setRequestMethod(RequestMethod.GET);
				mAuthTask.execute(WebResource.urls + "/" + WebResource.getDirectory);
			} else {
				Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
			}
		}
	}
	private void setdata(List<Directory> members) {
        DateComparator comp = new DateComparator();
        // Sorts the caller's list in place, so the list field ends up in the same order as the
        // adapter.
        Collections.sort(members, comp);
          adapter = new DirectoryAdapter(getActivity(),members);
          setListAdapter(adapter);

	}

	@Override
	public void onDetach() {
		// A NullPointerException from a lookup that finds no activity or view is caught and
		// logged, so detaching never fails here.
		try {
			super.onDetach();
			progressLayout = (LinearLayout)getActivity().findViewById(R.id.progress_layout);
			layoutContainer = (FrameLayout)getActivity().findViewById(R.id.frame_container);
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Directory list order by date, latest first.
	 */
	class DateComparator implements Comparator<Directory> {
		private Directory members;
		@Override
		public int compare(Directory mem1, Directory mem2) {
			// The arguments are swapped relative to mem1.compareTo(mem2), which reverses natural
			// order and puts the latest date first.
			return mem2.getDate().compareTo(mem1.getDate());
		}
	}

	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {
		@Override
		public void asyncResponse(String response, int responseCode, int webServiceId) {
			// Any status other than 200 is ignored, and the list stays as it was.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				Log.v("db2bi", " all members ===" + response);
				try {
					JSONArray jsonArray = new JSONArray(response);
					// A fresh list replaces the old one for each successful response.
					list = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						// Every key must be present; a missing key throws JSONException, which is
						// logged, and setdata is not reached.
						Directory dir = new Directory(jsonObject.getInt("Id"), jsonObject.getString("MemberName"),
								jsonObject.getString("Position"), jsonObject.getString("Member_Type"),
								jsonObject.getString("Year"), jsonObject.getString("DirectoryImage"));
						list.add(dir);
					}
					setdata(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
