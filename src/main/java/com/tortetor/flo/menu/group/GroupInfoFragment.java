/*
 * Shows one discussion post with its author, text, date and counts, loads the post's comments from
 * the server, and lets the user like the post once or open a comment form. The post fields arrive
 * as fragment arguments read in onCreate. Views are bound in onCreateView and filled from those
 * fields in onActivityCreated, and only then is the comments request sent. One callback,
 * restClient, serves both requests and tells them apart by the web service id given to
 * RestClientRequest: 0 for the comment list, 1 for a like. While the comment request runs, the
 * activity's progress layout replaces its frame container, and the callback and onDetach swap them
 * back.
 */
package com.tortetor.flo.menu.group;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetor.cache.ImageLoader;
import com.tortetor.flo.R;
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

public class GroupInfoFragment extends Fragment implements View.OnClickListener {
	private ListView listViewComments;
	private List<CommentDetails> commentList;
	private CommentsAdapter commentAdapter;
	private RestClientRequest mAuthTask;
	private int userId;
	private String userName, userDesignation;
	// Header data init
	private TextView txtUserName, txtDesignation, txtGroupTitle,
			txtGroupdetails;
	private ImageView imgPhoto;
	private ImageLoader loader;

	private LinearLayout progressLayout;
	private FrameLayout layoutContainer;
	// footer data init
	private TextView txtComments, txtLikes;
	private TextView txtDate;
	private ImageButton btnLike;
	private Button btnAddCommment;
	/**
	 * Both counts start from the arguments; likes rises by one for each accepted like, and
	 * comments is replaced by the size of the loaded list.
	 */
	private int comments, likes;
	private String date;

	// Comment post like
	private String gName, gDetails;
	private int groupId;
	private ProgressDialog pDialog;
	/**
	 * Set once the server accepts a like; from then on onClick refuses further likes for the life
	 * of this instance without sending a request.
	 */
	private boolean isLikedSuccess;

	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {

		@Override
		public void asyncResponse(String response, int responseCode,int webServiceId) {
			// Runs for both request kinds, including the comment fetch, where the dialog was never
			// shown; Dialog.dismiss does nothing when the dialog is not showing.
			pDialog.dismiss();
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
			try {
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// Any id other than 0 is handled as the reply to a like.
					if (webServiceId == 0) {
						// A missing key in any item throws JSONException, which the catch below
						// only logs, so setData is skipped and the screen keeps what it showed.
						JSONArray arr = new JSONArray(response);
						commentList = new ArrayList<CommentDetails>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							CommentDetails details = new CommentDetails(obj.getInt("ID"), obj.getInt("PostID"), 
									obj.getInt("MembershipID"), obj.getString("MembershipUserName"), 
									obj.getString("Comments"), obj.getString("Date"));
							commentList.add(details);
						}
						// An empty array skips setData, so the comment count from the arguments
						// stays, and the list stays hidden if that count was 0.
						if (commentList.size() > 0) {
							setData();
						}
					}else{
						//like post
						JSONObject object=new JSONObject(response);
						// A positive Result counts as a new like; zero or less is read as a like
						// already on record.
						if(object.getInt("Result")>0){
							isLikedSuccess=true;
							likes = likes + 1;
							// Example: likes 0 becomes 1 and reads "1 like"; 1 becomes 2 and reads
							// "2 likes".
							if (likes <= 1) {
								txtLikes.setText(likes + " like");
							} else {
								txtLikes.setText(likes + " likes");
							}
							Toast.makeText(getActivity(),"Post liked successfully", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(),"You already liked this post",Toast.LENGTH_SHORT).show();
						}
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
		loader = new ImageLoader(getActivity());
		// The arguments must hold the post data under these keys; a missing int key falls back to
		// 0.
		Bundle bundle = getArguments();
		userId = bundle.getInt("userId", 0);
		userName = bundle.getString("userName");
		userDesignation = bundle.getString("userDesignation");
		groupId = bundle.getInt("groupId", 0);
		gName = bundle.getString("gname");
		gDetails = bundle.getString("details");
		date = bundle.getString("date");
		comments = bundle.getInt("comments", 0);
		likes = bundle.getInt("likes", 0);
		// Built once here and reused by every like request.
		pDialog=new ProgressDialog(getActivity());
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("Please wait ...");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both views belong to the host activity's layout, not this fragment's, and the progress
		// swap needs them to exist there.
		progressLayout=(LinearLayout)getActivity().findViewById(R.id.progress_layout);
		layoutContainer=(FrameLayout)getActivity().findViewById(R.id.frame_container);
		View view = inflater.inflate(R.layout.fragment_group_info, container,
				false);
		init(view);
		return view;
	}

	private void init(View view) {
		listViewComments = (ListView) view.findViewById(R.id.lvComments);
		// header data bind
		txtUserName = (TextView) view.findViewById(R.id.txtName);
		txtDesignation = (TextView) view.findViewById(R.id.txtDesignation);
		imgPhoto = (ImageView) view.findViewById(R.id.photo_image);
		txtGroupTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtGroupdetails = (TextView) view.findViewById(R.id.txt_details);
		// Footer data bind
		txtComments = (TextView) view.findViewById(R.id.txtComments);
		txtDate = (TextView) view.findViewById(R.id.txtDatePost);
		txtLikes = (TextView) view.findViewById(R.id.txtLikes);
		btnLike=(ImageButton)view.findViewById(R.id.btnLike);
		btnAddCommment = (Button) view.findViewById(R.id.btnAddComment);
		btnLike.setOnClickListener(this);
		btnAddCommment.setOnClickListener(this);
	}

	/**
	 * Needs the views bound by init, which is why it runs from onActivityCreated after
	 * onCreateView; any string that Utility.stringIsNull flags shows as blank text.
	 */
	private void setInitData() {
		txtUserName.setText(Utility.stringIsNull(userName) ? "" : userName);
		txtDesignation.setText(Utility.stringIsNull(userDesignation) ? ""
				: userDesignation);
		loader.DisplayImage(WebResource.user_profile_image_path
				+ userId + ".jpg", imgPhoto,R.drawable.img_person_70px);
		txtGroupTitle.setText(Utility.stringIsNull(gName) ? "" : gName);
		txtGroupdetails.setText(Utility.stringIsNull(gDetails) ? "" : gDetails);
		// With no comments the list is hidden but keeps its space (INVISIBLE, not GONE); setData
		// makes it visible again once comments arrive.
		if (comments == 0) {
			listViewComments.setVisibility(View.INVISIBLE);
		}
		// 0 and 1 both take the singular, so a count of 0 reads "0 comment".
		if (comments <= 1) {
			txtComments.setText(comments + " comment");
		} else {
			txtComments.setText(comments + " comments");
		}
		if (likes <= 1) {
			txtLikes.setText(likes + " like");
		} else {
			txtLikes.setText(likes + " likes");
		}
		txtDate.setText(date);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets the title to the action bar.
		Utility.setTitle(getActivity(),getActivity().getString(R.string.discussion_forum));
		setInitData();
		if (Utility.isNetworkAvailable(getActivity())) {
			progressLayout.setVisibility(View.VISIBLE);
			layoutContainer.setVisibility(View.GONE);
			// Id 0 routes the reply to the comment-list branch of restClient.
			mAuthTask = new RestClientRequest(restClient, 0,
					false);
			mAuthTask.AddParam("postId", String.valueOf(groupId));
			mAuthTask.setRequestMethod(RequestMethod.GET);
			mAuthTask.execute(WebResource.urls + "/" + WebResource.getAllComments);
		} else {
			Toast.makeText(getActivity(), getString(R.string.no_network),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Corrects a count from the arguments that is out of date by replacing it with the number of
	 * loaded comments, then attaches a new adapter over commentList.
	 */
	private void setData() {
		try {
			comments = commentList.size();
			if (comments <= 1) {
				txtComments.setText(comments + " comment");
			} else {
				txtComments.setText(comments + " comments");
			}
			commentAdapter = new CommentsAdapter(getActivity(), commentList);
			listViewComments.setVisibility(View.VISIBLE);
			listViewComments.setAdapter(commentAdapter);
			Utility.setListViewHeightBasedOnChildren(listViewComments);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLike:
			Log.v("db2bi", "Likes===" + likes);
			// Cancels whatever request is still running, which may be the comment fetch, before
			// the like request is created.
			if (mAuthTask != null) {
				mAuthTask.cancel(true);
			}
			if(isLikedSuccess){
				Toast.makeText(getActivity(),"You already liked this post", Toast.LENGTH_LONG).show();
				return;
			}
			if (Utility.isNetworkAvailable(getActivity())) {
				pDialog.show();
				mAuthTask = new RestClientRequest(restClient,1, false);
				mAuthTask.AddParam("isLike", "1");
				mAuthTask.AddParam("postId", String.valueOf(groupId));
				// The userId sent is the stored preference for the current user, not the post
				// author's userId from the arguments.
				mAuthTask.AddParam("userId", String.valueOf(Utility.getPrefrencesIntData(getActivity(),"usertblid")));
				mAuthTask.setRequestMethod(RequestMethod.GET);
				mAuthTask.execute(WebResource.urls + "/" + WebResource.likePost);
			} else {
				Toast.makeText(getActivity(),getString(R.string.no_network), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnAddComment:
			PostCommentFragment postCommentFragment=new PostCommentFragment();
			Bundle bundle=new Bundle();
			bundle.putInt("groupId", groupId);
			postCommentFragment.setArguments(bundle);
			// Replacing frame_container destroys this view; addToBackStack lets Back return here,
			// which rebuilds the view and reruns onActivityCreated, so the comments are fetched
			// again.
			getFragmentManager().beginTransaction().replace(R.id.frame_container, postCommentFragment).addToBackStack(null).commit();
			break;
		default:
			break;
		}
	}
	@Override
	public void onDetach() {
		// This restores the activity's container if the fragment leaves mid-request, and cancels
		// that request, whose answer needs the activity. The catch covers views that were never
		// looked up.
		try
		{
			super.onDetach();
			if (mAuthTask != null)
				mAuthTask.cancel(true);
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
		}
		catch(NullPointerException e){
			e.printStackTrace();
		}
	}
}
