/*
 * Shows one member's profile, fetched by the userId argument from a REST endpoint and drawn into a
 * fixed layout. onCreateView inflates the layout and init caches its views, so onActivityCreated,
 * which runs after it, can toggle visibility and start the request. The response arrives in
 * restClient, which parses it into the object field and passes it to setData. setData applies the
 * profile-visibility rule and then calls setProfile for the text fields and the image. Because the
 * instance is retained, mAuthTask and object survive a configuration change, and a finished result
 * is redrawn instead of fetched again.
 */
package com.tortetor.flo.menu.connect;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import com.tortetor.cache.ImageLoader;
import com.tortetor.flo.R;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewContactDetailsFragment extends Fragment {

	private ImageView imgProfile;
	private TextView memberName, memberDegination, memberCompany, noContent;
	private View deviderView, devider;
	private ScrollView scrollV, scrollProfile;
	private TextView basicInfoHeader, birthdayLevel,
			birthdayValue, homeTownLevel, homeTownValue;

	private TextView companyDetailsHeader, companyName, companyValue,
			companyAddressLevel, companyAddressValue, companyPinLevel,
			companyPinValue, companyEmailLevel, companyEmailValue,
			businessInfoHeader;

	private TextView hideProfile;

	private ProgressBar progressLayout;

	/**
	 * Non-null once a request has been started; onActivityCreated uses it to tell a first start
	 * from a re-creation of the view.
	 */
	private RestClientRequest mAuthTask;

	/**
	 * Parsed response, kept so a re-created view can be filled again; the image step of setProfile
	 * also reads it.
	 */
	private JSONObject object;

	private ImageLoader loader;

	private int userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = new ImageLoader(getActivity());
		// A missing argument gives 0, which is then sent as the userId parameter and used in the
		// image path.
		userId = getArguments().getInt("userId", 0);

		// Retaining keeps mAuthTask, object and userId across activity re-creation, but
		// onCreateView still runs again, so init rebinds the view fields that the callback writes
		// to.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utility.setTitle(getActivity(),
				getActivity().getString(R.string.contact_details));
		// When a task exists, the data is redrawn only if the task has finished and the response
		// parsed; a task still running will deliver to restClient, which writes into the freshly
		// bound views.
		if (mAuthTask != null) {
			if (mAuthTask.getStatus() == AsyncTask.Status.FINISHED && object != null) {
				setData(object);
			}
		} else if (Utility.isNetworkAvailable(getActivity())) {
			// The profile views and the no-content text are hidden while the spinner shows;
			// request id 0 matches the case handled in asyncResponse.
			profileShow(false);
			noContent.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			mAuthTask = new RestClientRequest(restClient, 0, false);
			mAuthTask.AddParam("userId", String.valueOf(userId));
			mAuthTask.setRequestMethod(RequestMethod.GET);
			mAuthTask.execute(WebResource.urls + "/"
					+ WebResource.getProfileInfo);

		} else {
			// When offline with no earlier task, profileShow(false) leaves the no-content text
			// showing, and no retry is scheduled.
			progressLayout.setVisibility(View.GONE);
			profileShow(false);
			Toast.makeText(getActivity(),
					getString(R.string.no_network), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.contact_view_layout, container, false);

		init(view);
		return view;

	}

	/**
	 * scrollV and scrollProfile share one view id, and so do deviderView and devider, so
	 * profileShow and hideProfile act on the same widgets.
	 */
	private void init(View view) {
		scrollV = (ScrollView) view.findViewById(R.id.scrollVProfile);
		deviderView = view.findViewById(R.id.profile_devider);
		progressLayout = (ProgressBar) view
				.findViewById(R.id.progressBar_profile);
		noContent = (TextView) view.findViewById(R.id.txt_nocontent);

		imgProfile = (ImageView) view.findViewById(R.id.img_profile_photo);

		memberName = (TextView) view.findViewById(R.id.tv_profile_member);
		memberDegination = (TextView) view
				.findViewById(R.id.tv_profile_degination);
		memberCompany = (TextView) view.findViewById(R.id.tv_profile_person_cmp);

		devider = view.findViewById(R.id.profile_devider);
		scrollProfile = (ScrollView) view.findViewById(R.id.scrollVProfile);

		hideProfile = (TextView) view.findViewById(R.id.textHideProfile);

		basicInfoHeader = (TextView) view
				.findViewById(R.id.tv_profile_basic_info_header);
		birthdayLevel = (TextView) view
				.findViewById(R.id.tv_profile_birthday_level);
		birthdayValue = (TextView) view
				.findViewById(R.id.tv_profile_birthday_value);
		homeTownLevel = (TextView) view
				.findViewById(R.id.tv_profile_hometown_level);
		homeTownValue = (TextView) view
				.findViewById(R.id.tv_profilee_home_town_value);

		companyDetailsHeader = (TextView) view
				.findViewById(R.id.tv_profile_company_info_header);
		companyName = (TextView) view
				.findViewById(R.id.tv_profile_company_name_level);
		companyValue = (TextView) view
				.findViewById(R.id.tv_profile_company_value);
		companyAddressLevel = (TextView) view
				.findViewById(R.id.tv_profile_company_address_level);
		companyAddressValue = (TextView) view
				.findViewById(R.id.tv_profile_company_address_value);
		companyPinLevel = (TextView) view
				.findViewById(R.id.tv_profile_company_pin_level);
		companyPinValue = (TextView) view
				.findViewById(R.id.tv_profile_company_pin_value);
		companyEmailLevel = (TextView) view
				.findViewById(R.id.tv_profile_company_email_level);
		companyEmailValue = (TextView) view
				.findViewById(R.id.tv_profile_company_email_value);
		businessInfoHeader = (TextView) view
				.findViewById(R.id.tv_profile_business_header);
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the layout keeps its space while the hidden-profile
	 * notice shows; profileShow uses GONE for the loading and empty states.
	 */
	private void hideProfile(boolean isHide) {
		if (isHide) {
			imgProfile.setVisibility(View.INVISIBLE);
			memberName.setVisibility(View.INVISIBLE);
			memberDegination.setVisibility(View.INVISIBLE);
			memberCompany.setVisibility(View.INVISIBLE);
			devider.setVisibility(View.INVISIBLE);
			scrollProfile.setVisibility(View.INVISIBLE);
			hideProfile.setVisibility(View.VISIBLE);
		} else {
			imgProfile.setVisibility(View.VISIBLE);
			memberName.setVisibility(View.VISIBLE);
			memberDegination.setVisibility(View.VISIBLE);
			memberCompany.setVisibility(View.VISIBLE);
			devider.setVisibility(View.VISIBLE);
			scrollProfile.setVisibility(View.VISIBLE);
			hideProfile.setVisibility(View.GONE);
		}

	}

	/**
	 * A value of 2 always hides the profile, and 1 hides it only when the stored member_type
	 * preference is 0. Any other value, including a missing key read as 0, shows it. For example,
	 * IsProfileVisible 1 with member_type 3 reaches setProfile.
	 */
	private void setData(JSONObject object) {
		if (object.optInt("IsProfileVisible") == 2) {
			hideProfile(true);
		} else if (object.optInt("IsProfileVisible") == 1
				&& Utility.getPrefrencesIntData(getActivity(), "member_type") == 0) {
			hideProfile(true);
		} else {
			hideProfile(false);
			setProfile(object);
		}
	}

	private void setProfile(JSONObject object) {
		Log.v("Profile", " setting profile data");
		// Each field falls back to the text "Not mentioned". The first four checks use optString's
		// own default for a missing key, and the later ones pass null as that default.
		if (!Utility.stringIsNull(object.optString("Name"))) {
			memberName.setText(object.optString("Name"));
		} else {
			memberName.setText("Not mentioned");
		}

		if (!Utility.stringIsNull(object.optString("Org"))) {
			memberCompany.setText(object.optString("Org"));
		} else {
			memberCompany.setText("Not mentioned");
		}

		if (!Utility.stringIsNull(object.optString("Position"))) {
			memberDegination.setText(object.optString("Position"));
		} else {
			memberDegination.setText("Not mentioned");
		}

		if (!Utility.stringIsNull(object.optString("Birthday"))) {
			birthdayValue.setText(object.optString("Birthday"));
		} else {
			birthdayValue.setText("Not mentioned");
		}

		if (!Utility.stringIsNull(object.optString("HomeTown", null))) {
			homeTownValue.setText(object.optString("HomeTown"));
		} else {
			homeTownValue.setText("Not mentioned");
		}

		if (!Utility.stringIsNull(object.optString("Org", null))) {
			companyValue.setText(object.optString("Org"));
		} else {
			companyValue.setText("Not mentioned");
		}

		if (!Utility.stringIsNull(object.optString("CompanyAddress", null))) {
			companyAddressValue.setText(object.optString("CompanyAddress"));
		} else {
			companyAddressValue.setText("Not mentioned");
		}

		if (!Utility.stringIsNull(object.optString("PinCode", null))) {
			companyPinValue.setText(object.optString("PinCode"));
		} else {
			companyPinValue.setText("Not mentioned");
		}

		// The email is shown only when it is present and its own code allows it, by the same rule
		// as the profile (2, or 1 with member_type 0, hides it); a hidden email removes both label
		// and value.
		if (!Utility.stringIsNull(object.optString("CompanyEmail", null))) {

			if (object.optInt("IsEmailidVisible") == 2) {
				companyEmailLevel.setVisibility(View.GONE);
				companyEmailValue.setVisibility(View.GONE);
			} else if (object.optInt("IsEmailidVisible") == 1
					&& Utility.getPrefrencesIntData(getActivity(), "member_type") == 0) {
				companyEmailLevel.setVisibility(View.GONE);
				companyEmailValue.setVisibility(View.GONE);
			} else {
				companyEmailValue.setText(object
						.optString("CompanyEmail"));
			}

		} else {
			companyEmailValue.setText("Not mentioned");
		}

		// Only the third case loads a picture; in the first two, the image view keeps whatever it
		// already holds.
		if (object.optInt("IsPicVisible") == 2) {

		} else if (object.optInt("IsPicVisible") == 1
				&& Utility.getPrefrencesIntData(getActivity(), "member_type") == 0) {

		} else {
			setProfile();
		}

	}

	/**
	 * The Image field only decides whether to load; the URL is built from userId, so userId 42
	 * gives user_profile_image_path + "42.jpg", with img_person_120px as the placeholder. Reads
	 * the object field, so it must run after asyncResponse has stored it.
	 */
	private void setProfile() {
		if (!Utility.stringIsNull(object.optString("Image", null))) {
			loader.DisplayImage(WebResource.user_profile_image_path
					+ this.userId + ".jpg",
					imgProfile, R.drawable.img_person_120px);
		}

	}

	// API call for getting the member profile

	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {

		@Override
		public void asyncResponse(String response, int responseCode,
				int webServiceId) {
			// The progress bar is hidden for every response code. On a non-200 code or bad JSON
			// the view stays in its no-content state, with the text shown.
			progressLayout.setVisibility(View.GONE);
			noContent.setVisibility(View.VISIBLE);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				try {
					// Only request id 0 is handled; any other id leaves the no-content state in
					// place.
					switch (webServiceId) {
					case 0:
						object = new JSONObject(response);
						profileShow(true);
						setData(object);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Switches between the loaded layout and the empty one; GONE collapses the views so the
	 * no-content text and spinner take the space.
	 */
	private void profileShow(boolean isShow) {

		if (isShow) {
			memberName.setVisibility(View.VISIBLE);
			memberCompany.setVisibility(View.VISIBLE);
			memberDegination.setVisibility(View.VISIBLE);
			imgProfile.setVisibility(View.VISIBLE);

			deviderView.setVisibility(View.VISIBLE);
			scrollV.setVisibility(View.VISIBLE);
			noContent.setVisibility(View.GONE);

		} else {

			memberName.setVisibility(View.GONE);
			memberCompany.setVisibility(View.GONE);
			memberDegination.setVisibility(View.GONE);
			imgProfile.setVisibility(View.GONE);

			deviderView.setVisibility(View.GONE);
			scrollV.setVisibility(View.GONE);
			noContent.setVisibility(View.VISIBLE);

		}

	}
}
