/*
 * Shows a list of events fetched from the server, newest first, with a spinner that narrows the
 * list to one chapter. When the activity is created, a GET for the event list starts only if no
 * request has been made yet. The chapter list is fetched only when the user first touches the
 * spinner. Both requests report to the same callback, which tells them apart by the method id
 * given to RestClientRequest and swaps the host activity's progress and container views back.
 * Choosing a spinner entry rebuilds the adapter from the full list or a filtered copy, and tapping
 * a row opens a gallery for that event's id.
 */
package com.tortetor.flo.menu;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.tortetor.flo.R;
import com.tortetor.flo.menu.eventsgallery.GalleryEventAdapter;
import com.tortetor.flo.menu.eventsgallery.GalleryEventListPojo;
import com.tortetor.flo.menu.eventsgallery.GalleryFragment;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsGalleryFragment extends Fragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Spinner labels. Index 0 is always the "All" entry, and a length of 1 means chapters have not
	 * been loaded yet.
	 */
	private String[] chaptersName = {"All"};
	private ListView listView;
	private Spinner chapterSpinner;
	private ArrayAdapter<String> chapterAdapter;
	private List<GalleryEventListPojo> eventGalleryList;
	private List<GalleryEventListPojo> displayedList;
	private RestClientRequest mAuthTask;
	private GalleryEventAdapter adapter;
	private LinearLayout progressLayout;
	private FrameLayout layoutContainer;
	private LinearLayout linearTop;
	/**
	 * Server chapter ids, matched to chaptersName by index, so spinner position p filters on
	 * chapterIds[p]. Entry 0 stands for no filter.
	 */
	private int[] chapterIds={0};
	/**
	 * Parses dates such as "5 Mar 2014", reading month names in English as the server sends them.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance and its fields, including the request and the fetched list, when the
		// activity is recreated. onActivityCreated relies on this to avoid fetching again.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_event_gallery,
				container, false);
		init(view);
		return view;
	}

	private void init(View v) {
		// The progress and container views belong to the host activity, not this fragment's
		// layout. They are toggled so that only one of them shows while a request runs.
		progressLayout = (LinearLayout) getActivity().findViewById(
				R.id.progress_layout);
		layoutContainer=(FrameLayout)getActivity().findViewById(R.id.frame_container);
		listView = (ListView) v.findViewById(R.id.listBirthday);
		listView.setOnItemClickListener(this);
		linearTop=(LinearLayout)v.findViewById(R.id.linear_top);
		
		chapterSpinner = (Spinner) v.findViewById(R.id.spinnerChapter);
		chapterSpinner.setOnItemSelectedListener(this);
		// Starts with only "All" so the spinner has an entry before chapters are fetched.
		setchapterData(chaptersName);
		
		// Chapters are loaded on the first touch of the spinner; the touch is consumed while loading
		chapterSpinner.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean isCallAsyncTask=false;
				// Either array holding just the "All" entry means no chapter response has filled
				// them. Every touch then retries the fetch, including after a non-200 reply or an
				// empty chapter array.
				if((chaptersName.length==1)||(chapterIds.length==1)) { 
					isCallAsyncTask=true;
					// One fetch per gesture; the gesture's later events are consumed with it.
					if(event.getAction()!=MotionEvent.ACTION_DOWN)
						return isCallAsyncTask;
					progressLayout.setVisibility(View.VISIBLE);
					layoutContainer.setVisibility(View.GONE);
					// Method id 0 sends the response to the chapter branch of the callback. This
					// request replaces mAuthTask.
					mAuthTask =new RestClientRequest(restClient, 0, false);
					mAuthTask.setRequestMethod(RequestMethod.GET);
					mAuthTask.execute(WebResource.urls + "/" + WebResource.getChapters);
				} 
				return isCallAsyncTask;
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utility.setTitle(getActivity(),getActivity().getString(R.string.gallery));
		// A non-null task means this retained fragment already made a request. After recreation
		// the list is only reattached to the new ListView if data has arrived, and a task still
		// running calls setdata itself from the callback.
		if (mAuthTask != null) {
			if (mAuthTask.getStatus() == AsyncTask.Status.FINISHED) {
				if (eventGalleryList != null) {
					setdata(eventGalleryList);
				} 
			}
		} else {
			if (Utility.isNetworkAvailable(getActivity())) {
				progressLayout.setVisibility(View.VISIBLE);
				layoutContainer.setVisibility(View.GONE);
				mAuthTask=new RestClientRequest(restClient, 1, false);
				// The parameter date is sent as "0". Method id 1 selects the event-list branch of
				// the callback.
				mAuthTask.AddParam("date","0");
				mAuthTask.setRequestMethod(RequestMethod.GET);
				mAuthTask.execute(WebResource.urls + "/" + WebResource.event_List);
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.no_network), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	RestClientRequest.OnAsyncRequestComplete restClient =new RestClientRequest.OnAsyncRequestComplete() {
		
		@Override
		public void asyncResponse(String response, int responseCode, int methodId) {
			// The views are restored before the response code is checked, so a failed or non-200
			// response still hides the progress view.
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				Log.v("db2bi", " response ===" + response);
				try {
					JSONArray jAr = new JSONArray(response);
					
					// 0 = chapter list, otherwise event list
					if(methodId==0)
					{
						// One extra slot at index 0 holds "All". For a response of 3 chapters,
						// both arrays get length 4 and chapter i lands at index i+1.
						chapterIds=new int[jAr.length()+1];
						chaptersName=new String[jAr.length()+1];
						chapterIds[0]=0;
						chaptersName[0]= "All";
						for(int i=0;i<jAr.length();i++)
						{
							JSONObject jsonObject=jAr.getJSONObject(i);
							chapterIds[i+1]=jsonObject.getInt("ID");
							chaptersName[i+1]=jsonObject.getString("Name");
						}
						setchapterData(chaptersName);
						// Opens the dropdown that the consumed touch did not open, now showing the
						// loaded chapters.
						chapterSpinner.performClick();
					}
					else
					{
					// A fresh list replaces any earlier one. A missing key or wrong type in any
					// entry throws JSONException, which leaves this list partly filled and never
					// handed to the adapter.
					eventGalleryList = new ArrayList<GalleryEventListPojo>();
					for (int i = 0; i < jAr.length(); i++) {
						JSONObject jOb = jAr.getJSONObject(i);
						GalleryEventListPojo eventGallery = new GalleryEventListPojo(
								jOb.getInt("ID"),
								jOb.getString("EventName"),
								jOb.getString("Place"),
								jOb.getString("Discription"),
								jOb.getString("Date"),
								jOb.getString("EventImage"),
								jOb.getInt("EventChapter"));
						eventGalleryList.add(eventGallery);
					}
					// Sorted before display, so both the full list and any filtered copy keep the
					// newest-first order.
					Collections.sort(eventGalleryList, new DateSort());
					setdata(eventGalleryList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * displayedList always points at the list the adapter shows, so row clicks map positions to
	 * the right event. The parameter shadows the field of the same name.
	 */
	private void setdata(List<GalleryEventListPojo> eventGalleryList) {
		try {
			displayedList = eventGalleryList;
			adapter = new GalleryEventAdapter(getActivity(), eventGalleryList);
			listView.setAdapter(adapter);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	private void setchapterData(String[] chapterData) {
		chapterAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, chapterData);
		chapterAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chapterSpinner.setAdapter(chapterAdapter);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// The views are looked up again from the activity and set back to normal, so leaving
			// the screen mid-request does not leave the progress view covering the container.
			progressLayout = (LinearLayout) getActivity().findViewById(
					R.id.progress_layout);
			layoutContainer=(FrameLayout) getActivity().findViewById(R.id.frame_container);
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle=new Bundle();
		// The position indexes displayedList, which may be a filtered copy rather than the full
		// event list.
		bundle.putInt("events_id", displayedList.get(position).getId());
		Fragment fragment=new GalleryFragment();
		fragment.setArguments(bundle);
		// Replaces the activity's container content and records the step on the back stack, so
		// Back returns to this list.
		getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
		.addToBackStack(null).commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 restores the full list. Any other position keeps only the events whose
		// chapter id equals chapterIds[position]; with chapterIds {0, 7, 9}, position 2 keeps the
		// events of chapter 9.
		if(position==0)
		{
			// adapter stays null until the event list has been shown, so selections before then,
			// including the spinner's first automatic selection, change nothing.
			if(adapter!=null)
			{
				setdata(eventGalleryList);
			}
		}
		else
		{
			if(adapter!=null)
			{
				List<GalleryEventListPojo> filteredList=new ArrayList<GalleryEventListPojo>();
				for(int i=0;i<eventGalleryList.size();i++)
				{
					if(eventGalleryList.get(i).getChapterId()==chapterIds[position])
					{
						filteredList.add(eventGalleryList.get(i));
					}
				}
				setdata(filteredList);
			}
		}
	}
	
	// Sorts events by date, newest first
	private class DateSort implements Comparator<GalleryEventListPojo> {
		@Override
		public int compare(GalleryEventListPojo lhs, GalleryEventListPojo rhs) {
			final int val;
			try {
				// rhs is parsed first and compared with lhs, which reverses the natural order. For
				// lhs "5 Mar 2014" and rhs "1 Jan 2015", the result is positive, so the 2015 event
				// sorts first.
				final Date date1 = dateFormatter.parse(rhs
						.getEventDate());
				final Date date2 = dateFormatter.parse(lhs
						.getEventDate());
				 val=date1.compareTo(date2);
			}
			catch (ParseException e) {
				e.printStackTrace();
				// An unparseable date makes the pair compare as equal instead of aborting the
				// whole sort.
				return 0;
			}
			return val;
		}
	}
}
