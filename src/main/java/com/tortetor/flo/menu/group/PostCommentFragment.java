/*
 * Posts a comment on a group post whose id comes in the fragment arguments under groupId. The
 * button handler checks the text, shows the activity's progress overlay and sends a GET request
 * with service id 0. restClient then restores the overlay and, when the server's Result is
 * positive, shows a message and pops the back stack. onDetach cancels any request still pending.
 */
package com.tortetor.flo.menu.group;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.net.HttpURLConnection;

import com.tortetor.flo.R;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCommentFragment extends Fragment {
	
	private RestClientRequest mAuthTask;
	private LinearLayout progressLayout;
	private FrameLayout layoutContainer;
	private int groupId;
	private Button btnPostComment;
	private EditText etComment;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here; a missing key gives 0.
		groupId = getArguments().getInt("groupId", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_post_comment, container, false);
		btnPostComment = (Button) v.findViewById(R.id.btnPostComment);
		etComment = (EditText) v.findViewById(R.id.etComment);
		// These come from the activity, so they can be shown and hidden around a request.
		progressLayout = (LinearLayout) getActivity().findViewById(R.id.progress_layout);
		layoutContainer = (FrameLayout) getActivity().findViewById(R.id.frame_container);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Attached here because onCreateView, which creates the button, has already run.
		btnPostComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etComment.setError(null);
				// Only empty text is rejected; whitespace alone passes.
				if(TextUtils.isEmpty(etComment.getText())){
					etComment.setError(getResources().getString(R.string.error_field_required));
				} else {
					if(Utility.isNetworkAvailable(getActivity())){
						progressLayout.setVisibility(View.VISIBLE);
						layoutContainer.setVisibility(View.GONE);
						mAuthTask = new RestClientRequest(restClient,0,false);
						mAuthTask.AddParam("userId", String.valueOf(Utility.getPrefrencesIntData(getActivity(), "usertblid")));
						// groupId is sent as the postId the comment belongs to.
						mAuthTask.AddParam("postId", String.valueOf(groupId));
						mAuthTask.AddParam("comment", etComment.getText().toString());
						mAuthTask.setRequestMethod(RequestMethod.GET);
						mAuthTask.execute(WebResource.urls + "/"+WebResource.postNewComment);
					} else {
						Toast.makeText(getActivity(),getString(R.string.no_network), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	
	/**
	 * Replies with other ids or a code other than 200 only restore the overlay.
	 */
	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {

		@Override
		public void asyncResponse(String response, int responseCode, int id) {
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
			if(responseCode == HttpURLConnection.HTTP_OK) {
				JSONObject jo = null;
				if(id == 0) {
					try {
						jo = new JSONObject(response);
						int result = jo.getInt("Result");
						if(result > 0) {
							Toast.makeText(getActivity(),"New comment posted successfully.", Toast.LENGTH_LONG).show();
							// The screen closes only on a positive Result; otherwise it stays with
							// the typed comment kept.
							getFragmentManager().popBackStack();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	public void onDetach() {
		// A running request is cancelled, as its answer needs the activity. The shared views are
		// null if onCreateView never ran; the exception is caught so detaching still completes.
		try {
			super.onDetach();
			if(mAuthTask != null)
				mAuthTask.cancel(true);
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}

}
