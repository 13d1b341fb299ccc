/*
 * Shows the requests addressed to the logged-in user: onCreate sets a custom action bar with a
 * back button, then fetches the list with a GET request carrying the stored usertblid preference
 * as userId. The restClient callback parses the JSON array into Member items, and setdata wraps
 * them in MyAdapter in ACCEPT_REQUEST_ACTION mode. An options menu offers a plain-text share of
 * the share_text string.
 */
package com.tortetor.flo.request;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tortetor.flo.R;
import com.tortetor.flo.menu.connect.Member;
import com.tortetor.flo.menu.connect.MyAdapter;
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

public class UserRequestActivity extends Activity
{
	private ProgressBar progressBar;
	private ListView listView;
	private RestClientRequest mAuthTask;
	private MyAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		// The custom action bar view carries the back image looked up below; tapping it finishes
		// the activity.
		actionBar.setCustomView(R.layout.custom_action_bar_back_layout);	
		ImageView imgBack = (ImageView) findViewById(R.id.imgBackNav);
		imgBack.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setContentView(R.layout.activity_member_request);
		listView = (ListView) findViewById(R.id.myListView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_member_request);
		
		Utility.setTitle(this, getString(R.string.user_requests));
		
		// Without a network only a toast is shown, and the list never gets an adapter.
		if (Utility.isNetworkAvailable(this))
		{
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			mAuthTask = new RestClientRequest(restClient, 0, false);
			mAuthTask.AddParam("userId", String.valueOf(Utility.getPrefrencesIntData(this, "usertblid")));
			mAuthTask.setRequestMethod(RequestMethod.GET);
			mAuthTask.execute(WebResource.urls + "/" + WebResource.userRequest);			
		} 
		else
		{
			Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}		
	}

	/**
	 * Shows the list again for any response but fills it only for HTTP 200; for other codes the
	 * list stays without an adapter.
	 */
	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete()
	{
		@Override
		public void asyncResponse(String response, int responseCode, int webServiceId)
		{
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				Log.v("db2bi", " User requests ===" + response);

				try
				{
					JSONArray jsonArray = new JSONArray(response);
					List<Member> list = new ArrayList<Member>();

					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
						// getInt throws a JSONException when UserID is missing or not a number,
						// which abandons the whole list so nothing is shown; the three text fields
						// fall back through optString to an empty string, and the fifth argument
						// is always null here.
						Member user = new Member(jsonObject.getInt("UserID"),
													jsonObject.optString("Name"),
													jsonObject.optString("Organization"),
													jsonObject.optString("Designation"),
													null);
						list.add(user);
					}
					
					// An empty array still reaches here and sets an adapter with no rows.
					setdata(list);
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (NullPointerException e) 
				{
					e.printStackTrace();
				}
			}

		}

	};

	private void setdata(List<Member> list)
	{
		try
		{
			adapter = new MyAdapter(this, list, MyAdapter.ACCEPT_REQUEST_ACTION);
			listView.setAdapter(adapter);
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.share_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean status = false;
		
		switch (item.getItemId())
		{
		// Hands the text to any app that accepts ACTION_SEND of text/plain and reports the item as
		// handled; every other item goes to the superclass.
		case R.id.action_share:

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			status=true;
			
			break;
		default:
			status = super.onOptionsItemSelected(item);
		}
		return status;
	}
}
