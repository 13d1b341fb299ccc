/*
 * Shows the guest dashboard: buttons that swap other fragments into the activity's
 * frame_container, and a scrolling marquee with a stored event notice. Most buttons go through
 * changeFragment, but the discussion forum and directory buttons only show a become-member dialog.
 * The film button sends a GET request and shows the activity's progress layout in place of the
 * container until restClient handles the answer, which may open the YouTube player. initView,
 * called from onCreateView, sets eventMarque before onActivityCreated reads it.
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
import com.tortetor.flo.menu.DirectoryFragment;
import com.tortetor.flo.menu.EventFragmentV2;
import com.tortetor.flo.menu.EventsGalleryFragment;
import com.tortetor.flo.menu.MembershipRequestFragment;
import com.tortetor.flo.menu.ProfileFragment;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardGuestFragment extends Fragment {

	private FrameLayout layoutContainer;
	private LinearLayout progressLayout;
	private TextView eventMarque;


	public DashboardGuestFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * The marquee shows the "event" preference only when both "eventdate" and "event" are stored;
	 * if either is null the view is hidden. A MARQUEE ellipsize scrolls only while the TextView is
	 * selected, hence setSelected(true).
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
		View view = inflater
				.inflate(R.layout.dashboard_guest_layout, container, false);

		initView(view);

		return view;
	}

	public void initView(View view) {
		// Looked up in the host activity, not in this fragment's view, because they are the shared
		// spinner and the container these fragments are swapped into.
		progressLayout = (LinearLayout) getActivity().findViewById(
				R.id.progress_layout);
		layoutContainer = (FrameLayout) getActivity().findViewById(
				R.id.frame_container);

		Button btn_profile = (Button) view.findViewById(R.id.btn_profile);
		Button btn_diss_forum = (Button) view.findViewById(R.id.btn_dis_forum);
		Button btn_events = (Button) view.findViewById(R.id.btn_events);
		Button btn_gallery = (Button) view.findViewById(R.id.btn_gallery);
		Button btn_membership = (Button) view.findViewById(R.id.btn_membership);
		Button btn_directory = (Button) view.findViewById(R.id.btn_dir);
		eventMarque = (TextView) view.findViewById(R.id.MarqueeText);
		eventMarque.setSelected(true);
		Button btnFloFilm = (Button) view.findViewById(R.id.btn_flo_film);
		btnFloFilm.setOnClickListener(new View.OnClickListener() {

			private RestClientRequest mAuthTask;

			@Override
			public void onClick(View v) {
				if (Utility.isNetworkAvailable(getActivity())) {
					progressLayout.setVisibility(View.VISIBLE);
					// Hiding frame_container also hides this dashboard until restClient restores
					// it.
					layoutContainer.setVisibility(View.GONE);
					// restClient is an instance field set when the fragment is constructed, so it
					// exists before any click; the request id 0 is passed along, but the callback
					// does not check it.
					mAuthTask = new RestClientRequest(restClient, 0, false);
					// Asks for the gallery entry with the fixed id 51 and type "f", the type the
					// callback turns into a player launch.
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
				bundle.putInt("userTblId", 0);
				Fragment frag = new ProfileFragment();
				frag.setArguments(bundle);
				changeFragment(frag);
			}
		});

		btn_diss_forum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Guests are not taken anywhere here; only the become-member message is shown, as
				// for the directory button below.
				alertDialog.showDialog(getActivity(), getString(R.string.become_member_to_get_details_));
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

		btn_membership.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				changeFragment(new MembershipRequestFragment());
			}
		});

		btn_directory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				alertDialog.showDialog(getActivity(), getString(R.string.become_member_to_get_details_));
				
			}
		});
	}

	/**
	 * Replaces whatever fills frame_container and records the step on the back stack, so Back
	 * returns to this dashboard; a null fragment is ignored.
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
	 * Runs when the film request finishes. The progress layout is hidden and the container
	 * restored first, so the screen recovers on any status code or parse error.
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
					// Only the first element is used; an empty array makes getJSONObject(0) throw
					// a JSONException, which is printed, as is a missing "UrlPath" or "Type".
					JSONObject jsonObject = new JSONArray(response)
							.getJSONObject(0);
					String url = jsonObject.getString("UrlPath");
					String type = jsonObject.getString("Type");
					// Type is compared ignoring case, so "f" or "F" launches the player with
					// UrlPath as the YOUTUBE_ID extra, and any other type does nothing.
					// FLAG_ACTIVITY_CLEAR_TOP returns to an existing player in the task and closes
					// the activities above it.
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
