/*
 * onCreateView builds the tab host and its two tabs; onActivityCreated sets the screen title once
 * the activity is attached.
 */
package com.tortetor.flo.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortetor.flo.R;
import com.tortetor.flo.menu.connect.AllMembersFragment;
import com.tortetor.flo.menu.connect.MyConnectFragment;
import com.tortetor.flo.utils.Utility;

/**
 * Connect screen: all members and my connections as tabs. The tabs are child fragments, and the
 * support library passes the menu calls on to them, so their own option menus show. This fragment
 * reports a menu too, so that replacing it rebuilds the action bar without the tabs' items.
 */
public class ConnectFragment extends Fragment {

	private FragmentTabHost tabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_tabs, container, false);
		tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		// setup must come before any addTab. Using the child fragment manager nests the tab
		// fragments in this one, so they are removed with it, and tab content goes into
		// realtabcontent.
		tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		// The tag strings name the tabs inside the host; the first tab added is the one shown
		// first.
		tabHost.addTab(tabHost.newTabSpec("all_members").setIndicator(getString(R.string.all_members)),
				AllMembersFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("my_connections").setIndicator(getString(R.string.my_connections)),
				MyConnectFragment.class, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utility.setTitle(getActivity(), getActivity().getString(R.string.connect));
	}
}
