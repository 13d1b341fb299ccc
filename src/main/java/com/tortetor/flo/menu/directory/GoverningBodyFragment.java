/*
 * Shows four zone buttons and opens the zone governing-body screen for the one chosen. Each click
 * goes through onClick to startZoneActivity with a zone number from 1 to 4.
 */
package com.tortetor.flo.menu.directory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tortetor.flo.R;

public class GoverningBodyFragment extends Fragment implements View.OnClickListener {

	Button btnEastZone, btnWestZone, btnNorthZone, btnSouthZone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_governing_body,
				container, false);
		btnEastZone = (Button) view.findViewById(R.id.btn_east_zone);
		btnWestZone = (Button) view.findViewById(R.id.btn_west_zone);
		btnNorthZone = (Button) view.findViewById(R.id.btn_north_zone);
		btnSouthZone = (Button) view.findViewById(R.id.btn_south_zone);

		btnEastZone.setOnClickListener(this);
		btnWestZone.setOnClickListener(this);
		btnNorthZone.setOnClickListener(this);
		btnSouthZone.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// East, west, north and south map to 1, 2, 3 and 4; any other view id is ignored.
		switch (v.getId()) {
		case R.id.btn_east_zone: {
			startZoneActivity(1);

			break;
		}
		case R.id.btn_west_zone: {
			startZoneActivity(2);
			break;
		}
		case R.id.btn_north_zone: {
			startZoneActivity(3);

			break;
		}
		case R.id.btn_south_zone: {

			startZoneActivity(4);
			break;
		}
		default:
			break;
		}

	}

	private void startZoneActivity(int zone) {
		Intent intent = new Intent(getActivity(), ZoneGoverningBodyActivity.class);
		// CLEAR_TOP means that if a zone screen is already in the task, the activities above it
		// are closed and it is reused rather than a second one being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The chosen number is sent under the key "zone".
		intent.putExtra("zone", zone);
		// Started on the activity, so the settings result the zone screen passes on reaches
		// MainActivity's request code 1.
		getActivity().startActivityForResult(intent, 1);
	}
}
