/*
 * Collects profile fields from a form, lets the user pick a birth date through a DatePickerDialog,
 * and mails the values as an HTML body through a GET request to the sendMail web resource. The
 * submit click reads the fields, sendMessage builds the body and starts RestClientRequest, and
 * restClient receives the reply when it completes. The progress layout and frame container belong
 * to the host activity; they are swapped while the request runs and swapped back in the callback
 * and in onDetach.
 */
package com.tortetor.flo.profile;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetor.flo.R;
import com.tortetor.flo.alertDialog;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import java.net.HttpURLConnection;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileFragment extends Fragment
{
	private DatePickerDialog dateDialog;
	/**
	 * Set once in init; the date listener only accepts a picked date earlier than this moment.
	 */
	private Calendar cal;
	private LinearLayout progressLayout;
	private TextView fullName;
	private EditText mobile, companyName, homeTown, companyAddress, companyPin, companyEmail, dob;
	private RestClientRequest mAuthTask;
	private Button btnSubmit;
	private FrameLayout layoutContainer;
	/**
	 * Indexed by the zero-based month from the date picker, so it needs exactly twelve entries in
	 * calendar order.
	 */
	private String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_update_profile, container, false);
		init(view);		
		return view;
	}

	private void init(View view)
	{
		// Looked up on the activity, not on this fragment's view, so these two views are shared
		// with the host and its other fragments.
		progressLayout = (LinearLayout) getActivity().findViewById(R.id.progress_layout);
		layoutContainer = (FrameLayout) getActivity().findViewById(R.id.frame_container);
		fullName = (EditText) view.findViewById(R.id.etName);
		mobile = (EditText) view.findViewById(R.id.etMobile);
		homeTown = (EditText) view.findViewById(R.id.etHomeTown);
		dob = (EditText) view.findViewById(R.id.etDOB);

		cal = Calendar.getInstance();
		// Opens on the current date; dateSetListener writes the chosen value into dob.
		dateDialog = new DatePickerDialog(getActivity(), dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

		dob.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dateDialog.show();				
			}
		});
		companyName = (EditText) view.findViewById(R.id.etCompany);
		companyAddress = (EditText) view.findViewById(R.id.etAddress);
		companyPin = (EditText) view.findViewById(R.id.etPin);
		companyEmail = (EditText) view.findViewById(R.id.etEmail);
		btnSubmit = (Button) view.findViewById(R.id.button_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String fName = fullName.getText().toString();
				String mbl = mobile.getText().toString();
				String hmTwn = homeTown.getText().toString();
				String mDob = dob.getText().toString();
				String mCompany = companyName.getText().toString();
				String mCmpAddress = companyAddress.getText().toString();
				String mPin = companyPin.getText().toString();
				String mEmail = companyEmail.getText().toString();

				if ((Utility.stringIsNull(fName) || Utility.stringIsNull(mbl) || Utility.stringIsNull(mDob)) && Utility.stringIsNull(hmTwn) && Utility.stringIsNull(mCompany) && Utility.stringIsNull(mCmpAddress) && Utility.stringIsNull(mPin) && Utility.stringIsNull(mEmail))
				{
					alertDialog.showDialog(getActivity(), getActivity().getString(R.string.please_fill_the_details_));
				} else
				{
					sendMessage(fName, mbl, hmTwn, mDob, mCompany, mCmpAddress, mPin, mEmail);
				}
			}
		});		
	}

	private void sendMessage(String fullName, String mbl, String hmTown, String mDob, String mCompany, String cmpAddress, String mPin, String mEmail)
	{
		// Every value is concatenated as entered, empty ones included, between br tags so the mail
		// shows one label per line.
		String strBody = 
				"This message is generated from Mobile App:<br/></br>" +
				"<b>My profile update details are:<b> <br/>Full Name: "+ fullName+
				"<br/></br>Mobile: "+mbl+
				"<br/></br>Home Town: "+hmTown+
				"<br/></br>DOB: "+mDob+
				"<br/></br>Company Name: "+mCompany+
				"<br/></br>Company Address: "+cmpAddress+
				"<br/></br>Pin: "+mPin+
				"<br/></br>Company Email: "+mEmail+"<br/></br>";
		
		if (Utility.isNetworkAvailable(getActivity()))
		{
			progressLayout.setVisibility(View.VISIBLE);
			layoutContainer.setVisibility(View.GONE);
			// The fragment's container stays hidden behind the progress layout until asyncResponse
			// restores both.
			mAuthTask = new RestClientRequest(restClient, 1, false);
			mAuthTask.AddParam("bcc", "office@mail.example");
			mAuthTask.AddParam("mailHeader", "Update Profile Request");
			mAuthTask.AddParam("message", strBody);
			mAuthTask.setRequestMethod(RequestMethod.GET);
			mAuthTask.execute(WebResource.urls + "/" + WebResource.sendMail);
		} 
		else
		{
			Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Restores the views first so they come back for any response code; the body is parsed only
	 * for HTTP 200, where a Result of 1 shows the success toast and any other value the failure
	 * toast.
	 */
	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete()
	{
		@Override
		public void asyncResponse(String response, int responseCode, int webServiceId)
		{
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
			
			try
			{
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					Log.v("db2bi", " Send mail ===" + response);
					
					JSONObject jsonResponse = new JSONObject(response);
					int result = jsonResponse.getInt("Result");
					
					if(result == 1)
					{
						Toast.makeText(getActivity(), "Update Information sent successfully", Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(getActivity(), "Failled to send.", Toast.LENGTH_LONG).show();
					}
				}
				
				// Reached for any response code, so the fragment leaves the back stack even after
				// a failure; a JSONException thrown while parsing jumps past this and keeps the
				// fragment open.
				getFragmentManager().popBackStack();
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch(NullPointerException ex)
			{
			}
		}
	};
	
	
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// cal2 keeps the current time of day from getInstance, which is later than cal, so
			// picking today's date is rejected; picking day 5, month index 2, year 1990 gives
			// "5-Mar-1990".
			Calendar cal2 = Calendar.getInstance();
			cal2.set(year, monthOfYear, dayOfMonth);

			if (cal2.before(cal))
			{
				dob.setText(new StringBuilder().append(dayOfMonth).append("-").append(months[monthOfYear]).append("-").append(year).toString());
			} else
			{
				Toast.makeText(UpdateProfileFragment.this.getActivity(), "Birthday Should Be Less Than Current Date.", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Restores the shared views in case the fragment is detached while a request is still running,
	 * so the host does not stay on the progress layout; the NullPointerException is caught when
	 * these views were never looked up.
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();
		
		try
		{
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
		}
		catch(NullPointerException ex)
		{
			ex.printStackTrace();
		}
	}
}
