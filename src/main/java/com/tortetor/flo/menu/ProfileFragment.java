/*
 * Reads the user table id from preferences in onCreate, builds the views in onCreateView, and in
 * onActivityCreated asks GetMyProfileInfo for that id. asyncResponse fills the three text views
 * from the reply and, when the reply names an image, loads the photo through ImageLoader's shared
 * cache. Opening the update screen replaces this fragment's view, so returning from it runs
 * onActivityCreated again and fetches fresh data.
 */
package com.tortetor.flo.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import com.tortetor.cache.ImageLoader;
import com.tortetor.flo.R;
import com.tortetor.flo.profile.UpdateProfileFragment;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's profile (name, organisation, position, photo) from GetMyProfileInfo. The
 * dashboards pass "userTblId" 0, which means the signed-in user, the only one shown here. The
 * update button opens UpdateProfileFragment on the back stack.
 */
public class ProfileFragment extends Fragment implements RestClientRequest.OnAsyncRequestComplete {

	private ImageView imgProfile;
	private TextView memberName, memberCompany, memberDesignation;
	private RestClientRequest mAuthTask;
	private ImageLoader loader;
	private int userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = new ImageLoader(getActivity());
		// Read once here, so a change of signed-in user needs a new fragment.
		userId = Utility.getPrefrencesIntData(getActivity(), "usertblid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile, container, false);
		imgProfile = (ImageView) view.findViewById(R.id.img_profile_photo);
		memberName = (TextView) view.findViewById(R.id.tv_profile_member);
		memberCompany = (TextView) view.findViewById(R.id.tv_profile_person_cmp);
		memberDesignation = (TextView) view.findViewById(R.id.tv_profile_degination);
		Button btnUpdate = (Button) view.findViewById(R.id.btn_update_profile);
		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().beginTransaction()
						.replace(R.id.frame_container, new UpdateProfileFragment())
						.addToBackStack(null).commit();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utility.setTitle(getActivity(), getActivity().getString(R.string.profile));
		// Without network only a toast appears, and the fields keep their layout text.
		if (Utility.isNetworkAvailable(getActivity())) {
			mAuthTask = new RestClientRequest(this, 0, false);
			mAuthTask.AddParam("userId", String.valueOf(userId));
			mAuthTask.setRequestMethod(RequestMethod.GET);
			mAuthTask.execute(WebResource.urls + "/" + WebResource.getProfileInfo);
		} else {
			Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void asyncResponse(String response, int responseCode, int webServiceId) {
		// Any other code, or a body that is not JSON, leaves the fields as they are, with no
		// message.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			try {
				JSONObject object = new JSONObject(response);
				// optString gives an empty string for a missing key, which setText turns into "Not
				// mentioned" if Utility.stringIsNull treats it as empty.
				setText(memberName, object.optString("Name"));
				setText(memberCompany, object.optString("Org"));
				setText(memberDesignation, object.optString("Position"));
				// The photo is named after the user id, as in ViewContactDetailsFragment.
				if (!Utility.stringIsNull(object.optString("Image", null))) {
					loader.DisplayImage(WebResource.user_profile_image_path + userId + ".jpg",
							imgProfile, R.drawable.img_person_120px);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void setText(TextView view, String value) {
		// Shared fallback for the three profile fields.
		view.setText(Utility.stringIsNull(value) ? "Not mentioned" : value);
	}
}
