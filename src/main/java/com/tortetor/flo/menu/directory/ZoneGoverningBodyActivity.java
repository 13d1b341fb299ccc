/*
 * Shows the governing body members of one zone, chosen by the "zone" intent extra, sorted by name.
 * onCreate sets up a custom action bar with a back image and titles the screen from the zone
 * number. It then shows a progress bar and starts a GET request through RestClientRequest. The
 * restClient callback hides the progress bar, parses the JSON array into Directory objects and
 * hands them to setdata for sorting and binding. The options menu opens settings or a share
 * chooser. Any non-cancelled result from settings is passed back to the caller and this activity
 * closes.
 */
package com.tortetor.flo.menu.directory;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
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

public class ZoneGoverningBodyActivity extends Activity {
	private ListView listViewGB;
	private RestClientRequest mAuthTask;
	private ArrayList<Directory> list;
	private int zone;
	/**
	 * Indexed by zone number minus one, so zone 1 gives the first name and zone 4 the last.
	 */
	private String[] zoneName = {"East Zone","West Zone","North Zone","South Zone"};
	private DirectoryAdapter adapter;
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		// The custom view supplies the back image and title used below, in place of the standard
		// title and home icon.
		actionBar.setCustomView(R.layout.custom_action_bar_back_layout);
		setContentView(R.layout.activity_zone_governing_body);
		
		listViewGB = (ListView) findViewById(R.id.listViewGoverningBody);
		progressBar = (ProgressBar) findViewById(R.id.progressBarGoverningBody);
		Utility.setTitle(this,getString(R.string.directory));
		ImageView backIV = (ImageView) findViewById(R.id.imgBackNav);
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the activity is the back action; no result is set here.
				finish();
			}
		});
		// The extra must be 1 to 4 so that zone-1 is a valid index into the four names.
		zone = getIntent().getIntExtra("zone",0);
		setTitle(zoneName[zone-1]);

		if (mAuthTask != null) {
			if (mAuthTask.getStatus() == AsyncTask.Status.FINISHED && list != null) {
				setdata(list);
				return;
			}
		} else {
			if (Utility.isNetworkAvailable(this)) {
				// The list stays hidden until the callback swaps visibility back.
				progressBar.setVisibility(View.VISIBLE);
				listViewGB.setVisibility(View.GONE);
				mAuthTask = new RestClientRequest(restClient, 0, false);
				mAuthTask.AddParam("type", "g_b");
				// The same zone number picks both the title and the server-side filter.
				mAuthTask.AddParam("zone", String.valueOf(zone));
				mAuthTask.setRequestMethod(RequestMethod.GET);
				mAuthTask.execute(WebResource.urls + "/" + WebResource.getDirectory);
			} else {
				Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
			}
		}
	}
	private void setdata(List<Directory> members) {
		NameComprator comp = new NameComprator();
		 // Sorting is in place, so the list field shares the adapter's order.
		 Collections.sort(members, comp);
		 adapter = new DirectoryAdapter(this,members);
		 listViewGB.setAdapter(adapter);
		
	}

	/**
	 * Directory list order by name, ignoring case.
	 */
	class NameComprator implements Comparator<Directory> {
		private Directory members;
		@Override
		public int compare(Directory mem1, Directory mem2) {
			// compareToIgnoreCase orders "abe" before "Bob", where a plain compareTo would put
			// "Bob" first because uppercase letters sort lower.
			return mem1.getName().compareToIgnoreCase(mem2.getName());
		}
	}
	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {
		@Override
		public void asyncResponse(String response, int responseCode, int webServiceId) {
			// The visibility swap runs before the status check, so the spinner clears even when
			// the request fails.
			progressBar.setVisibility(View.GONE);
			listViewGB.setVisibility(View.VISIBLE);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				Log.v("db2bi", " all members ===" + response);
				try {
					JSONArray jsonArray = new JSONArray(response);
					list = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						// No date is read for this list; entries are ordered by name instead.
						Directory dir = new Directory(jsonObject.getInt("Id"), jsonObject.getString("MemberName"),
								jsonObject.getString("Position"), jsonObject.getString("Member_Type"),
								null, jsonObject.getString("DirectoryImage"));
						list.add(dir);
					}
					setdata(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group_discussion, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent prefsActivity = new Intent(this, SettingsActivity.class);
			// Request code 1 is not checked in onActivityResult; only the result code matters.
			startActivityForResult(prefsActivity, 1);
			break;

		case R.id.action_share:
			// An implicit ACTION_SEND with plain text lets the system offer any app that accepts
			// shared text.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A logout or privacy change from settings is handled by MainActivity.
		if (resultCode != RESULT_CANCELED) {
			setResult(resultCode, data);
			finish();
		}
	}
}
