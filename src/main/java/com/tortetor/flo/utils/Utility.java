/*
 * Wraps the shared preference store with typed getters and setters, whose fixed defaults answer
 * for a missing key, and adds checks and view helpers used across screens. Writes use commit, so
 * they reach storage before the call returns and a read right after sees them.
 */
package com.tortetor.flo.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetor.flo.R;
import com.tortetor.flo.menu.connect.AllMembersFragment;

/**
 * Static helpers shared by the screens: preference access, network state, text checks and view
 * sizing. All preferences go through {@link PlistDownloader#getPreferences(Context)}.
 */
public class Utility {

	// set by NewPostFragment after a post, read by the post lists to reload
	public static final String POST_NEW = "post_new";

	private static final String KEY_USER_ID = "usertblid";
	private static final String KEY_MEMBER_TYPE = "member_type";
	private static final String KEY_EVENT_DATE = "eventdate";
	private static final String KEY_EVENT = "event";

	/**
	 * A missing key gives 0, the same as a stored 0. After clearUserId, both the user id and the
	 * member type therefore read as 0, the member type matching a guest.
	 */
	public static int getPrefrencesIntData(Context context, String key) {
		return PlistDownloader.getPreferences(context).getInt(key, 0);
	}

	public static String getPrefrencesStringData(Context context, String key) {
		// Returns null for a missing key; pass the result through stringIsNull to treat absent and
		// blank values alike.
		return PlistDownloader.getPreferences(context).getString(key, null);
	}

	public static boolean getPrefrencesBooleanData(Context context, String key) {
		return PlistDownloader.getPreferences(context).getBoolean(key, false);
	}

	public static void storeBooleanPrefrence(Context context, String key, boolean value) {
		PlistDownloader.getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Keeps the signed-in user's table id and member type (1 member, 0 guest).
	 */
	public static void storeUserTableId(Context context, int usertblid, int ismember) {
		// Both values go in one edit and one commit, so a reader never sees a new user id with an
		// old member type.
		PlistDownloader.getPreferences(context).edit()
				.putInt(KEY_USER_ID, usertblid)
				.putInt(KEY_MEMBER_TYPE, ismember).commit();
	}

	public static void clearUserId(Context context) {
		PlistDownloader.getPreferences(context).edit()
				.remove(KEY_USER_ID)
				.remove(KEY_MEMBER_TYPE).commit();
	}

	/**
	 * Keeps the day's events text with its date; a null value removes the entry.
	 */
	public static void storeEventsDetails(Context context, String date, String event) {
		SharedPreferences.Editor editor = PlistDownloader.getPreferences(context).edit();
		if (date == null)
			editor.remove(KEY_EVENT_DATE);
		else
			editor.putString(KEY_EVENT_DATE, date);
		if (event == null)
			editor.remove(KEY_EVENT);
		else
			editor.putString(KEY_EVENT, event);
		editor.commit();
	}

	// the members reply, replayed by AllMembersFragment before it fetches again
	public static void saveMembers(Context context, String json) {
		// Overwrites any earlier copy; the key belongs to AllMembersFragment, so the writer and
		// the reader use the same entry.
		PlistDownloader.getPreferences(context).edit()
				.putString(AllMembersFragment.KEY_SAVE_ALL_MEMBER, json).commit();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo returns null, which counts as offline, and
		// so does a network that is still connecting.
		return info != null && info.isConnected();
	}

	/**
	 * True for null, blank text and the text "null" (what JSONObject.optString gives for a JSON
	 * null).
	 */
	public static boolean stringIsNull(String value) {
		// For example, null, "", "   " and " null " give true, while "nullable" and "Null" give
		// false, because the value is trimmed first and the comparison is case-sensitive.
		return value == null || value.trim().length() == 0
				|| value.trim().equals("null");
	}

	/**
	 * Sets the title of the custom action bar view. Works before setContentView too.
	 */
	public static void setTitle(Activity activity, String title) {
		ActionBar actionBar = activity.getActionBar();
		// With a custom action bar view the title text lives there. Without one, the activity's
		// own layout is searched, which needs setContentView to have run.
		View custom = actionBar != null ? actionBar.getCustomView() : null;
		TextView txtTitle = (TextView) (custom != null ? custom
				.findViewById(R.id.txtActionBarTitle) : activity
				.findViewById(R.id.txtActionBarTitle));
		txtTitle.setText(title);
	}

	/**
	 * Makes a ListView as tall as all its rows, for lists inside a scrolling page.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int width = listView.getWidth();
		// Before the first layout the width is 0, so rows are measured with no width limit. Once
		// the list is laid out, no row may be wider than the list.
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null makes the adapter build a new row each time, so a recycled view never
			// affects the measurement.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, three rows of 40 px with 2 px dividers and 4 px top and bottom padding give
		// 120 + 2*2 + 8 = 132 px. An empty adapter gives just the padding.
		params.height = totalHeight + listView.getDividerHeight()
				* Math.max(adapter.getCount() - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
