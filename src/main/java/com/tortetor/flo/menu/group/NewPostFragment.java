/*
 * Sends a new group post to the server, with an optional list of chosen members for private posts.
 * The spinner position sets the post type: position 0 is private and shows the contact field, its
 * button and the warning, while position 1 hides them. Both requests report to the one restClient
 * callback, which tells them apart by the service id given to RestClientRequest: 1 for loading
 * connections and 0 for posting. A connection load fills three parallel arrays that the selection
 * dialog reads and writes, and the comma-joined ids the dialog builds are sent as MembersId when
 * posting.
 */
package com.tortetor.flo.menu.group;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import com.tortetor.flo.R;
import com.tortetor.flo.alertDialog;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPostFragment extends Fragment implements View.OnClickListener{

	private TextView title,details,groupContact;
	/**
	 * memberName, memberId and memberSelection are parallel arrays of equal length, rebuilt on
	 * each connection load, so index i in each refers to the same contact.
	 */
	private String[] memberName;
	private int[] memberId;
	private boolean[] memberSelection;
	/**
	 * Comma-joined member ids set by the dialog's Done button; null until a selection is accepted,
	 * and sent as MembersId for private posts.
	 */
	private String ids;
	private Spinner groupPostTypeSpinner;
	private ArrayAdapter<String> adapter;
	private String[] postType;
	private Button btnAddContact,btnPost;
	private RestClientRequest mAuthTask;
	/**
	 * progressLayout and layoutContainer belong to the host activity, not this fragment's layout;
	 * they are swapped while a request runs and swapped back when it answers.
	 */
	private LinearLayout progressLayout;
	private FrameLayout layoutContainer;
	private TextView txtWarning;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: index 0 is private and index 1 public, which the spinner listener,
		// onClick and postGroup all rely on.
		postType = new String[] {"Private group","Public group"};
		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				android.R.id.text1, postType);  
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_new_post, container, false);
		initView(v);
		return v;
	}
	
	private void initView(View v) {
		// These two are looked up in the activity, not in v, because the overlay lives outside
		// this fragment's view.
		progressLayout = (LinearLayout) getActivity().findViewById(R.id.progress_layout);
		layoutContainer = (FrameLayout) getActivity().findViewById(R.id.frame_container);
		title = (TextView) v.findViewById(R.id.editTxtPostTtle);
		details = (TextView) v.findViewById(R.id.editTxtPostDetails);
		groupContact = (TextView) v.findViewById(R.id.editTxtGroupContact);
		groupPostTypeSpinner = (Spinner) v.findViewById(R.id.spinnerPostType);
		btnAddContact = (Button) v.findViewById(R.id.btnAddContact);
		txtWarning = (TextView) v.findViewById(R.id.tvWarning);
		btnPost = (Button) v.findViewById(R.id.btnPost);
		btnAddContact.setOnClickListener(this);
		btnPost.setOnClickListener(this);
		groupPostTypeSpinner.setAdapter(adapter); 
		groupPostTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				if(pos == 1) {
					groupContact.setVisibility(View.GONE);
					btnAddContact.setVisibility(View.GONE);
					txtWarning.setVisibility(View.GONE);
				} else if(pos == 0) {
					groupContact.setVisibility(View.VISIBLE);
					btnAddContact.setVisibility(View.VISIBLE);
					txtWarning.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
				
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Runs when either request finishes. The overlay is restored first for any response code;
	 * apart from that, non-200 responses are ignored. webServiceId 0 is the post result and any
	 * other id is the connection list.
	 */
	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {

		@Override
		public void asyncResponse(String response, final int responseCode, int webServiceId) {
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
			if(responseCode == HttpURLConnection.HTTP_OK) {
				JSONObject jo = null;
				JSONArray arr = null;
				try {
					if(webServiceId == 0) {
						jo = new JSONObject(response);

						// A Result above zero counts as success, so the POST_NEW preference is set
						// and the form is cleared; zero or less leaves the form as it is with no
						// message.
						int result =  jo.getInt("Result");
						if(result>0) {
							Utility.storeBooleanPrefrence(getActivity(), Utility.POST_NEW, true);
							Toast.makeText(getActivity()," Your Post has been submitted successfully.",Toast.LENGTH_LONG).show();
							title.setText("");
							details.setText("");
							groupContact.setText("");
						}
					} else {
						arr = new JSONArray(response);
						// Every load starts memberSelection at all false, so earlier picks are
						// dropped and the ids must be chosen again.
						memberId = new int[arr.length()];
						memberName = new String[arr.length()];
						memberSelection = new boolean[arr.length()];
						for(int i=0;i<arr.length();i++) {
							JSONObject obj = arr.getJSONObject(i);
							memberId[i] = obj.getInt("UserID");
							memberName[i] = obj.getString("Name");
							memberSelection[i] = false;
						}
						// An empty array shows a message instead of opening an empty dialog.
						if(memberId.length >0) {
							addMembersDialog();
						} else {
							Toast.makeText(getActivity(), R.string.you_have_no_connections,Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e){
					e.printStackTrace();
				}
			} 
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddContact:
			if (!Utility.isNetworkAvailable(getActivity())) {
				
				Toast.makeText(getActivity(), getString(R.string.no_network),
						Toast.LENGTH_LONG).show();
			} else {
				progressLayout.setVisibility(View.VISIBLE);
				layoutContainer.setVisibility(View.GONE);
				// Only a task still running is cancelled; the field is then pointed at the new
				// task.
				if(mAuthTask != null && mAuthTask.getStatus() == AsyncTask.Status.RUNNING)
					mAuthTask.cancel(true);

				// Service id 1 routes the reply to the member-list branch of restClient.
				mAuthTask = new RestClientRequest(restClient,1,false);
				mAuthTask.AddParam("userId",
						String.valueOf(Utility.getPrefrencesIntData(
								getActivity(), "usertblid")));
				mAuthTask.AddParam("isAll", "0");
				mAuthTask.setRequestMethod(RequestMethod.GET);
				mAuthTask.execute(WebResource.urls + "/" + WebResource.myConnect);
			}
			break;
		case R.id.btnPost:
			// Errors are cleared, then the fields are checked in order, so only the first empty
			// one gets an error. The contact field is required only when the private type is
			// selected.
			title.setError(null);
			details.setError(null);
			groupContact.setError(null);
			if(TextUtils.isEmpty(title.getText().toString())) {
				title.setError(getResources().getString(R.string.error_field_required));
			} else if(TextUtils.isEmpty(details.getText().toString())) {
				details.setError(getResources().getString(R.string.error_field_required));
			} else if(groupPostTypeSpinner.getSelectedItemPosition() == 0 && TextUtils.isEmpty(groupContact.getText().toString())) {
				groupContact.setError(getResources().getString(R.string.error_field_required));
			} else {
				postGroup();
			}
			break;
		}
	}
	
	private void postGroup() {
		if(Utility.isNetworkAvailable(getActivity())) {
			progressLayout.setVisibility(View.VISIBLE);
			layoutContainer.setVisibility(View.GONE);
			// Service id 0 routes the reply to the Result check in restClient.
			mAuthTask = new RestClientRequest(restClient,0,false);
			mAuthTask.AddParam("MemberShipId",String.valueOf(Utility.getPrefrencesIntData(getActivity(), "usertblid")));
			mAuthTask.AddParam("Title",title.getText().toString());
			mAuthTask.AddParam("Discription",details.getText().toString());
			// A public post sends IsPrivate false with MembersId "0"; a private one sends ids as
			// built by the dialog, trailing comma included, e.g. "12,37,".
			if(groupPostTypeSpinner.getSelectedItemPosition() == 1) {
				mAuthTask.AddParam("IsPrivate","false");
				mAuthTask.AddParam("MembersId","0");
			} else {
				mAuthTask.AddParam("IsPrivate","true");
				mAuthTask.AddParam("MembersId",ids);
			}
			
			mAuthTask.setRequestMethod(RequestMethod.GET);
			mAuthTask.execute(WebResource.urls + "/" + WebResource.postNewForum );
		} else {
			Toast.makeText(getActivity(), getString(R.string.no_network),Toast.LENGTH_LONG).show();
		}
	}

	/* Show multi-select list dialog view for contact selection.
	 * 
	 * */
	
	private void addMembersDialog() throws NullPointerException {
		// The dialog shows memberName with memberSelection as the starting checks; the second
		// listener writes each toggle into memberSelection and the Done listener reads it back.
		alertDialog.showMultiSelectListDialog(	getActivity(), memberName, memberSelection, "Done",
				new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The selection is rebuilt from scratch on Done. Every id is followed by a comma, so
				// selecting 12 and 37 gives "12,37,".
				String selected = "";
				String name= "";
				int count = 0;
				for(int i=0;i < memberId.length;i++) {
					if(memberSelection[i]) {
						selected += memberId[i] + ",";
						name += memberName[i] + ",";
						count ++;
					}
				}
				// ids and the names shown are replaced only for at most 19 selections.
				if(count < 20) { 
					ids = selected;
					groupContact.setText(name);
				} else {
					Toast.makeText(getActivity(), "Max 20 contacts allowed",
							Toast.LENGTH_LONG).show();
				}
				
			}
		}, new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int pos, boolean isChecked) {
				Log.v("On Select"," pos="+pos + " items===" +isChecked);
				// The shared array is written at once, so toggles stay even when Done rejects the
				// selection for being too large.
				memberSelection[pos]=isChecked;
			}
		}, "Select contacts");
	}
	
	@Override
	public void onDetach() {
		try {
			super.onDetach();
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	/**
	 * Counts the true entries in memberSelection; it needs a loaded connection list, since
	 * memberSelection is null before one arrives.
	 */
	private int countSelectedmember() {
		int sum = 0;
		for(int i=0;i<memberSelection.length;i++) {
			if(memberSelection[i]) {
				sum ++;
			}	
		}
		return sum;
	}
	
}
