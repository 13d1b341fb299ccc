/*
 * Lists the current user's own discussion posts, newest first, with a spinner that narrows them to
 * all, private or public posts, and opens a post in GroupDiscussionActivity on tap. onResume
 * decides whether to fetch: it starts a request when none exists and redraws the kept list when
 * the last request finished. It forces a fresh fetch after a post was opened or when the POST_NEW
 * preference is set. The response callback parses the JSON array, sorts it with DateSort and hands
 * it to setData, which applies the spinner filter held in selectSpinPos and builds a new
 * GroupAdapter.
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

public class MyPostFragment extends Fragment implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener {
	private ListView listViewPosts;
	private List<GroupDetails> groupList;
	private GroupAdapter groupAdapter;
	private RestClientRequest mAuthTask;
	private String[] postType;
	private Spinner postTypeSpinner;
	private ArrayAdapter<String> adapter;
	/**
	 * Set when a post is opened, so the next onResume discards the old request and fetches again.
	 */
	private boolean isCommentPosted;
	private LinearLayout progressLayout;
	private FrameLayout layoutContainer;
	// Spinner positions
	private int selectSpinPos;
	private SimpleDateFormat dateFormatter;

	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {

		@Override
		public void asyncResponse(String response, int responseCode,int webServiceId) {
			// The progress layout is hidden for every response, errors included; a code other than
			// 200 leaves the list as it was.
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
			try {
				if (responseCode == HttpURLConnection.HTTP_OK) {
					JSONArray arr = new JSONArray(response);
					// groupList is replaced only once every item has parsed.
					List<GroupDetails> parsed = new ArrayList<GroupDetails>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						// getInt, getString and getBoolean throw on a missing key, which ends the
						// whole parse; optString lets UserIDs be absent.
						GroupDetails details = new GroupDetails(
								obj.getInt("ID"), obj.getString("Title"),
								obj.getString("Discription"),
								obj.getString("UserName"),
								obj.getString("UserDesignation"),
								obj.getInt("UserID"), obj.getString("Date"),
								obj.getInt("CommentCount"),
								obj.getInt("LikeCount"),
								obj.getBoolean("IsPrivate"),
								obj.optString("UserIDs"));
						parsed.add(details);
					}
					groupList = parsed;
					if (groupList != null) {
						// Sorting happens once here, on the full list, so every filtered view that
						// setData builds keeps the newest-first order.
						Collections.sort(groupList, new DateSort());
						setData(groupList);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must match the server's "Date" strings, English whatever the device language. hh is
		// the 12-hour clock with an AM/PM marker, so 14:30 appears as 02:30PM.
		dateFormatter=new SimpleDateFormat("dd MMM yyyy hh:mma", Locale.US);
		postType = new String[] { "All", "Private group", "Public group" };
		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, postType);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("db2bi", "my post resume() method");
		// When user posted a comment this method call
		if (isCommentPosted
				|| Utility.getPrefrencesBooleanData(getActivity(), Utility.POST_NEW)) {
			// Dropping the task reference sends control to the fetch branch below; clearing the
			// flag and the preference lets the next resume reuse that result.
			mAuthTask = null;
			Utility.storeBooleanPrefrence(getActivity(), Utility.POST_NEW,false);
			isCommentPosted = false;
		}
		// A task still running is left alone, and its callback fills the list; a finished one
		// means groupList is current, so only the adapter is rebuilt, for example after the view
		// was recreated.
		if (mAuthTask != null) {
			if (mAuthTask.getStatus() == AsyncTask.Status.FINISHED
					&& groupList != null) {
				setData(groupList);
			}
		} else {
			if (Utility.isNetworkAvailable(getActivity())) {
				progressLayout.setVisibility(View.VISIBLE);
				layoutContainer.setVisibility(View.GONE);
				mAuthTask = new RestClientRequest(restClient,0, false);
				mAuthTask.AddParam("userId",String.valueOf(Utility.getPrefrencesIntData(getActivity(),"usertblid")));
				// The response to this query must be a JSON array of post objects, parsed in
				// restClient.
				mAuthTask.AddParam("isAll", "0");
				mAuthTask.setRequestMethod(RequestMethod.GET);
				mAuthTask.execute(WebResource.urls + "/"+ WebResource.getAllDisscussion);
			} else {
				Toast.makeText(getActivity(),getString(R.string.no_network),Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_all_post, container,false);
		// Find the ListView resource.
		listViewPosts = (ListView) view.findViewById(R.id.lv_all_post);
		postTypeSpinner = (Spinner) view.findViewById(R.id.spinnerFilter);
		postTypeSpinner.setAdapter(adapter);
		postTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// The adapter check skips filtering until the first response has been
						// shown, including the selection callback the spinner fires when it is
						// first laid out.
						switch (pos) {
						case 0:
							selectSpinPos = 0;
							if (groupAdapter != null) {
								setData(groupList);
							}
							break;
						case 1:
							selectSpinPos = 1;
							if (groupAdapter != null) {
								setData(groupList);
							}
							break;
						case 2:
							selectSpinPos = 2;
							if (groupAdapter != null) {
								setData(groupList);
							}
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		listViewPosts.setOnItemClickListener(this);
		listViewPosts.setOnItemLongClickListener(this);
		// asyncResponse, onResume and onDetach use these activity views; onResume runs after this
		// method, so they are already set.
		progressLayout=(LinearLayout)getActivity().findViewById(R.id.progress_layout);
		layoutContainer=(FrameLayout)getActivity().findViewById(R.id.frame_container);
		return view;
	}

	public void filterByGroupType(boolean isPrivate) {
	}

	/**
	 * Position 0 passes the same list object, not a copy; positions 1 and 2 build a new list of
	 * the matching posts in sorted order. Example: [A private, B public, C private] gives [A, C]
	 * at 1 and [B] at 2.
	 */
	private void setData(List<GroupDetails> groupList) {
		try {
			List<GroupDetails> group = new ArrayList<GroupDetails>();
			if (selectSpinPos == 0) {
				group = groupList;
			} else if (selectSpinPos == 1) {
				for (int i = 0; i < groupList.size(); i++) {
					if (groupList.get(i).isPrivate()) {
						group.add(groupList.get(i));
					}
				}
			} else {
				for (int i = 0; i < groupList.size(); i++) {
					if (!groupList.get(i).isPrivate()) {
						group.add(groupList.get(i));
					}
				}
			}
			groupAdapter = new GroupAdapter(getActivity(), group);
			listViewPosts.setAdapter(groupAdapter);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
		// 1. Read the selected post from the list
		GroupDetails details = (GroupDetails) parent.getItemAtPosition(pos);
		// These keys are the ones GroupInfoFragment reads from its arguments in onCreate.
		Bundle bundle = new Bundle();
		bundle.putInt("userId", details.getUserId());
		bundle.putString("userName", details.getUserName());
		bundle.putString("userDesignation", details.getUserDesignation());
		bundle.putInt("groupId", details.getGroupId());
		bundle.putString("gname", details.getGroupName());
		bundle.putString("details", details.getDetails());
		bundle.putString("date", details.getDate());
		bundle.putInt("comments", details.getComments());
		bundle.putInt("likes", details.getLikes());
		// 2. Pass the data to GroupDiscussionActivity from this any fragment
		Intent i = new Intent(getActivity(), GroupDiscussionActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("bundle", bundle);
		// Set before leaving so that returning to this fragment fetches the list again.
		isCommentPosted = true;
		startActivity(i);
		getFragmentManager().popBackStack();
	}
	
	@Override
	public void onDetach() {
		try
		{
			super.onDetach();
			// Restores the activity's container if the fragment is detached while a fetch shows
			// the progress layout; the catch covers views that were never looked up.
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
		}
		catch(NullPointerException e){
			e.printStackTrace();
		}
	}

	// Sorts posts by date, newest first
	class DateSort implements Comparator<GroupDetails> {
		public DateSort() {
		}
		@Override
		public int compare(GroupDetails g1, GroupDetails g2) {
			// i stays 0 when either date fails to parse, so such a pair compares as equal.
			int i = 0;
			Date d1 = null,d2=null;
			try {
				// Reading g2 into d1 and g1 into d2 reverses the order: g1 on 1 Jan and g2 on 5
				// Jan give a positive result, which places g1 after g2. The lowercased text still
				// parses because SimpleDateFormat matches month and AM/PM names regardless of
				// case.
				d1 = dateFormatter.parse((g2.getDate()).toLowerCase());
				d2 = dateFormatter.parse((g1.getDate()).toLowerCase());
				i = d1.compareTo(d2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return i;
		}
	}
}
