/*
 * Shows the member dashboard, a scrolling marquee with a stored event notice above its buttons.
 * The profile, connect, discussion forum, events, gallery, birthday and directory buttons each
 * swap a fragment into the activity's frame_container through changeFragment. The film button
 * sends a GET request and shows the activity's progress layout in place of the container until
 * restClient handles the answer; an answer of type "f" opens the YouTube player. initView, called
 * from onCreateView, sets eventMarque before onActivityCreated uses it.
 */
package com.tortetor.flo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import com.tortetor.flo.media.YouTubePlayerViewActivity;
import com.tortetor.flo.menu.BirthdayFragment;
import com.tortetor.flo.menu.ConnectFragment;
import com.tortetor.flo.menu.DirectoryFragment;
import com.tortetor.flo.menu.DissForumFragment;
import com.tortetor.flo.menu.EventFragmentV2;
import com.tortetor.flo.menu.EventsGalleryFragment;
import com.tortetor.flo.menu.ProfileFragment;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardMemberFragment extends Fragment {

	private FrameLayout layoutContainer;
	private LinearLayout progressLayout;
	private TextView eventMarque;

	public DashboardMemberFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * Shows the stored "event" text as a marquee only if both the "eventdate" and "event"
	 * preferences are non-null, and hides the view otherwise; the selection set here is what lets
	 * a MARQUEE ellipsize scroll.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utility.setTitle(getActivity(), getActivity().getString(R.string.dashboard));
		if(Utility.getPrefrencesStringData(getActivity(), "eventdate") != null){
			String event = Utility.getPrefrencesStringData(getActivity(), "event");
			if(event != null){
				eventMarque.setText(event);
				eventMarque.setSelected(true);
				eventMarque.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			}else {
				eventMarque.setVisibility(View.GONE);
			}
		} else {
			eventMarque.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dashboard_member_layout,
				container, false);

		initView(view);

		return view;
	}

	public void initView(View view) {

		// Both come from the host activity's layout, so the request below hides the whole
		// container, this dashboard included.
		progressLayout = (LinearLayout) getActivity().findViewById(
				R.id.progress_layout);
		layoutContainer = (FrameLayout) getActivity().findViewById(
				R.id.frame_container);

		Button btn_profile = (Button) view.findViewById(R.id.btn_profile);
		Button btn_connect = (Button) view.findViewById(R.id.btn_connect);
		Button btn_diss_forum = (Button) view.findViewById(R.id.btn_dis_forum);
		Button btn_events = (Button) view.findViewById(R.id.btn_events);
		Button btn_gallery = (Button) view.findViewById(R.id.btn_gallery);
		Button btn_birthday = (Button) view.findViewById(R.id.btn_birthday);
		eventMarque = (TextView) view.findViewById(R.id.MarqueeText);
		Button btnFloFilm = (Button) view.findViewById(R.id.btn_flo_film);
		btnFloFilm.setOnClickListener(new View.OnClickListener() {

			private RestClientRequest mAuthTask;

			@Override
			public void onClick(View v) {
				if (Utility.isNetworkAvailable(getActivity())) {
					progressLayout.setVisibility(View.VISIBLE);
					layoutContainer.setVisibility(View.GONE);
					// The callback field restClient is assigned when the fragment is constructed,
					// so it is ready before any click; the id 0 given here is not checked by it.
					mAuthTask = new RestClientRequest(restClient, 0, false);
					// Requests the gallery entry with the fixed id 51 and type "f", the only type
					// the callback acts on.
					mAuthTask.AddParam("id", String.valueOf(51));
					mAuthTask.AddParam("type", "f");
					mAuthTask.setRequestMethod(RequestMethod.GET);
					mAuthTask.execute(WebResource.urls + "/"
							+ WebResource.eventsGallery);
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.no_network), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		
		Button btnShortcutDir = (Button) view.findViewById(R.id.btn_shortcut_directory);
		btnShortcutDir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeFragment(new DirectoryFragment());
				
			}
		});

		btn_profile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				// ProfileFragment gets userTblId 0 in its arguments.
				bundle.putInt("userTblId", 0);

				Fragment frag = new ProfileFragment();
				frag.setArguments(bundle);
				changeFragment(frag);
			}
		});

		btn_connect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				changeFragment(new ConnectFragment());
			}
		});

		btn_diss_forum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				changeFragment(new DissForumFragment());
			}
		});

		btn_events.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				changeFragment(new EventFragmentV2());
			}
		});

		btn_gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				changeFragment(new EventsGalleryFragment());
			}
		});

		btn_birthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				changeFragment(new BirthdayFragment());
			}
		});
	}

	/**
	 * Replacing and adding to the back stack pushes one entry per button press, so Back returns to
	 * this dashboard; a null fragment is ignored.
	 */
	public void changeFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment)
					.addToBackStack(null).commit();
		}
	}

	/**
	 * Called when the film request ends. Visibility is restored before the status check, so a
	 * failed or unparsable answer still leaves the dashboard visible.
	 */
	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {
		@Override
		public void asyncResponse(String response, int responseCode,
				int webServiceId) {
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				Log.v("db2bi", " User requests ===" + response);

				try {
					// Reads only element 0; an empty array, or a missing "UrlPath" or "Type",
					// throws a JSONException that is caught and printed.
					JSONObject jsonObject = new JSONArray(response)
							.getJSONObject(0);
					String url = jsonObject.getString("UrlPath");
					String type = jsonObject.getString("Type");
					// Matching ignores case. UrlPath goes to the player as YOUTUBE_ID, and
					// FLAG_ACTIVITY_CLEAR_TOP returns to an existing player in the task, closing
					// the activities above it, rather than adding another.
					if (type.equalsIgnoreCase("f")) {
						Intent intent = new Intent(getActivity(),
								YouTubePlayerViewActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(YouTubePlayerViewActivity.YOUTUBE_ID,
								url);
						startActivity(intent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	};

}
