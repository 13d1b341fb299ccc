/*
 * Shows a month calendar grid filled with events for the month and year in the fields month and
 * year. loadEvents shows the activity's progress layout, cancels any earlier request and asks the
 * event-list endpoint for that month. The restClient callback parses the response into eventList
 * and calls setdata, which builds a GridCellAdapter for the current month and year and updates the
 * header. The previous and next buttons change month and year first and then load, and the
 * retained instance lets onActivityCreated redraw a finished result without a new request.
 */
package com.tortetor.flo.menu;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortetor.flo.R;
import com.tortetor.flo.calendaradapter.GridCellAdapter;
import com.tortetor.flo.menu.eventsgallery.GalleryEventAdapter;
import com.tortetor.flo.menu.eventsgallery.GalleryEventListPojo;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends Fragment implements View.OnClickListener
{

	/**
	 * Header pattern, e.g. "March 2016".
	 */
	private final static String dateTemplate = "MMMM yyyy";
	private static final String tag = "SimpleCalendarViewActivity";
	private GridView calendarView;
	private GridCellAdapter adapter;
	private Calendar _calendar;
	/**
	 * month runs 1 to 12, unlike Calendar.MONTH; the buttons change it before each load.
	 */
	private int month, year;
	private final DateFormat dateFormatter = new DateFormat();
	private ImageView calendarToJournalButton;
	private Button currentMonth;
	private ImageButton prevMonth;
	private ImageButton nextMonth;
	/**
	 * Replaced on every response; it is empty after a failed or non-200 request.
	 */
	private ArrayList<GalleryEventListPojo> eventList;
	private RestClientRequest mAuthTask;
	private LinearLayout progressLayout;
	private FrameLayout layoutContainer;
	private GalleryEventAdapter eventAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Keeps month, year, eventList and mAuthTask when the activity is recreated.
		setRetainInstance(true);
		_calendar = Calendar.getInstance(Locale.getDefault());
		// Converts the 0-based Calendar.MONTH to 1 to 12.
		month = _calendar.get(Calendar.MONTH) + 1;
		year = _calendar.get(Calendar.YEAR);
		Log.d(tag, "Calendar Instance:= " + "Month: " + month + " " + "Year: "
				+ year);	
		
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_events, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		progressLayout = (LinearLayout)getActivity().findViewById(R.id.progress_layout);
		layoutContainer = (FrameLayout)getActivity().findViewById(R.id.frame_container);
		// Initialize the ImageButton widget
		prevMonth = (ImageButton) view.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);

		// Initialize the month label button
		currentMonth = (Button) view.findViewById(R.id.currentMonth);
		// After recreation, _calendar holds day 1 of the last month drawn, so this header matches
		// the grid.
		currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));

		// Initialize the ImageButton
		nextMonth = (ImageButton) view.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		
		calendarView = (GridView) view.findViewById(R.id.calendar);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		Utility.setTitle(getActivity(), getActivity().getString(R.string.events));		
		// If the retained request is still running, its callback draws into the new views, because
		// it reads the fields at call time.
		if(mAuthTask!=null){
			if(mAuthTask.getStatus() == AsyncTask.Status.FINISHED && eventList!=null){
				setdata();
			}
		}
		else{
			loadEvents(month, year);
		}
		
	}
	
	private void loadEvents(int month, int year) {

		if (Utility.isNetworkAvailable(getActivity())) {
			progressLayout.setVisibility(View.VISIBLE);
			layoutContainer.setVisibility(View.GONE);
			// A request for a month the user has already moved past must not draw into this one.
			if (mAuthTask != null)
				mAuthTask.cancel(true);
			// The web service id is not read by this callback.
			mAuthTask = new RestClientRequest(restClient,0, false);
			// Sent as month 1 to 12 and a four-digit year.
			mAuthTask.AddParam("month", String.valueOf(month));
			mAuthTask.AddParam("year", String.valueOf(year));
			mAuthTask.setRequestMethod(RequestMethod.GET);
			mAuthTask.execute(WebResource.urls+"/"+WebResource.event_List);
		} else {
			Toast.makeText(getActivity(),getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
		
	}

	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {
		
		@Override
		public void asyncResponse(String response, int responseCode,
				int webServiceId) {
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
			// Created before the status check, so a failed request still redraws the grid, with no
			// events.
			eventList = new ArrayList<>();
			if(responseCode==HttpURLConnection.HTTP_OK){
				Log.v("db2bi", " response ==="+response);
				JSONObject jsonObject;
				try {
					JSONArray objectArr = new JSONArray(response);
					for(int i = 0;i<objectArr.length();i++){
						jsonObject = objectArr.getJSONObject(i);
						GalleryEventListPojo galleryEventPojoObject = new GalleryEventListPojo(
								jsonObject.getInt("ID"),
								jsonObject.getString("EventName"),
								jsonObject.getString("Place"),
								jsonObject.getString("Discription"),
								jsonObject.getString("Date"), 
								jsonObject.getString("EventImage"),
								jsonObject.getInt("EventChapter"));
								
						eventList.add(galleryEventPojoObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Draws for the month and year fields as they are now. If a step was taken offline,
			// those fields have already moved past the grid on screen.
			setdata();
		}
	};
	
	private void setGridCellAdapterToDate(int month, int year) {
		// Takes the 1-based month, like the request.
		adapter = new GridCellAdapter(getActivity(), eventList, R.id.calendar_day_gridcell, month, year);
		// Calendar months start at 0, hence month - 1; the header text is taken from this
		// calendar. Day 1 keeps a long month's last days from rolling into the next month.
		_calendar.set(year, month - 1, 1);
		currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		
		if (v == prevMonth) {
			// January wraps back to December of the previous year, e.g. 1/2016 gives 12/2015.
			if (month <= 1) {
				month = 12;
				year--;
			} else {
				month--;
			}
			Log.d(tag, "Setting Prev Month in GridCellAdapter: " + "Month: "
					+ month + " Year: " + year);
			
				loadEvents(month, year);
		}
		if (v == nextMonth) {
			// December wraps to January of the next year, e.g. 12/2015 gives 1/2016.
			if (month > 11) {
				month = 1;
				year++;
			} else {
				month++;
			}
			Log.d(tag, "Setting Next Month in GridCellAdapter: " + "Month: "
					+ month + " Year: " + year);
			loadEvents(month, year);
		}
	}
	
	private void setdata(){
		setGridCellAdapterToDate(month, year);
	}
	
	@Override
	public void onDestroy() {
		Log.d(tag, "Destroying View ...");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Restores the shared activity layouts so that a pending load does not leave the container
		// hidden after detach.
		progressLayout.setVisibility(View.GONE);
		layoutContainer.setVisibility(View.VISIBLE);
	}
	
}
