/*
 * Shows every member in a list sorted by name, searchable from the action bar. onActivityCreated
 * sends a GET for all members when the network is up, and at once renders any member JSON cached
 * in preferences by passing it through asyncResponse as if it had come back with HTTP 200.
 * asyncResponse parses the JSON into Member objects and saves the raw text. setdata then sorts
 * them and installs a new MyAdapter. The SearchView feeds each query change into that adapter's
 * filter, and tapping a row opens the member's contact details. The progress and container layouts
 * belong to the host activity and are switched between loading and content states.
 */
package com.tortetor.flo.menu.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.tortetor.flo.R;
import com.tortetor.flo.request.UserRequestActivity;
import com.tortetor.flo.settings.SettingsActivity;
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

public class AllMembersFragment extends Fragment implements AdapterView.OnItemClickListener, RestClientRequest.OnAsyncRequestComplete {
	private List<Member> list;
	private RestClientRequest mAuthTask;
	private ListView listView;
	private MyAdapter adapter = null;
	public static String KEY_SAVE_ALL_MEMBER = "all_members";
	private LinearLayout progressLayout;
	private FrameLayout layoutContainer;

	private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextChange(String newText) {
			try {
				// Filters on every keystroke; before the first response sets an adapter, the
				// adapter is null and the exception is caught and logged.
				adapter.getFilter().filter(newText);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Submitting only shows a toast; filtering has already happened through text changes.
			Toast.makeText(getActivity(), "Searching for: " + query + "...", Toast.LENGTH_SHORT).show();
			return true;
		}
	};
	private SearchView searchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed so Android calls this fragment's onCreateOptionsMenu and onPrepareOptionsMenu.
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_members, container, false);
		listView = (ListView) view.findViewById(R.id.myListView);
		listView.setOnItemClickListener(this);
		// Looked up in the activity rather than this fragment's view, so these are shared with the
		// host screen.
		progressLayout = (LinearLayout) getActivity().findViewById(R.id.progress_layout);
		layoutContainer = (FrameLayout) getActivity().findViewById(R.id.frame_container);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Forces the menu to be prepared again, which wires the SearchView listener to this
		// fragment.
		getActivity().invalidateOptionsMenu();
		if (Utility.isNetworkAvailable(getActivity())) {
			progressLayout.setVisibility(View.VISIBLE);
			layoutContainer.setVisibility(View.GONE);

			mAuthTask = new RestClientRequest(this, 0, false, 60000);
			// The user's row id from preferences and isAll=1 are sent as request parameters.
			mAuthTask.AddParam("userId", String.valueOf(Utility.getPrefrencesIntData(getActivity(), "usertblid")));
			mAuthTask.AddParam("isAll", "1");
			mAuthTask.setRequestMethod(RequestMethod.GET);
			mAuthTask.execute(WebResource.urls + "/" + WebResource.myConnect);

		} else {
			Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}

		// Because the cached text goes through asyncResponse, it hides the progress layout and
		// shows the list while the network request is still pending.
		if (Utility.getPrefrencesStringData(getActivity(), KEY_SAVE_ALL_MEMBER) != null) {
			asyncResponse(Utility.getPrefrencesStringData(getActivity(), KEY_SAVE_ALL_MEMBER), HttpURLConnection.HTTP_OK, 0);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		// Removes items added by the activity or other fragments, so only this fragment's menu
		// shows.
		menu.clear();
		inflater.inflate(R.menu.fragment_connect_menu, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_user_request:
			Intent intent = new Intent(getActivity(), UserRequestActivity.class);
			this.startActivity(intent);
			break;
		case R.id.action_settings:
			intent = new Intent(getActivity(), SettingsActivity.class);
			// Started from the activity, so the result with request code 1 goes to the activity's
			// onActivityResult, not this fragment's.
			getActivity().startActivityForResult(intent, 1);
			break;

		case R.id.action_share:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Runs each time the menu is prepared, so the listener is attached to the newly created
		// SearchView.
		searchView = (SearchView) menu.findItem(R.id.default_search).getActionView();
		searchView.setOnQueryTextListener(queryListener);
		Log.v("FLO", " on prepare options menu");

	}

	@Override
	public void asyncResponse(String response, int responseCode, int webServiceId) {
		try {
			// Loading views are reset before the status check, so a non-200 response also ends the
			// loading state but leaves the current list unchanged.
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				Utility.saveMembers(getActivity(), response);
				Log.v("db2bi", " all members ===" + response);
				JSONArray objectArr = new JSONArray(response);
				list = new ArrayList<Member>();

				for (int i = 0; i < objectArr.length(); i++) {
					JSONObject jsonObject = objectArr.getJSONObject(i);
					// Birthday is passed as null because this list has no use for it; IsContact
					// fills isContact.
					Member member = new Member(jsonObject.getInt("UserID"), jsonObject.getString("Name"), jsonObject.getString("Organization"), jsonObject.getString("Designation"), null,
							jsonObject.getInt("IsContact"));
					list.add(member);
				}

				if (list != null) {
					setdata(list);
				}

			} else {
				return;
			}

		} catch (JSONException e) {
			// A bad entry stops the loop before setdata, so the previous adapter and list stay on
			// screen.
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void setdata(List<Member> members) {

		try {
			// sort alphabetically
			Comparator<Member> comp = new NameComprator();

			// Sorts the list in place before wrapping it in an adapter in send-request mode.
			Collections.sort(members, comp);
			adapter = new MyAdapter(getActivity(), members, MyAdapter.SEND_REQUEST_ACTION);
			listView.setAdapter(adapter);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long ids) {
		// Reads from the adapter, so after a search the position refers to the filtered list.
		Member member = (Member) parent.getItemAtPosition(pos);

		// Only members with a positive id open details; others ignore the tap.
		if (member.getId() > 0) {

			Bundle bundle = new Bundle();
			bundle.putInt("userId", member.getId());
			Log.v("db2bi", "List item is clicked here id=" + member.getId());

			Intent intent = new Intent(getActivity(), ViewContactDetailsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

	// Define a comparator to sort alphabetically

	class NameComprator implements Comparator<Member> {

		private Member members;

		@Override
		public int compare(Member mem1, Member mem2) {
			// Ignores case, so "alice" sorts before "Bob".
			return mem1.getName().compareToIgnoreCase(mem2.getName());
		}
	}

	@Override
	public void onDetach() {
		try {
			super.onDetach();
			// Restores the host activity's content view in case the fragment leaves while loading;
			// if the views were never found, the exception is caught.
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

}
