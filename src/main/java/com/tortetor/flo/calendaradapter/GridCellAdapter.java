/*
 * The constructor does all the work: it sizes the grid from the month's first weekday and length,
 * then sorts the events into eventsByDay by day of month. getItem turns a grid position into a day
 * number. getView draws each cell from that number and eventsByDay, and onClick reads the day back
 * from the cell's tag to list that day's events. Nothing changes after construction, so a new
 * month or event list needs a new adapter.
 */
package com.tortetor.flo.calendaradapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.tortetor.flo.R;
import com.tortetor.flo.alertDialog;
import com.tortetor.flo.menu.eventsgallery.GalleryEventListPojo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One month as a grid of day cells, Sunday first: blank cells up to the weekday of the 1st, then
 * one cell a day. Days holding events get another background; tapping one lists its events.
 */
public class GridCellAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	/** id of the Button inside calendar_day_gridcell. */
	private int textViewResourceId;
	private int leadingBlanks;
	private int daysInMonth;
	/** Events by day of month. */
	private SparseArray<ArrayList<GalleryEventListPojo>> eventsByDay = new SparseArray<ArrayList<GalleryEventListPojo>>();
	/**
	 * Event dates come as e.g. "5 Mar 2016", with English month names, as the other event screens
	 * parse them.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);

	/**
	 * @param month 1 to 12
	 */
	public GridCellAdapter(Context context, ArrayList<GalleryEventListPojo> events,
			int textViewResourceId, int month, int year) {
		super();
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the time fields, so the Calendar holds the 1st at midnight rather than
		// the current time of day.
		cal.clear();
		cal.set(year, month - 1, 1);
		// Calendar.SUNDAY is 1, so this yields 0 to 6 blanks. A month starting on a Tuesday
		// (DAY_OF_WEEK 3) gets 2, and with 31 days getCount returns 33.
		leadingBlanks = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Only events dated in this month and year mark a day; unparsable dates are skipped.
		for (GalleryEventListPojo event : events) {
			try {
				// The same Calendar is reused for each event date, which works only because the
				// month's values were read from it above.
				cal.setTime(dateFormatter.parse(event.getEventDate()));
			} catch (ParseException e) {
				e.printStackTrace();
				continue;
			}
			if (cal.get(Calendar.MONTH) == month - 1 && cal.get(Calendar.YEAR) == year) {
				int day = cal.get(Calendar.DAY_OF_MONTH);
				if (eventsByDay.get(day) == null) {
					eventsByDay.put(day, new ArrayList<GalleryEventListPojo>());
				}
				eventsByDay.get(day).add(event);
			}
		}
	}

	@Override
	public int getCount() {
		return leadingBlanks + daysInMonth;
	}

	/** The day of month at this position, 0 for a blank cell. */
	@Override
	public Object getItem(int position) {
		// With 2 leading blanks, position 1 gives 0 and position 5 gives day 4.
		return position < leadingBlanks ? 0 : position - leadingBlanks + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = ((Activity) context).getLayoutInflater().inflate(R.layout.calendar_day_gridcell,
					parent, false);
		}
		Button gridcell = (Button) row.findViewById(textViewResourceId);
		int day = (Integer) getItem(position);
		// A recycled cell may carry another day's look, so every branch resets visibility,
		// background and listener. Blanks are INVISIBLE rather than GONE so they still hold their
		// grid slot.
		if (day == 0) {
			gridcell.setVisibility(View.INVISIBLE);
			gridcell.setOnClickListener(null);
			return row;
		}
		gridcell.setVisibility(View.VISIBLE);
		gridcell.setText(String.valueOf(day));
		gridcell.setTag(day);
		if (eventsByDay.get(day) != null) {
			gridcell.setBackgroundColor(context.getResources().getColor(R.color.calendar_event_day));
			gridcell.setOnClickListener(this);
		} else {
			gridcell.setBackgroundColor(context.getResources().getColor(R.color.calendar_day));
			gridcell.setOnClickListener(null);
		}
		return row;
	}

	/** Shows the tapped day's events: name, place and description of each. */
	@Override
	public void onClick(View v) {
		StringBuilder text = new StringBuilder();
		// The listener is attached only to days found in eventsByDay, so this lookup never returns
		// null.
		for (GalleryEventListPojo event : eventsByDay.get((Integer) v.getTag())) {
			if (text.length() > 0) {
				text.append("\n\n");
			}
			text.append(event.getEventName()).append("\n").append(event.getEventPlace())
					.append("\n").append(event.getEventDescription());
		}
		alertDialog.showDialog(context, text.toString());
	}
}
