/*
 * Loads events from the event-list endpoint for one date key and shows them in a list, newest
 * first, narrowed by a chapter spinner. eventsForDate records the key in selectedDate and starts
 * request 1, while the first spinner touch starts request 0 for the chapter names. restClient
 * receives both responses. For chapters it fills the parallel chapterIds and chaptersName arrays
 * and reopens the spinner; for events it rebuilds eventGalleryList, sorts it, and passes it
 * through filterSelectedChapterData to setdata, which picks the header and sets the list adapter.
 * The instance is retained, so a finished result is redrawn on recreation instead of being fetched
 * again.
 */
package com.tortetor.flo.menu;

import android.app.DatePickerDialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetor.flo.R;
import com.tortetor.flo.alertDialog;
import com.tortetor.flo.menu.eventsgallery.GalleryEventAdapter;
import com.tortetor.flo.menu.eventsgallery.GalleryEventListPojo;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows events for one date, all upcoming events or this month's events, optionally filtered by
 * chapter; the date is kept in selectedDate as M/d/yyyy without zero padding, e.g. "3/5/2016", or
 * as "" for all upcoming and "m" for this month.
 */
public class EventFragmentV2 extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {	
	
	private TextView tvHeader;
	private ImageButton btnNext, btnPrevious;
	private ListView listView;
	private LinearLayout progressLayout,linearTop;
	private FrameLayout layoutContainer;
	private DatePickerDialog dateDialog;
	private Button btnAllTime, btnThisMonth;
	private Calendar calander;
	/**
	 * Set only when a request is actually sent, so it holds the key of the last request made,
	 * whether or not that request succeeded.
	 */
	private String selectedDate = "";
	private Spinner chapterSpinner;
	/**
	 * Parallel to chaptersName; index 0 is "All" with id 0, and server chapter i sits at i+1. A
	 * length of 1 means the chapter list is not loaded yet.
	 */
	private int[] chapterIds =new int[1];
	private String[] chaptersName = {"All"};
	private ArrayAdapter<String> chapterAdapter;
	/**
	 * The most recent request, either chapters (id 0) or events (id 1); it survives recreation
	 * because the instance is retained.
	 */
	private  RestClientRequest mAuthTask;
	/**
	 * Full, sorted, unfiltered result of the last successful event response. It stays null until
	 * the first HTTP 200 event response arrives.
	 */
	private ArrayList<GalleryEventListPojo> eventGalleryList;
	private GalleryEventAdapter adapter;
	/**
	 * Parses event dates for DateSort, e.g. "5 Mar 2016", with English month names as the server
	 * sends them; a date in another form compares as equal.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
	/**
	 * Index into chapterIds and chaptersName; 0 means all chapters.
	 */
	private int selectedSpinPos;
    /**
     * Indexed by month number minus one for the date header, e.g. month 9 gives "Sept".
     */
    private String[] months;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Keeps mAuthTask, eventGalleryList and selectedDate across configuration changes, so
		// onActivityCreated can redraw without another request.
		setRetainInstance(true);
		// Captured once at creation, so "today" for the default load, for stepping and for the
		// TODAY'S EVENTS header is the creation day.
		calander = Calendar.getInstance();
		 months = new String[]{ "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
		            "Aug", "Sept", "Oct", "Nov", "Dec" };
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		 Log.v("FLO", "onSave retain instance here");
	      // Restored in onCreateView; setdata replaces it once data is shown again.
	      String txt = tvHeader.getText().toString();
	     outState.putString("header", txt);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		Utility.setTitle(getActivity(), getActivity().getString(R.string.events));		
		
		// A retained request that is still running needs nothing here: its callback reads the view
		// fields at call time, and init has already pointed them at the new views.
		if(mAuthTask!=null){
			if(mAuthTask.getStatus() == AsyncTask.Status.FINISHED && eventGalleryList!=null){
				setdata(eventGalleryList);
			}
		}
		else{
			// Calendar.MONTH is 0-based, hence +1; e.g. 5 March 2016 gives "3/5/2016".
			eventsForDate(calander.get(Calendar.MONTH) + 1 + "/" + calander.get(Calendar.DAY_OF_MONTH) + "/" + calander.get(Calendar.YEAR));
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.events_layout, container, false);
		init(view);
		if (savedInstanceState != null) {    
			   Log.v("FLO", "onActivity created bundle not null");
			   // Shows the previous header until data is redrawn; the default "" applies when no
			   // header was saved.
			   String txt = savedInstanceState.getString("header","");
			   tvHeader.setText(txt);
		}
		return view;
	}

	private void init(View view)
	{
		// These two views belong to the activity, not this fragment. Every request hides the
		// container and shows the progress layout, and the callback reverses that.
		progressLayout = (LinearLayout)getActivity().findViewById(R.id.progress_layout);
		layoutContainer = (FrameLayout)getActivity().findViewById(R.id.frame_container);
		dateDialog = new DatePickerDialog(getActivity(), dateListener, calander.get(Calendar.YEAR), calander.get(Calendar.MONTH), calander.get(Calendar.DAY_OF_MONTH));
		btnNext = (ImageButton)view.findViewById(R.id.btn_next);
		btnPrevious = (ImageButton)view.findViewById(R.id.btn_prev);
		btnAllTime = (Button)view.findViewById(R.id.btn_all_time);
		btnThisMonth = (Button)view.findViewById(R.id.btn_this_month);
		tvHeader = (TextView)view.findViewById(R.id.tv_birthday_header);
		listView = (ListView)view.findViewById(R.id.listBirthday);
		linearTop = (LinearLayout)view.findViewById(R.id.linear_top);
		chapterSpinner = (Spinner) view.findViewById(R.id.spinnerChapter);
		chapterSpinner.setOnItemSelectedListener(this);
		listView.setOnItemClickListener(this);
		// The spinner starts with only "All" until the chapter request returns.
		setchapterData(chaptersName);

		// Load the chapter list on first touch; the touch is consumed while loading
		chapterSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = false;
				// If the server returns no chapters, the arrays have length 1 again, so every
				// later touch fetches once more.
				if(chaptersName.length == 1 || chapterIds.length==1){
					// One fetch per gesture; the gesture's later events are consumed with it.
					if(event.getAction() != MotionEvent.ACTION_DOWN)
						return true;
					progressLayout.setVisibility(View.VISIBLE);
					layoutContainer.setVisibility(View.GONE);
					// Id 0 tells restClient this is the chapter response.
					mAuthTask = new RestClientRequest(restClient,0, false);
					mAuthTask.setRequestMethod(RequestMethod.GET);
					mAuthTask.execute(WebResource.urls+"/"+WebResource.getChapters);
					// Consuming the touch keeps the one-item spinner closed; the callback opens it
					// with performClick once names arrive.
					b = true;
				}
				return b;
			}
		});
		
		
		btnNext.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnAllTime.setOnClickListener(this);
		btnThisMonth.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Steps from selectedDate in M/d/yyyy form; after "" or "m" (all upcoming, this month),
		// whether or not their request succeeded, stepping starts from today.
		String day = selectedDate.contains("/") ? selectedDate : calander.get(Calendar.MONTH) + 1 + "/" + calander.get(Calendar.DAY_OF_MONTH) + "/" + calander.get(Calendar.YEAR);
		switch (v.getId()) {
		case R.id.btn_next:
			
			// The Calendar resolves the set fields when add runs, so month and year roll over,
			// e.g. "12/31/2015" gives "1/1/2016".
			String[] datePartsNext = day.split("/");
			Calendar localCalNext = Calendar.getInstance();
			localCalNext.set(Calendar.MONTH, Integer.valueOf(datePartsNext[0])-1);
			localCalNext.set(Calendar.DAY_OF_MONTH, Integer.valueOf(datePartsNext[1]));
			localCalNext.set(Calendar.YEAR, Integer.valueOf(datePartsNext[2]));
			localCalNext.add(Calendar.DATE, 1);
			eventsForDate(localCalNext.get(Calendar.MONTH) + 1 + "/" + localCalNext.get(Calendar.DAY_OF_MONTH) + "/" + localCalNext.get(Calendar.YEAR));
			break;
		case R.id.btn_prev:
			String[] dateParts = day.split("/");
			Calendar localCal = Calendar.getInstance();
			localCal.set(Calendar.MONTH, Integer.valueOf(dateParts[0])-1);
			localCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dateParts[1]));
			localCal.set(Calendar.YEAR, Integer.valueOf(dateParts[2]));
			// Stepping back also rolls over, e.g. "3/1/2016" gives "2/29/2016".
			localCal.add(Calendar.DAY_OF_MONTH, -1);
			eventsForDate(localCal.get(Calendar.MONTH) + 1 + "/" + localCal.get(Calendar.DAY_OF_MONTH) + "/" + localCal.get(Calendar.YEAR));
			break;
		case R.id.btn_this_month:
			eventsForDate("m");
			break;
		case R.id.btn_all_time:
			eventsForDate("");
			break;
		default:
			break;
		}
		
	}

	private void setchapterData(String[] chaptersName) {
		// A new adapter is built on each call; positions match the chapterIds indexes.
		chapterAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_item, chaptersName);
		chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		chapterSpinner.setAdapter(chapterAdapter);
		
	}
	
	private void eventsForDate(String date){
	
		// Accepts "" (all upcoming), "m" (this month) or M/d/yyyy, sent unchanged as the "date"
		// parameter.
		Log.v("db2bi", " date mm/dd/yyyy==="+date);
		if (Utility.isNetworkAvailable(getActivity())) {
			// Assigned before the response arrives so that setdata can pick the header for the
			// request that produced the data.
			selectedDate = date;
			progressLayout.setVisibility(View.VISIBLE);
			layoutContainer.setVisibility(View.GONE);
			mAuthTask = new RestClientRequest(restClient,1, false);
			mAuthTask.AddParam("date", date);
			mAuthTask.setRequestMethod(RequestMethod.GET);
			mAuthTask.execute(WebResource.urls+"/"+WebResource.event_List);
		} else {
			// When offline, selectedDate and the shown list stay as they were.
			Toast.makeText(getActivity(),getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
	}
	
	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {
		
		@Override
		public void asyncResponse(String response, int responseCode,
				int webServiceId) {
			// The progress layout is hidden for every response code, including failures.
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
			// Any non-200 response leaves the chapters and events as they were.
			if(responseCode==HttpURLConnection.HTTP_OK){
				Log.v("db2bi", " all members ==="+response);
				JSONObject jsonObject;
				try {
					JSONArray objectArr = new JSONArray(response);
					if(webServiceId==0){
						// Sized one more than the response, e.g. 3 chapters give length 4 with
						// "All" and id 0 at index 0.
						chapterIds = new int[objectArr.length()+1];
						chaptersName = new String[objectArr.length()+1];
						chapterIds[0] =0;
						chaptersName[0] = "All";
						for(int i = 0;i<objectArr.length();i++){
							jsonObject = objectArr.getJSONObject(i);
							chapterIds[i+1] = jsonObject.getInt("ID");
							chaptersName[i+1] = jsonObject.getString("Name");
						}
						setchapterData(chaptersName);
						// Opens the spinner the user touched, now that it holds the chapter names.
						chapterSpinner.performClick();

					}else{
						// Replaced before parsing, so a parse error leaves the entries read so
						// far, unsorted and not shown until the filter runs again.
						eventGalleryList = new ArrayList<>();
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
									
							eventGalleryList.add(galleryEventPojoObject);
						}
						// Sorting the full list first lets every filtered subset keep date order.
						Collections.sort(eventGalleryList, new DateSort() );
						filterSelectedChapterData();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (NullPointerException e) {
					e.printStackTrace();
				}catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	private void setdata(List<GalleryEventListPojo> list){
		try {
			
			if(selectedDate.isEmpty()){
				tvHeader.setText("ALL UPCOMING EVENTS");
				adapter =new GalleryEventAdapter(getActivity(), list);
			} else if(selectedDate.equalsIgnoreCase("m")){
				tvHeader.setText("UPCOMING EVENTS");
				adapter =new GalleryEventAdapter(getActivity(), list);
			}else{
				// The key is M/d/yyyy at this point, so parts holds month, day and year.
				String[] parts = selectedDate.split("/");
				
				// Compared with the creation-time date in calander, not with the current clock.
				if(Integer.valueOf(parts[0]) == calander.get(Calendar.MONTH) + 1 && Integer.valueOf(parts[1]) == calander.get(Calendar.DAY_OF_MONTH) && Integer.valueOf(parts[2])== calander.get(Calendar.YEAR)){
					tvHeader.setText("TODAY'S EVENTS");
					adapter =new  GalleryEventAdapter(getActivity(), list);
				}else{
					// For example, "3/5/2016" gives "5-Mar-2016".
					tvHeader.setText(parts[1]+"-"+months[Integer.valueOf(parts[0])-1]+"-"+parts[2]);
					adapter =new GalleryEventAdapter(getActivity(), list);
				}
			}
			listView.setAdapter(adapter);

			} catch (NullPointerException e) {
		       e.printStackTrace();
			}
	}
	
	@Override
	public void onDetach() {
		try{
			super.onDetach();
			// Looks the activity views up again to undo a progress state left behind; the catch
			// skips this if a lookup yields null.
			progressLayout = (LinearLayout)getActivity().findViewById(R.id.progress_layout);
			layoutContainer = (FrameLayout)getActivity().findViewById(R.id.frame_container);
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		
	}
	
	DatePickerDialog.OnDateSetListener dateListener = new  DatePickerDialog.OnDateSetListener() {
		   
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker's month is 0-based; +1 gives the M/d/yyyy key.
			eventsForDate(monthOfYear+1 +"/"+dayOfMonth +"/"+year);
		}
	};
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The item comes from the current adapter, so the position refers to the filtered list on
		// screen.
		GalleryEventListPojo pojo = (GalleryEventListPojo) parent.getItemAtPosition(position);
		String details = pojo.getEventDescription();
		alertDialog.showDialog(getActivity(), details, "OK", null, null, null,"Event Details");
		
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Changing the chapter only refilters data already loaded; no request is made.
		selectedSpinPos = pos;
		filterSelectedChapterData();
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	private void filterSelectedChapterData(){
		// No event list has loaded yet (offline or a failed request): nothing to filter.
		if(eventGalleryList == null)
			return;
		if(selectedSpinPos != 0){
			List<GalleryEventListPojo> filteredData = new ArrayList<>();
			for(int i = 0;i<eventGalleryList.size();i++){
				// For example, position 2 keeps events whose chapter id equals the second server
				// chapter's id.
				if(eventGalleryList.get(i).getChapterId() == chapterIds[selectedSpinPos]){
						filteredData.add(eventGalleryList.get(i));
				}
			}
			setdata(filteredData);
		}else{
			setdata(eventGalleryList);
		}
	}
	
	
	// Orders events by date, latest first
	private class DateSort implements Comparator<GalleryEventListPojo>{
		@Override
		public int compare(GalleryEventListPojo lhs, GalleryEventListPojo rhs) {
			// Stays 0, meaning equal, when either date fails to parse.
			int flag = 0;
			try {
				Date date2 = dateFormatter.parse(rhs.getEventDate());
				Date date1 = dateFormatter.parse(lhs.getEventDate());
				flag = date2.compareTo(date1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return flag;
		}
	}

}
