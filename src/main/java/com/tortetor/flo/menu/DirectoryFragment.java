/*
 * Builds a three-tab host in onCreateView and sets the screen title in onActivityCreated, once
 * getActivity is sure to be attached. Each tab holds a fragment class that FragmentTabHost creates
 * when that tab is first selected.
 */
package com.tortetor.flo.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortetor.flo.R;
import com.tortetor.flo.menu.directory.GoverningBodyFragment;
import com.tortetor.flo.menu.directory.OfficeBearerFragment;
import com.tortetor.flo.menu.directory.PastPresidentFragment;
import com.tortetor.flo.utils.Utility;

/**
 * Directory: governing body, office bearers and past presidents as tabs.
 */
public class DirectoryFragment extends Fragment {

	private FragmentTabHost tabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabs, container, false);
		tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		// setup must run before addTab; the child fragment manager nests the tab fragments in this
		// one, so they are removed with it.
		tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		// Tabs appear in the order added, so governing body comes first and is selected on entry.
		tabHost.addTab(tabHost.newTabSpec("governing_body").setIndicator(getString(R.string.governing_body)),
				GoverningBodyFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("office_bearers").setIndicator(getString(R.string.office_bearers)),
				OfficeBearerFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("past_presidents").setIndicator(getString(R.string.past_presidents)),
				PastPresidentFragment.class, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utility.setTitle(getActivity(), getActivity().getString(R.string.directory));
	}
}
