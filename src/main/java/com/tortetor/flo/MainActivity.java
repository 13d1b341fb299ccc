/*
 * Hosts the main screen: a navigation drawer whose entries and target fragments depend on whether
 * the stored "member_type" preference is 1 (member) or any other value (guest), with one fragment
 * at a time shown in the frame container. onCreate builds the custom action bar, the drawer list
 * and its social-link footer, and shows the first entry on a fresh start. It also makes sure the
 * device's GCM registration id reaches the server, and shows a dialog when launched from a
 * notification intent carrying "type" and "message" extras. Settings open for a result that can
 * log the user out or push privacy flags to the server. Both server calls share the mAuthTask
 * field and report to the restClient callback, which tells them apart by request code 0 or 1.
 */
package com.tortetor.flo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.service.MarketService;
import com.tortetor.advertisement.AdvertisementBanner;
import com.tortetor.flo.drawer.NavDrawerItem;
import com.tortetor.flo.drawer.NavDrawerListAdapter;
import com.tortetor.flo.menu.BirthdayFragment;
import com.tortetor.flo.menu.ConnectFragment;
import com.tortetor.flo.menu.DirectoryFragment;
import com.tortetor.flo.menu.DissForumFragment;
import com.tortetor.flo.menu.EventFragmentV2;
import com.tortetor.flo.menu.EventsGalleryFragment;
import com.tortetor.flo.menu.MembershipRequestFragment;
import com.tortetor.flo.menu.ProfileFragment;
import com.tortetor.flo.notification.view.NotificationAlertsFragment;
import com.tortetor.flo.settings.PrivacySettingsFragment;
import com.tortetor.flo.settings.SettingsActivity;
import com.tortetor.flo.utils.CompatibilityUtil;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;
import com.google.android.gcm.GCMRegistrar;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick handles both the action-bar drawer button and
 * every footer social button.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private DrawerLayout mDrawerLayout;
	public ListView mDrawerList;
	/**
	 * Indexed by drawer position; displayView reads it for the title, so its order must match the
	 * cases in memberMenu and guestMenu.
	 */
	private String[] navMenuTitles;
	/**
	 * Only needed while the drawer items are built; it is recycled right after.
	 */
	private TypedArray navMenuIcons;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	private ImageView imgAdvertizeBanner;

	/**
	 * Hidden, with progressLayout shown, while the privacy update runs; restClient.asyncResponse
	 * swaps them back.
	 */
	private FrameLayout layoutContainer;

	private LinearLayout progressLayout;
	/**
	 * Written by setTitle but not read elsewhere in this class.
	 */
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;

	// Asyntask
	private RestClientRequest mAuthTask = null;

	/**
	 * The drawer toggle image is part of the custom action bar view, which is why it can be looked
	 * up before setContentView.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		if (CompatibilityUtil.isKitkat())
			actionBar.setHomeAsUpIndicator(null);

		actionBar.setCustomView(R.layout.custom_action_bar_drawer_layout);
		// initialize menu
		findViewById(R.id.imgDrawer).setOnClickListener(this);

		// Asks the AQuery market service to compare the installed version with the store listing,
		// at the MINOR level.
		new MarketService(this).level(MarketService.MINOR).checkVersion();


		setContentView(R.layout.activity_main);

		// Make sure the constants are set
		checkNotNull(WebResource.urls, "SERVER_URL");
		checkNotNull("YOUR_SENDER_ID", "SENDER_ID");

		// The banner view must exist, so this runs after setContentView.
		imgAdvertizeBanner = (ImageView) findViewById(R.id.imgAdvertizeBanner);
		AdvertisementBanner.startAdvertisementBanner(this,
				imgAdvertizeBanner);

		// initialize views
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		layoutContainer = (FrameLayout) findViewById(R.id.frame_container);

		// Both titles start as the activity label.
		mTitle = mDrawerTitle = getTitle();

		// load slide menu items
		if (Utility.getPrefrencesIntData(this, "member_type") == 1) {
			// Titles and icons are paired by index; getResourceId(i, -1) gives -1 for a position
			// with no icon entry. The guest branch below builds the same structure from the guest
			// arrays.
			navMenuTitles = getResources().getStringArray(
					R.array.nav_menu_members);
			// nav drawer icons from resources
			navMenuIcons = getResources().obtainTypedArray(
					R.array.nav_icons_members);
			navDrawerItems = new ArrayList<NavDrawerItem>();
			// adding nav drawer items to array
			for (int i = 0; i < navMenuTitles.length; i++) {

				navDrawerItems.add(new NavDrawerItem(navMenuTitles[i],
						navMenuIcons.getResourceId(i, -1)));

			}
		} else {
			navMenuTitles = getResources().getStringArray(
					R.array.nav_menu_guest);
			// nav drawer icons from resources
			navMenuIcons = getResources().obtainTypedArray(
					R.array.nav_icons_guest);

			navDrawerItems = new ArrayList<NavDrawerItem>();
			// adding nav drawer items to array
			for (int i = 0; i < navMenuTitles.length; i++) {

				navDrawerItems.add(new NavDrawerItem(navMenuTitles[i],
						navMenuIcons.getResourceId(i, -1)));

			}
		}

		// drawer layout
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// list slider menu
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

		// Inflated with no parent and attached as a list footer, so the social buttons scroll
		// after the last menu entry.
		View footerView = getLayoutInflater().inflate(
				R.layout.footer_social_layout, null);
		// Added before setAdapter, which older ListView versions require for header and footer
		// views.
		mDrawerList.addFooterView(footerView);
		footerView.findViewById(R.id.imageBtnFacebook)
				.setOnClickListener(this);
		footerView.findViewById(R.id.imageBtnLinked)
				.setOnClickListener(this);
		footerView.findViewById(R.id.imageBtnTwitter)
				.setOnClickListener(this);
		footerView.findViewById(R.id.imageBtnYouTube)
				.setOnClickListener(this);
		footerView.findViewById(R.id.imageBtnPicasa)
				.setOnClickListener(this);
		footerView.findViewById(R.id.imageBtnWebsite)
				.setOnClickListener(this);

		// Recycle the typed array
		navMenuIcons.recycle();

		// setting the nav drawer list adapter
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);

		// The click position is the drawer index; a position with no case in memberMenu or
		// guestMenu yields no fragment, so displayView only logs.
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		// After recreation the FragmentManager restores the shown fragment itself, so calling
		// displayView again would stack a second copy.
		if (savedInstanceState == null) {
			// on first time display view for first nav item
			displayView(0);
		}

		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(this);

		// Check if regid already presents
		if (regId.equals("")) {
			// Register with GCM
			GCMRegistrar.register(this, "YOUR_SENDER_ID");

		} else {
			// Device is already registered on GCM Server
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				// Skips registration.
			} else {
				// Send the token to the server again.

				if (Utility.isNetworkAvailable(this)) {
					// Request code 1 marks the token update, so restClient's non-zero branch
					// handles the reply. The user id, GCM token and phone type "A" go out as GET
					// parameters.
					mAuthTask = new RestClientRequest(restClient, 1, false);

					mAuthTask.AddParam("userId", String.valueOf(Utility
							.getPrefrencesIntData(this, "usertblid")));
					mAuthTask.AddParam("tokenId", regId);
					mAuthTask.AddParam("phoneType", "A");// Android
					mAuthTask.setRequestMethod(RequestMethod.GET);
					mAuthTask
							.execute(WebResource.urls + "/"+ WebResource.update_token_id);

				}

			}
		}

		// These extras are set by MessageNotification.notify when the user taps a pushed
		// notification; a type matching none of the four constants shows no dialog.
		String type = getIntent().getStringExtra("type");
		if (type != null) {
			String message = getIntent().getStringExtra("message");

			if (type.equalsIgnoreCase(MessageNotification.MESSAGE_WISH)) {

				String uId = getIntent().getStringExtra("userId");
				// For a wish, the sender's user id is appended on its own line.
				message += "\n From: " + uId;

				alertDialog.showDialog(this, message, "OK", null, null, null,
						"Wish Message");

			} else if (type.equalsIgnoreCase(MessageNotification.MESSAGE_EVENT)) {

				alertDialog.showDialog(this, message, "OK", null, null, null,
						"Event");

			} else if (type.equalsIgnoreCase(MessageNotification.MESSAGE_BIRTHDAY)) {

				alertDialog.showDialog(this, message, "OK", null, null, null,
						"Birthday");

			} else if (type.equalsIgnoreCase(MessageNotification.MESSAGE_NOTIFICATION)) {

				alertDialog.showDialog(this, message, "OK", null, null, null,
						"Notification");

			}

		}
	}

	/**
	 * Returning true makes the inflated menu visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;

	}

	/**
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// display view for selected nav drawer item
			displayView(position);
		}
	}

	// setting the options in option menu

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar actions click
		boolean handled = false;
		Intent intent;
		switch (item.getItemId()) {

		// Request code 1 is the one onActivityResult checks for the settings result.
		case R.id.action_settings:
			intent = new Intent(this, SettingsActivity.class);
			startActivityForResult(intent, 1);
			handled = true;
			break;
		case R.id.action_share:

			// An ACTION_SEND intent with plain text lets the user pick any sharing app for the
			// share_text string.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					getResources().getString(R.string.share_text));
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			handled = true;
			break;

		case R.id.action_notification:
			// Added to the back stack, so Back returns to the fragment shown before.
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.frame_container,
							new NotificationAlertsFragment())
					.addToBackStack(null).commit();
			handled = true;
			break;
		default:
			// Ids not handled here fall through to the framework's default handling.
			handled = super.onOptionsItemSelected(item);

		}
		return handled;
	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 * */
	private void displayView(int position) {
		// update the main content by replacing fragments

		Fragment fragment = null;

		// The member type is read again on each call, so the choice follows the preference at
		// click time, not when the drawer was built.
		if (Utility.getPrefrencesIntData(this, "member_type") == 1) {
			fragment = memberMenu(position);
		} else {
			fragment = guestMenu(position);
		}

		// A null fragment happens for guest positions 3 and 6 (after their dialog) and for any
		// unmapped position; the title, checked item and drawer state then stay unchanged.
		if (fragment != null) {

			FragmentManager fragmentManager = getSupportFragmentManager();
			// Position 0 pops every back stack entry and replaces without adding one, so the
			// dashboard becomes the root. Back from it then finds a count of 0 and triggers the
			// exit dialog in onBackPressed.
			if (position == 0) {
				fragmentManager.popBackStack(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);

				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, fragment).commit();
			} else {
				// Every other entry is pushed, so Back returns to the previous screen.
				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, fragment)
						.addToBackStack(null).commit();
			}
			// update selected item and title, then close the drawer
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			// Uses the same index as the drawer list, e.g. position 2 shows navMenuTitles[2] as
			// the title.
			setTitle(navMenuTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	/**
	 * Maps member drawer positions 0 to 7 to new fragment instances; any other position returns
	 * null.
	 */
	private Fragment memberMenu(int position) {
		Fragment fragment = null;

		switch (position) {
		case 0:// dashboard
			fragment = new DashboardMemberFragment();
			break;
		case 1:// profile
			fragment = new ProfileFragment();
			break;
		case 2:// connect
			fragment = new ConnectFragment();
			break;
		case 3:// discussion forum
			fragment = new DissForumFragment();
			break;

		case 4:// events
			fragment = new EventFragmentV2();
			break;
		case 5:// events gallery
			fragment = new EventsGalleryFragment();
			break;
		case 6:// birthday
			fragment = new BirthdayFragment();
			break;
		case 7:// Directory
			fragment = new DirectoryFragment();
			break;
		}
		return fragment;
	}

	/**
	 * Guest positions 3 and 6 show the become-a-member dialog and return null, so displayView
	 * leaves the screen as it is; positions above 6 return null without a dialog.
	 */
	private Fragment guestMenu(int position) {
		Fragment fragment = null;
		// guest
		switch (position) {

		case 0:// dashboard
			fragment = new DashboardGuestFragment();
			break;
		case 1:// profile
			fragment = new ProfileFragment();
			break;
		case 2:// events
			fragment = new EventFragmentV2();
			break;

		case 3:// Disscussion
			fragment = null;
			alertDialog.showDialog(this,
					getString(R.string.become_member_to_get_details_));

			break;

		case 4:// events gallery
			fragment = new EventsGalleryFragment();
			break;
		case 5:// membership
			fragment = new MembershipRequestFragment();
			break;
		case 6:// birthday
			fragment = null;
			alertDialog.showDialog(this,
					getString(R.string.become_member_to_get_details_));
			break;
		}
		return fragment;

	}

	/**
	 * Keeps the title in mTitle and hands it to the action bar.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	// result from the settings screen: logout or privacy change
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, the settings screen, is handled.
		switch (requestCode) {
		case 1:

			// Result code 2 means logout; it expects data with a "logout" extra, and
			// equalsIgnoreCase accepts "Yes" in any case.
			if (resultCode == 2) {
				if (data.getStringExtra("logout").equalsIgnoreCase("Yes")) {
					// clear the user details at sharedpreference or value
					Utility.clearUserId(this);
					// logout
					Intent intent = new Intent(this, LoginActivity.class);
					// finish removes this screen so Back from the login screen does not return to
					// it.
					startActivity(intent);
					finish();

				}
			} else if (resultCode == 3) {

				// Result code 3 means the privacy settings changed and must be sent to the server.
				updateProfilePrivacy();

			}

			break;

		}
	}

	// update profile privacy
	private void updateProfilePrivacy() {
		// Without a network only a toast is shown; the stored preferences stay changed locally but
		// the server is not told.
		if (Utility.isNetworkAvailable(this)) {

			// get required parameter
			String profile = Utility.getPrefrencesStringData(this,
					PrivacySettingsFragment.PRIVACY_PROFILE);

			String picture = Utility.getPrefrencesStringData(this,
					PrivacySettingsFragment.PRIVACY_PIC);

			String email = Utility.getPrefrencesStringData(this,
					PrivacySettingsFragment.PRIVACY_EMAIL);

			// phone / mobile visibility is not configurable
			String mobile = "0";
			String phone = "0";
			// now loading is add to give indication that loading is in progress
			progressLayout.setVisibility(View.VISIBLE);
			// The content stays hidden until restClient.asyncResponse shows it again.
			layoutContainer.setVisibility(View.GONE);
			// Request code 0 marks the privacy update for restClient.
			mAuthTask = new RestClientRequest(restClient, 0, false);

			mAuthTask.AddParam("userId", String.valueOf(Utility
					.getPrefrencesIntData(this, "usertblid")));
			mAuthTask.AddParam("isProfileVisible", profile);
			mAuthTask.AddParam("isPicVisible", picture);
			mAuthTask.AddParam("isMobileVisible", mobile);
			mAuthTask.AddParam("isEmailidVisible", email);
			mAuthTask.AddParam("isPhoneVisible", phone);
			mAuthTask.setRequestMethod(RequestMethod.GET);
			mAuthTask
					.execute(WebResource.urls + "/"
							+ WebResource.update_profile_privacy);

		} else {
			// if network is not available then require to change and
			// indicate to user to check the network connection
			Toast.makeText(this, getString(R.string.no_network),
					Toast.LENGTH_LONG).show();
		}
	}

	// cancelling the AsynTask while Destory
	@Override
	protected void onDestroy() {
		// Only the most recently started request is held in mAuthTask, so that is the one
		// cancelled.
		if (mAuthTask != null) {
			mAuthTask.cancel(true);
		}
		// Lets the GCM registrar release what it holds for this context.
		GCMRegistrar.onDestroy(this);

		super.onDestroy();
	}

	/**
	 * Fails fast with a NullPointerException whose message is the error_config string formatted
	 * with the setting's name.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

	// asks before exiting when the back stack is empty, otherwise pops it
	@Override
	public void onBackPressed() {
		FragmentManager frag = getSupportFragmentManager();
		// A count of 0 means the root fragment (the dashboard) is showing, since position 0 clears
		// the stack.
		int count = frag.getBackStackEntryCount();
		Log.v("mainActivity", " " + count);
		if (count == 0) {
			// Only "Yes" finishes the activity; "No" gets no listener.
			alertDialog.showDialog(this,
					getString(R.string.are_you_sure_want_to_exit_), "Yes",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.finish();
						}
					}, "No");

		} else {
			// Otherwise the default behaviour pops the last fragment transaction.
			super.onBackPressed();
		}

	}

	// result of asynctask
	RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {

		// Runs for both requests and always restores the content view, including after the token
		// update, which never hid it.
		@Override
		public void asyncResponse(String response, int status,
				int requestCode) {
			progressLayout.setVisibility(View.GONE);
			layoutContainer.setVisibility(View.VISIBLE);

			// Non-200 responses are ignored.
			if (status == HttpURLConnection.HTTP_OK) {
				try {
					JSONObject json = new JSONObject(response);
					// Both branches read the integer "Result" field; a body that is not JSON or
					// lacks that field raises JSONException, which is only printed.
					if (requestCode == 0) {
						// profile privacy updated
						json.getInt("Result");

					} else {
						// now update token
						json.getInt("Result");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgDrawer:
			// The action-bar image toggles the drawer open or closed.
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			break;
		// Each footer button opens a URL read from string resources.
		case R.id.imageBtnFacebook:
			viewUrl(getString(R.string.facebook_url));
			break;
		case R.id.imageBtnLinked:
			viewUrl(getString(R.string.linked_in_url));
			break;
		case R.id.imageBtnTwitter:
			viewUrl(getString(R.string.twitter_url));
			break;
		case R.id.imageBtnYouTube:
			viewUrl(getString(R.string.youtube_url));
			break;
		case R.id.imageBtnPicasa:
			viewUrl(getString(R.string.picasa_url));
			break;
		case R.id.imageBtnWebsite:
			viewUrl(getString(R.string.website_url));
			break;

		}

	}

	/**
	 * Closes the drawer first so it is shut when the user comes back from the browser or app that
	 * handles the link.
	 */
	private void viewUrl(String url) {
		mDrawerLayout.closeDrawer(mDrawerList);
		Intent myIntent = new Intent();
		myIntent.setAction(Intent.ACTION_VIEW);
		myIntent.setData(Uri.parse(url));
		startActivity(myIntent);

	}
}
