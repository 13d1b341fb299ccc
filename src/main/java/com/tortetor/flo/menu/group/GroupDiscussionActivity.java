/*
 * Shows one discussion post, and the back arrow and back key share one rule: pop a back-stack
 * entry if there is one, otherwise finish. The post fragment is added only on a fresh start; after
 * a restore the fragment manager brings back whatever was showing.
 */
package com.tortetor.flo.menu.group;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tortetor.flo.R;

/**
 * Hosts one discussion post: GroupInfoFragment gets the extra "bundle" as its arguments, and
 * PostCommentFragment replaces it on the back stack. Both fragments toggle this layout's
 * progress_layout and frame_container.
 */
public class GroupDiscussionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(R.layout.custom_action_bar_back_layout);
		setContentView(R.layout.activity_group_discussion);
		ImageView imgBack = (ImageView) findViewById(R.id.imgBackNav);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the comment form back to the post, or leaves from the post.
				onBackPressed();
			}
		});

		if (savedInstanceState == null) {
			Fragment fragment = new GroupInfoFragment();
			fragment.setArguments(getIntent().getBundleExtra("bundle"));
			getFragmentManager().beginTransaction()
					.add(R.id.frame_container, fragment).commit();
		}
	}

	// back from the comment form returns to the post
	@Override
	public void onBackPressed() {
		// This counts entries in the platform FragmentManager, the same one the post was added to.
		// The comment form has to be added with addToBackStack for this count to rise above zero.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}
}
