/*
 * Shows one member's contact details under a custom action bar whose back arrow finishes the
 * activity. The caller's "bundle" extra is handed to the fragment unchanged, so the user id goes
 * from the starting intent to the fragment without being read here.
 */
package com.tortetor.flo.menu.connect;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tortetor.flo.R;
import com.tortetor.flo.utils.Utility;

/**
 * Hosts ViewContactDetailsFragment for one member. The extra "bundle" (holding "userId") becomes
 * the fragment's arguments.
 */
public class ViewContactDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		// The custom view replaces the platform title, logo and home icon, and it must be set
		// before Utility.setTitle, which finds the title text inside this view.
		actionBar.setCustomView(R.layout.custom_action_bar_back_layout);
		setContentView(R.layout.activity_view_contact_details);
		Utility.setTitle(this, getString(R.string.contact_details));
		ImageView imgBack = (ImageView) findViewById(R.id.imgBackNav);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The fragment retains itself, so it is added only on a fresh start.
		if (savedInstanceState == null) {
			Fragment fragment = new ViewContactDetailsFragment();
			fragment.setArguments(getIntent().getBundleExtra("bundle"));
			getFragmentManager().beginTransaction()
					.add(R.id.frame_container, fragment).commit();
		}
	}
}
