/*
 * Shows the user's connections as a searchable list. On first creation it fetches the members from
 * the web service while a progress layout covers the activity's frame container. The callback
 * parses the JSON array into Members, sorts them by name and hands them to a MyAdapter with no
 * action buttons. The search view's text listener drives the adapter's filter, and a row click
 * opens that member's details. The options menu also opens settings and the request screen, and
 * sends share text.
 */
package com.tortetor.flo.menu.connect;

import android.content.Intent;
import android.os.AsyncTask;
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

public class MyConnectFragment extends Fragment implements AdapterView.OnItemClickListener{
	/**
	 * Kept after the fetch, so a later onActivityCreated on the same instance can rebuild the
	 * adapter without a new request.
	 */
	private List<Member> list;
	private SearchView searchView;
	private ListView listView;
	private MyAdapter adapter=null;
	private RestClientRequest mAuthTask;
	private LinearLayout progressLayout;
	private FrameLayout layoutContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true); 
		View view = inflater.inflate(R.layout.fragment_members, container, false);
		listView=(ListView)view.findViewById(R.id.myListView);
		listView.setOnItemClickListener(this);
		// Both layouts are looked up in the activity rather than in this fragment's view. They
		// switch between the loading state and the content state.
		progressLayout=(LinearLayout)getActivity().findViewById(R.id.progress_layout);
		layoutContainer=(FrameLayout)getActivity().findViewById(R.id.frame_container);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A finished earlier task means the data is already in list, and a running task is left to
		// its callback. A new fetch starts only when there is no task at all.
		if(mAuthTask!=null){
			if(mAuthTask.getStatus() == AsyncTask.Status.FINISHED){
				if(list!=null)
					setdata(list);
			}
		}else{
			if(Utility.isNetworkAvailable(getActivity()))
			{
				progressLayout.setVisibility(View.VISIBLE);
				layoutContainer.setVisibility(View.GONE);
				// webServiceId 0 is passed here, but the callback does not read it.
				mAuthTask=new RestClientRequest(restClient, 0, false);
				mAuthTask.AddParam("userId",String.valueOf(Utility.getPrefrencesIntData(getActivity(), "usertblid")));
				mAuthTask.AddParam("isAll","0");
				mAuthTask.setRequestMethod(RequestMethod.GET);
				mAuthTask.execute(WebResource.urls+"/"+WebResource.myConnect);
			}else{
				Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first removes items already in the menu, so only this fragment's items show.
		menu.clear();
		inflater.inflate(R.menu.fragment_connect_menu, menu);
		Log.v("FLO", " on create option menu");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
 
		if (id == R.id.action_settings) {
			Intent intent=new Intent(getActivity(),SettingsActivity.class);
			// Started through the activity, so the result for request code 1 goes to the activity
			// and not to this fragment.
			getActivity().startActivityForResult(intent, 1);
			return true;
		}else if(id == R.id.action_share){
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.share_text));
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			return true;
		}else if (id == R.id.action_user_request){
			Intent intent=new Intent(getActivity(),UserRequestActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The listener is attached again on each prepare because a tab switch rebuilds the menu.
		searchView=(SearchView) menu.findItem(R.id.default_search)
				.getActionView();
		searchView.setOnQueryTextListener(queryListener);
		Log.v("FLO", " on prepare options menu");
	}
	private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

		public boolean onQueryTextChange(String newText) {
			Log.v("FLO", "my connect inside text search");
			// The adapter is null until the first data arrives, so typing before then does nothing.
			if(adapter!=null)
				adapter.getFilter().filter(newText);

			return true;
		}

		// Submitting only shows a toast; the filter has already run on each text change.
		public boolean onQueryTextSubmit(String query) {
			Toast.makeText(getActivity(), "Searching for: " + query + "...",
					Toast.LENGTH_SHORT).show();
			return true;
		}

	};
	/**
	 * Orders by name ignoring case, which keeps members with the same first letter next to each
	 * other for the adapter's section headers.
	 */
	class NameComprator implements Comparator<Member>{
		private Member members;
		public int compare(Member mem1, Member mem2) {
			return mem1.getName().compareToIgnoreCase(mem2.getName()) ;
		}

	}

	/**
	 * Sorts the given list in place and builds a new adapter over it on each call. Filter text
	 * typed earlier no longer applies to the new rows.
	 */
	public void setdata(List<Member> members){
		try{
			NameComprator comp=new NameComprator();
			Collections.sort(members, comp);
			adapter=new MyAdapter(getActivity(), members, MyAdapter.DEFAULT_ACTION);
			// searchView is null until the options menu is first prepared, which attaches the
			// listener itself.
			if(searchView!=null)
				searchView.setOnQueryTextListener(queryListener);
			listView.setAdapter(adapter);
		}catch(NullPointerException e){
			
			e.printStackTrace();
		}
	}
	
	RestClientRequest.OnAsyncRequestComplete restClient=new RestClientRequest.OnAsyncRequestComplete() {

		public void asyncResponse(String response, int responseCode,int webServiceId) {
			// Restored on every response, including failures, so the progress layout does not stay
			// up after a reply.
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
			if(responseCode==HttpURLConnection.HTTP_OK){
				Log.v("db2bi", " all members ==="+response);
				try {
					JSONArray objectArr = new JSONArray(response);
					// Each element must carry UserID, Name, Organization and Designation. A
					// missing key throws JSONException, which stops the parse with list only
					// partly built and no adapter set.
					list = new ArrayList<Member>();
					for (int i = 0; i < objectArr.length(); i++) {
						Member member=null;
						JSONObject jsonObject=objectArr.getJSONObject(i);
						member=new Member(jsonObject.getInt("UserID"),jsonObject.getString("Name") ,jsonObject.getString("Organization"),jsonObject.getString("Designation"),null);
						  list.add(member);
					}
					
					if(list!=null){
						setdata(list);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// getItemAtPosition goes through the adapter's getItem, so the member comes from the
		// filtered rows actually shown.
		Member mem=(Member)parent.getItemAtPosition(pos);
		// Only positive ids open the details screen; the id travels inside a Bundle stored under
		// the "bundle" extra.
		if(mem.getId()>0)	{
			Bundle bundle=new Bundle();
			bundle.putInt("userId", mem.getId());
			Log.v("db2bi", "List item is clicked here id="+mem.getId());
			Intent intent=new Intent(getActivity(),ViewContactDetailsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}

	}
	
	@Override
	public void onDetach() {
		try{
		super.onDetach();
		progressLayout.setVisibility(View.GONE);
		layoutContainer.setVisibility(View.VISIBLE);
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}

}
