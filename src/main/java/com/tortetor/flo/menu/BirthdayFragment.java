/*
 * Shows a searchable list of members whose birthdays fall on a chosen day, in the current month,
 * or at any time, as fetched from the server. birthdayForDate records each query in selectedDate
 * and starts a GET request. The restClient callback then parses the JSON into Member objects,
 * sorts them with DateSort and passes them to setdata, which chooses the header and adapter mode
 * from selectedDate. The fragment is retained, so after recreation onActivityCreated rebinds the
 * last list instead of asking again.
 */
package com.tortetor.flo.menu;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetor.flo.R;
import com.tortetor.flo.menu.birthday.BirthdayAdapter;
import com.tortetor.flo.menu.connect.Member;
import com.tortetor.flo.menu.connect.ViewContactDetailsActivity;
import com.tortetor.flo.settings.SettingsActivity;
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
 * provides the list of all the user having birthdays today, this month, and in all time
 *
 */
public class BirthdayFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private FrameLayout layoutContainer;
	private LinearLayout progressLayout;
	private TextView tvBirthdayHeader;
	private ImageButton btnNext, btnPrevious;
	private Button btnAllTime, btnThisMonth;
	/**
	 * Set once in onCreate, so "today" for the first query, the TODAY header check and prev/next
	 * after "m" or "" is the moment the fragment was first created, kept across rotation by the
	 * retained instance.
	 */
	private Calendar calander;
	private DatePickerDialog dateDialog;
	/**
	 * The "dd MMM" pattern parses only day and month, so DateSort orders birthdays by calendar day
	 * regardless of year. For example, "05 Mar" sorts before "12 Mar". Month names are English, as
	 * the server sends them.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
	private ListView listViewBirthday;
	/**
	 * This holds the last query sent: "M/D/YYYY" without zero padding, "m" for this month, or ""
	 * for all time (also before any query).
	 */
	private String selectedDate = "";
	private BirthdayAdapter adapter;
	/**
	 * Short month names used only for the header of a chosen date; the index is the month number
	 * minus one.
	 */
	private String[] months;
	/**
	 * Latest request; onActivityCreated uses null here to tell a first start from a recreation of
	 * the retained fragment.
	 */
	private RestClientRequest mAuthTask;
	private SearchView searchView;
	/**
	 * Last parsed and sorted result, kept so rebuilt views can be filled without a new request.
	 */
	private List<Member> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The retained instance keeps mAuthTask, list and selectedDate across configuration
		// changes while the views are rebuilt.
		setRetainInstance(true);
		calander = Calendar.getInstance();
		months = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
				"Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v("FLO", "onSave retain instance here");
		// Only the header text is saved; onCreateView puts it back until setdata or a new response
		// overwrites it.
		String txt = tvBirthdayHeader.getText().toString();
		outState.putString("header", txt);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utility.setTitle(getActivity(), getActivity().getString(R.string.birthdays));
		
		// A finished request with a list is rebound to the new views. A request still running
		// sends nothing again because its callback binds when it ends.
		if(mAuthTask!=null){
			if(mAuthTask.getStatus()==AsyncTask.Status.FINISHED && list!=null){
				setdata(list);
			}
		}else{
			// On first start, today's birthdays are requested in the unpadded M/D/YYYY form, e.g.
			// month 3 day 5 gives "3/5/Y".
			birthdayForDate(new StringBuilder().append(calander.get(Calendar.MONTH) + 1)
					.append("/").append(calander.get(Calendar.DAY_OF_MONTH))
					.append("/").append(calander.get(Calendar.YEAR)).toString());
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.birthday_layout, container, false);
		init(view);
		if(savedInstanceState != null){
			Log.v("FLO", "onActivity created bundle not null");
			String txt = savedInstanceState.getString("header", "");
			tvBirthdayHeader.setText(txt);
		}
		return view;
	}

	/**
	 * initialize all view and bind data
	 * @param view
	 */
	private void init(View view) {
		// Both layouts belong to the activity, not this fragment's view; each request hides the
		// container and shows progress, and the response or onDetach reverses that.
		progressLayout = (LinearLayout)getActivity().findViewById(R.id.progress_layout);
		layoutContainer = (FrameLayout)getActivity().findViewById(R.id.frame_container);
		
		// The dialog opens on the fragment's today and reports picks through dateListener.
		dateDialog = new DatePickerDialog(getActivity(), dateListener, calander.get(Calendar.YEAR),
				calander.get(Calendar.MONTH), calander.get(Calendar.DAY_OF_MONTH));
		btnNext = (ImageButton) view.findViewById(R.id.btn_next);
		btnPrevious = (ImageButton) view.findViewById(R.id.btn_prev);
		btnAllTime = (Button) view.findViewById(R.id.btn_all_time);
		btnThisMonth = (Button) view.findViewById(R.id.btn_this_month);
		tvBirthdayHeader = (TextView) view.findViewById(R.id.tv_birthday_header);
		listViewBirthday = (ListView) view.findViewById(R.id.listBirthday);
		listViewBirthday.setOnItemClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnAllTime.setOnClickListener(this);
		btnThisMonth.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// After "m" or "" (this month, all time), whether or not their request succeeded, prev/next
		// step from today.
		String day = selectedDate.contains("/") ? selectedDate : new StringBuilder().append(calander.get(Calendar.MONTH) + 1)
				.append("/").append(calander.get(Calendar.DAY_OF_MONTH)).append("/").append(calander.get(Calendar.YEAR)).toString();
		switch (v.getId()) {
		case R.id.btn_prev:
			// Steps one day back from that day. Calendar.add rolls across month and year ends,
			// so 1/1/Y becomes 12/31/(Y-1).
			String[] dateParts = day.split("/");
			Calendar localCal = Calendar.getInstance();
			// Calendar months are zero-based, hence minus one here and plus one when formatting
			// the query.
			localCal.set(Calendar.MONTH, Integer.valueOf(dateParts[0]) - 1);
			localCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dateParts[1]));
			localCal.set(Calendar.YEAR, Integer.valueOf(dateParts[2]));
			localCal.add(Calendar.DAY_OF_MONTH, -1);
			birthdayForDate(new StringBuilder()
					.append(localCal.get(Calendar.MONTH) + 1).append("/")
					.append(localCal.get(Calendar.DATE)).append("/")
					.append(localCal.get(Calendar.YEAR)).toString());
			break;
		case R.id.btn_next:
			dateParts = day.split("/");
			Calendar localCal1 = Calendar.getInstance();
			localCal1.set(Calendar.MONTH, Integer.valueOf(dateParts[0]) - 1);
			localCal1.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dateParts[1]));
			localCal1.set(Calendar.YEAR, Integer.valueOf(dateParts[2]));
			// The same rollover works forward: 12/31/Y becomes 1/1/(Y+1), and 2/28 becomes 2/29 or
			// 3/1 depending on leap year.
			localCal1.add(Calendar.DAY_OF_MONTH, 1);
			birthdayForDate(new StringBuilder()
					.append(localCal1.get(Calendar.MONTH) + 1).append("/")
					.append(localCal1.get(Calendar.DATE)).append("/")
					.append(localCal1.get(Calendar.YEAR)).toString());
			break;
		case R.id.btn_this_month:
			// "m" asks for this month and "" for all birthdays; selectedDate keeps them, so setdata
			// shows the same header when it rebinds the list.
			birthdayForDate("m");
			break;
		case R.id.btn_all_time:
			birthdayForDate("");
			break;
		default:
			break;

		}

	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are zero-based too, so the pick is turned into the same M/D/YYYY
			// query form.
			birthdayForDate(new StringBuilder().append(monthOfYear + 1)
					.append("/").append(dayOfMonth).append("/").append(year)
					.toString());

		}
	};

	/**
	 * fetch the list of user having birthdays from the server according to the date specified
	 * @param date is specified to find a user according to date
	 */
	private void birthdayForDate(String date) {
		Log.v("db2bi", " date mm/dd/yyyy===" + date);
		// Without a network only a toast appears; selectedDate, the list and the header stay
		// unchanged.
		if(Utility.isNetworkAvailable(getActivity())){
			// selectedDate changes when the request is sent, so setdata labels the result with the
			// query that produced it.
			selectedDate = date;
			progressLayout.setVisibility(View.VISIBLE);
			layoutContainer.setVisibility(View.GONE);
			
			mAuthTask = new RestClientRequest(restClient, 0, false);
			// The query goes as the "date" parameter: a date, "m" or an empty string.
			mAuthTask.AddParam("date", date);
			mAuthTask.setRequestMethod(RequestMethod.GET);
			mAuthTask.execute(WebResource.urls + "/" + WebResource.birthday);
		}else{
			Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * bind the list of user to the listview in sorted order
	 * @param list is the list of user sorted on their birthday
	 */
	private void setdata(List<Member> list) {
try{
		// The header and adapter mode depend only on selectedDate; every case but a match with
		// calander's date uses the not-today mode.
		if (selectedDate.isEmpty()) {
			tvBirthdayHeader.setText("ALL BIRTHDAYS");
			adapter = new BirthdayAdapter(getActivity(), list, BirthdayAdapter.NOT_TODAY_BIRTHDAY);
		} else if (selectedDate.equalsIgnoreCase("m")) {
			tvBirthdayHeader.setText("UPCOMING BIRTHDAYS");
			adapter = new BirthdayAdapter(getActivity(), list, BirthdayAdapter.NOT_TODAY_BIRTHDAY);
		} else {
			String[] dateParts = selectedDate.split("/");
			// Parts are compared as numbers, so "3/5/Y" matches when calander is in Calendar month
			// 2 (plus one gives 3), day 5, year Y.
			if (Integer.valueOf(dateParts[0]) == calander.get(Calendar.MONTH) + 1
					&& Integer.valueOf(dateParts[1]) == calander
							.get(Calendar.DAY_OF_MONTH)
					&& Integer.valueOf(dateParts[2]) == calander
							.get(Calendar.YEAR)) {
				tvBirthdayHeader.setText("TODAY'S BIRTHDAYS");
				adapter = new BirthdayAdapter(getActivity(), list, BirthdayAdapter.TODAY_BIRTHDAY);
			} else {
				// Other dates read day-month-year, e.g. "3/5/Y" becomes "5-Mar-Y".
				tvBirthdayHeader.setText(new StringBuilder().append(dateParts[1])
						.append("-").append(months[Integer.valueOf(dateParts[0]) - 1])
						.append("-").append(dateParts[2]).toString());
				adapter = new BirthdayAdapter(getActivity(), list, BirthdayAdapter.NOT_TODAY_BIRTHDAY);
			}
		}
		listViewBirthday.setAdapter(adapter);
	} catch(NullPointerException npe) {
		npe.printStackTrace();
	}
	}

	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {

		@Override
		public void asyncResponse(String response, int responseCode, int webServiceId) {
			// Progress is hidden for every response code, but only HTTP 200 bodies are parsed;
			// other codes leave the old list and header showing.
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				Log.v("db2bi", " all members ===" + response);
				try {
					// The body must be a JSON array of objects with ID, FirstName, Designation and
					// Date. Bad JSON or a missing key ends parsing, and since the exception is
					// only printed, nothing new is bound.
					JSONArray list_ = new JSONArray(response);
					list = new ArrayList<Member>();
					JSONObject object;
					for (int i = 0; i < list_.length(); i++) {
						object = list_.getJSONObject(i);
						Member member = new Member(object.getInt("ID"), object.getString("FirstName"),
								object.getString("Designation"), null,
								object.getString("Date"));
						list.add(member);
					}
					// Sorting happens before binding, so the adapter receives members in calendar
					// order of day and month.
					Collections.sort(list, new DateSort());
					setdata(list);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e){
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onDetach() {
		try{
		super.onDetach();
		// Restores the activity's shared layouts, so a request still pending when the fragment
		// leaves does not keep the container hidden.
		progressLayout.setVisibility(View.GONE);
		layoutContainer.setVisibility(View.VISIBLE);
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Orders members by the day and month in their Date strings, earliest first. Each comparison
	 * parses both strings; if either fails to parse, the pair counts as equal.
	 */
	class DateSort implements Comparator<Member> {
		public int compare(Member left, Member right) {
			int flag = 0;
			try {
				Date d1 = dateFormatter.parse(right.getBirthday());
				Date d2 = dateFormatter.parse(left.getBirthday());
				// Comparing left's date against right's gives ascending order; a negative result
				// puts left first.
				flag = d2.compareTo(d1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return flag;
	}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
		Member member = (Member) parent.getItemAtPosition(pos);
		// Only members with a positive id open details; the id travels in a Bundle under the
		// "bundle" extra with key "userId".
		if(member.getId()>0){
			Bundle bundle = new Bundle();
			bundle.putInt("userId", member.getId());
			Log.v("db2bi", "List item is clicked here id="+member.getId());
			Intent intent = new Intent(getActivity(), ViewContactDetailsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
		
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //menu item clear everytime here
        menu.clear();
        //add here
        inflater.inflate(R.menu.fragment_birthday_menu, menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.action_settings:
        	Intent intent = new Intent(getActivity(), SettingsActivity.class);
			// It is started through the activity, so the result with request code 1 reaches the
			// activity's onActivityResult, not this fragment.
			getActivity().startActivityForResult(intent, 1);
            handled = true;
            break;
        case R.id.action_share:
        	// Sends the fixed share_text as plain text to any app that handles ACTION_SEND.
        	Intent sendIntent = new Intent();
        	sendIntent.setAction(Intent.ACTION_SEND);
        	sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
        	sendIntent.setType("text/plain");
        	startActivity(sendIntent);
        	handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
	
	/**
	 * The menu must contain a default_search item whose action view is a SearchView; the query
	 * listener is attached again each time the menu is prepared.
	 */
	@Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
      //get the search menu to attach searchview
        searchView = (SearchView) menu.findItem(R.id.default_search).getActionView();
        // Assign the listener to that action item
        searchView.setOnQueryTextListener(queryListener);
        Log.v("FLO", " on prepare options menu");
       
    }
	/**
	 * Typing filters the current adapter through its Filter; before the first list is bound,
	 * adapter is null and typing does nothing. Both callbacks return true to mark the event
	 * handled.
	 */
	private final SearchView.OnQueryTextListener queryListener =
            new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
           
        	if(adapter!=null)
        	adapter.getFilter().filter(newText);
            return true;
        }
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting does not search; it only shows a toast, since filtering already happened
            // while typing.
            Toast.makeText(getActivity(), "Searching for: " + query + "...",  
                    Toast.LENGTH_SHORT).show();
            return true;
        }
    };

}
