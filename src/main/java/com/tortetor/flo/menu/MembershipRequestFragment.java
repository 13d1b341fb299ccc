/*
 * Shows contact lines for membership and, when the button is pressed, sends a membership request
 * for the stored user. The contact text is built as HTML with font colors and rendered through
 * Html.fromHtml. The button's GET carries the user id read from preferences under "usertblid".
 * While it runs, the host activity's progress view replaces its container; the callback swaps them
 * back, shows a success or failure toast based on the Result field, and then leaves the screen.
 */
package com.tortetor.flo.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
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

import com.tortetor.flo.R;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipRequestFragment extends Fragment {
	private TextView txtTel,txtFax,txtEmail;
	private Button btnMemberRequest;
	private LinearLayout progressLayout;
	private FrameLayout layoutContainer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.fragment_membership_request, container, false);
		txtTel=(TextView)v.findViewById(R.id.textViewTel);
		txtFax=(TextView)v.findViewById(R.id.textViewFax);
		txtEmail=(TextView)v.findViewById(R.id.textViewEmail);
		btnMemberRequest=(Button)v.findViewById(R.id.btnMemberRequest);
		// These views belong to the host activity rather than the inflated layout, so they are
		// found through getActivity().
		progressLayout=(LinearLayout) getActivity().findViewById(R.id.progress_layout);
		layoutContainer=(FrameLayout)getActivity().findViewById(R.id.frame_container);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utility.setTitle(getActivity(), getActivity().getString(R.string.membership_request));
		// getColor returns a packed ARGB int, which string concatenation writes in decimal into
		// the font color attribute. All three lines are fixed text, not loaded from the server.
		String tel="<font color="+getResources().getColor(R.color.friend_request_color)+">Tel: </font>"+"<font color=#3d3d95>+00 00 0000 0000-00</font>"+" "+"<font color="+getResources().getColor(R.color.friend_request_color)+">Ext. 000</font>";
		String fax="<font color="+getResources().getColor(R.color.friend_request_color)+">Fax: </font>"+"<font color=#3d3d95>+00 00 0000 0001</font>";
		String email="<font color="+getResources().getColor(R.color.friend_request_color)+">Email: </font>"+"<font color=#3d3d95>contact@org.example</font>";
		txtTel.setText(Html.fromHtml(tel));
		txtFax.setText(Html.fromHtml(fax));
		txtEmail.setText(Html.fromHtml(email));
		btnMemberRequest.setOnClickListener(new View.OnClickListener() {
			
			// Replaced by a new request on each click and not read anywhere else.
			private RestClientRequest mAuthTask;

			@Override
			public void onClick(View v) {
				if (Utility.isNetworkAvailable(getActivity())) {
					progressLayout.setVisibility(View.VISIBLE);
					layoutContainer.setVisibility(View.GONE);
					// The callback never reads the method id, because this screen makes only one
					// kind of request.
					mAuthTask =new RestClientRequest(restClient, 1, false);
					mAuthTask
							.AddParam(
									"userId",
									String.valueOf(Utility.getPrefrencesIntData(
											getActivity(), "usertblid")));
					mAuthTask.setRequestMethod(RequestMethod.GET);
					mAuthTask
							.execute(WebResource.urls + "/"
									+ WebResource.membershipRequest);
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.no_network), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}
	
	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {

		@Override
		public void asyncResponse(String response, int responseCode,
				int methodId) {
			// Restored before the code check, so every response, whether it succeeded or not, ends
			// the loading state.
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				try {
					Log.v("db2bi", " Membership request ===" + response);
					// A body that is not a JSON object, or lacks an integer Result, throws
					// JSONException and shows no toast, though the screen still closes below.
					int result = new JSONObject(response).getInt("Result");
					// Only 1 counts as success; any other Result, such as 0, shows the failure
					// toast.
					if (result == 1) {
						Toast.makeText(
								getActivity(),
								"FLO membership request has been submitted successfully, FLO team will contact you soon.",
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(
								getActivity(),
								"Sending requuest has been Failled. Try again.",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			// The back stack is popped after any response, including non-200 codes and parse
			// errors, so the screen closes whatever the outcome; a screen the user already left
			// has nothing to close.
			if (isAdded())
				getFragmentManager().popBackStack();
		}
	};
	
	@Override
	public void onDetach() {
		// Resets the views captured in onCreateView so the activity is not left showing the
		// progress view if the screen goes away before the callback runs. If either view is null,
		// the call ends in the catch.
		try {
			super.onDetach();
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
