/*
 * Shows every discussion post fetched from the web service and opens a discussion screen for the
 * tapped post. onResume starts a GET request through RestClientRequest when no task is held. The
 * restClient callback parses the JSON array into GroupDetails, sorts it newest first with DateSort
 * and binds it to a GroupAdapter through setData. The list stays in groupList, so a later resume
 * with a finished task rebinds it without a new request. Opening a post sets isCommentPosted, and
 * that flag or the POST_NEW preference makes the next onResume drop the old task and fetch again.
 */
package com.tortetor.flo.menu.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.tortetor.flo.R;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllPostFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Request for the post list; null means no fetch has started or a reload is forced, and a
	 * finished task means groupList can be rebound directly.
	 */
	private RestClientRequest mAuthTask;
	/**
	 * Posts from the last successful response, sorted newest first; onItemClick indexes it by list
	 * position, so it must be the same list the adapter shows.
	 */
	private List<GroupDetails> groupList;
	private ListView listViewPosts;
	private ArrayAdapter<GroupDetails> groupAdapter;
	private LinearLayout progressLayout;
	private FrameLayout layoutContainer;
	/**
	 * Pattern the server's post dates must match for DateSort; Locale.US fixes English month names
	 * and AM/PM markers whatever the device locale.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"dd MMM yyyy hh:mma", Locale.US);
	private boolean isCommentPosted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("db2bi", "my post resume() method");
		// Either flag forces a reload: nulling the task sends control to the fetch branch below,
		// and both flags are cleared so the reload happens once.
		if (isCommentPosted
				|| Utility.getPrefrencesBooleanData(getActivity(),
						Utility.POST_NEW)) {
			mAuthTask = null;
			Utility.storeBooleanPrefrence(getActivity(), Utility.POST_NEW,
					false);
			isCommentPosted = false;
		}

		if (mAuthTask != null) {
			// A task that is still running is left alone; its callback binds the list when it
			// completes.
			if (mAuthTask.getStatus() == AsyncTask.Status.FINISHED) {
				if (groupList != null) {
					setData(groupList);
				}
			}
		} else {
			if (Utility.isNetworkAvailable(getActivity())) {
				// The progress and container views belong to the hosting activity, so the whole
				// frame is hidden while the request runs; the callback and onDetach restore them.
				progressLayout.setVisibility(View.VISIBLE);
				layoutContainer.setVisibility(View.GONE);
				mAuthTask = new RestClientRequest(restClient, 0, false);
				mAuthTask.AddParam("userId", String.valueOf(Utility
						.getPrefrencesIntData(getActivity(),
								"usertblid")));
				mAuthTask.AddParam("isAll", "1");
				mAuthTask.setRequestMethod(RequestMethod.GET);
				mAuthTask.execute(WebResource.urls + "/"
						+ WebResource.getAllDisscussion);
			} else {
				Toast.makeText(getActivity(), getString(R.string.no_network),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_all_post, container,
				false);
		listViewPosts = (ListView) view.findViewById(R.id.lv_all_post);
		Spinner spinnerFilter = (Spinner) view.findViewById(R.id.spinnerFilter);
		spinnerFilter.setVisibility(View.INVISIBLE);
		listViewPosts.setOnItemClickListener(this);
		listViewPosts.setOnItemLongClickListener(this);
		progressLayout = (LinearLayout) getActivity().findViewById(
				R.id.progress_layout);
		layoutContainer = (FrameLayout) getActivity().findViewById(
				R.id.frame_container);
		return view;
	}

	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {

		@Override
		public void asyncResponse(String response, int responseCode,
				int webServiceId) {
			// Visibility is restored before parsing, so the screen leaves the progress view even
			// when the response is not HTTP 200 or fails to parse.
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
			JSONArray arr = null;
			try {
				if (responseCode == HttpURLConnection.HTTP_OK) {
					arr = new JSONArray(response);
					// A new list replaces the old one once every item has parsed. onItemClick
					// indexes this same list by position, so it must be sorted before it is handed
					// to the adapter.
					List<GroupDetails> parsed = new ArrayList<GroupDetails>();
					JSONObject object;
					GroupDetails groupDetails;
					for (int i = 0; i < arr.length(); i++) {
						object = arr.getJSONObject(i);
						// getInt, getString and getBoolean throw JSONException on a missing field,
						// which abandons the whole response and leaves the previous groupList in
						// place; only UserIDs is optional and becomes an empty string when absent.
						groupDetails = new GroupDetails(object.getInt("ID"),
								object.getString("Title"),
								object.getString("Discription"),
								object.getString("UserName"),
								object.getString("UserDesignation"),
								object.getInt("UserID"),
								object.getString("Date"),
								object.getInt("CommentCount"),
								object.getInt("LikeCount"),
								object.getBoolean("IsPrivate"),
								object.optString("UserIDs"));
						parsed.add(groupDetails);

					}
					groupList = parsed;

					if (groupList != null) {
						Collections.sort(groupList, new DateSort());
						setData(groupList);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Orders posts newest first by comparing rhs's date against lhs's, the reverse of natural
	 * order: if lhs is later, d1 is earlier than d2, compareTo is negative and lhs goes first. A
	 * date that fails to parse makes the pair compare as equal.
	 */
	class DateSort implements Comparator<GroupDetails> {
		@Override
		public int compare(GroupDetails lhs, GroupDetails rhs) {
			int c = 0;
			try {
				Date d1 = dateFormatter.parse(rhs.getDate().toLowerCase());
				Date d2 = dateFormatter.parse(lhs.getDate().toLowerCase());
				c = d1.compareTo(d2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return c;
		}
	}

	/**
	 * A new GroupAdapter is built on each call around the given list, so a rebind after resume
	 * never depends on the previous adapter.
	 */
	private void setData(List<GroupDetails> groupList) {
		groupAdapter = new GroupAdapter(getActivity(), groupList);
		listViewPosts.setAdapter(groupAdapter);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves long presses unconsumed, since there is no long-press action.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		GroupDetails groupInfo = groupList.get(pos);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", groupInfo.getUserId());
		bundle.putString("userName", groupInfo.getUserName());
		bundle.putString("userDesignation", groupInfo.getUserDesignation());
		bundle.putInt("groupId", groupInfo.getGroupId());
		bundle.putString("gname", groupInfo.getGroupName());
		bundle.putString("details", groupInfo.getDetails());
		bundle.putString("date", groupInfo.getDate());
		bundle.putInt("comments", groupInfo.getComments());
		bundle.putInt("likes", groupInfo.getLikes());
		Intent intent = new Intent(getActivity(), GroupDiscussionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("bundle", bundle);
		// Makes the next onResume fetch again instead of rebinding the cached list.
		isCommentPosted = true;
		startActivity(intent);
	}

	@Override
	public void onDetach() {
		// Puts the shared activity views back into the non-loading state in case the fragment goes
		// away mid-request; the NullPointerException catch covers the case where onCreateView
		// never looked them up.
		try {
			super.onDetach();
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

}
