/*
 * Builds a three-tab host in onCreateView and sets the forum title in onActivityCreated, after the
 * activity is attached. The tab host creates each tab's fragment from its class, with no
 * arguments, when that tab is first selected.
 */
package com.tortetor.flo.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortetor.flo.R;
import com.tortetor.flo.menu.group.AllPostFragment;
import com.tortetor.flo.menu.group.MyPostFragment;
import com.tortetor.flo.menu.group.NewPostFragment;
import com.tortetor.flo.utils.Utility;

/**
 * Discussion forum: all posts, my posts and a new post form as tabs. A new post sets
 * Utility.POST_NEW, and the list tabs fetch again when they are shown next.
 */
public class DissForumFragment extends Fragment {

	private FragmentTabHost tabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabs, container, false);
		tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		// Calling setup before addTab is required; with the child fragment manager the post
		// fragments live inside this one and go when it is replaced.
		tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		// All posts is added first, so it is the tab shown on entry.
		tabHost.addTab(tabHost.newTabSpec("all_posts").setIndicator(getString(R.string.all_posts)),
				AllPostFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("my_posts").setIndicator(getString(R.string.my_posts)),
				MyPostFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("new_post").setIndicator(getString(R.string.new_post)),
				NewPostFragment.class, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utility.setTitle(getActivity(), getActivity().getString(R.string.discussion_forum));
	}
}
