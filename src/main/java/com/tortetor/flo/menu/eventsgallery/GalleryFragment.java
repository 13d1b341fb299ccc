/*
 * Builds a two-tab host for one event's media. The images tab is added first, so it is the tab
 * shown when the host opens.
 */
package com.tortetor.flo.menu.eventsgallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortetor.flo.R;

/**
 * One event's gallery in two tabs, images and videos; both tabs get this fragment's
 * "events_id" argument.
 */
public class GalleryFragment extends Fragment {

	private FragmentTabHost tabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabs, container, false);
		tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		// The tabs are child fragments of this fragment, so they live and die with it, and setup
		// must run before any addTab. Both tabs receive the same arguments Bundle object.
		tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("images").setIndicator(getString(R.string.images)),
				ImagesFragment.class, getArguments());
		tabHost.addTab(tabHost.newTabSpec("videos").setIndicator(getString(R.string.videos)),
				VideosFragment.class, getArguments());
		return view;
	}
}
