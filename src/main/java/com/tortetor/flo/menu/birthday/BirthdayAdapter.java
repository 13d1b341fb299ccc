/*
 * Shows birthday members as list rows and narrows them by a name search. getView fills each row
 * from filteredList, hiding any empty text field, and in today's mode shows a wish button whose
 * click opens BirthdayWishActivity for that row's member. MyFilter builds matches from
 * originalList and publishResults swaps them into filteredList, which getCount, getItem, getView
 * and sendWish all read. The Context must be an Activity, because getView casts it to get the
 * layout inflater.
 */
package com.tortetor.flo.menu.birthday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetor.cache.ImageLoader;
import com.tortetor.flo.R;
import com.tortetor.flo.menu.connect.Member;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.WebResource;

import java.util.ArrayList;
import java.util.List;

public class BirthdayAdapter extends BaseAdapter implements Filterable {

	private Context context;
	/**
	 * Holds every member passed in; the filter always searches this list, never the filtered one.
	 */
	private List<Member> originalList;
	/**
	 * Starts as the same list object as originalList and is replaced by each filter result.
	 */
	private List<Member> filteredList;
	private MyFilter filter;
	public static int TODAY_BIRTHDAY = 1;
	public static int NOT_TODAY_BIRTHDAY = 0;
	/**
	 * Compared with TODAY_BIRTHDAY in getView; any other value gives the non-today layout.
	 */
	private int birthdayType;
	private ImageLoader imgLoader;

	public BirthdayAdapter(Context ctx, List<Member> members, int birthdayType) {
		super();
		this.filteredList = members;
		this.originalList = members;
		this.context = ctx;
		this.birthdayType = birthdayType;
		imgLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return filteredList.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Rows are recycled: a new row is inflated and its child views cached in a ViewHolder only
		// when no old view is given, otherwise the cached holder is reused.
		ViewHolder viewHolder;

		if (v == null) {
			v = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_birthday_view, null);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) v.findViewById(R.id.tvName);
			viewHolder.tvCompany = (TextView) v.findViewById(R.id.tvCmp);
			viewHolder.tvDesignation = (TextView) v.findViewById(R.id.tvDesignation);
			viewHolder.tvBirthday = (TextView) v.findViewById(R.id.textYear);
			viewHolder.imgProfile = (ImageView) v.findViewById(R.id.imgConnect);
			viewHolder.btnWish = (Button) v.findViewById(R.id.btnWish);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		Member member = this.filteredList.get(position);

		if (Utility.stringIsNull(member.getName())) {
			viewHolder.tvName.setVisibility(View.GONE);
		} else {
			viewHolder.tvName.setVisibility(View.VISIBLE);
			viewHolder.tvName.setText(member.getName());
		}
		if (Utility.stringIsNull(member.getOrganization())) {
			viewHolder.tvCompany.setVisibility(View.GONE);
		} else {
			viewHolder.tvCompany.setVisibility(View.VISIBLE);
			viewHolder.tvCompany.setText(member.getOrganization());
		}

		if (Utility.stringIsNull(member.getDesignation())) {
			viewHolder.tvDesignation.setVisibility(View.GONE);
		} else {
			viewHolder.tvDesignation.setVisibility(View.VISIBLE);
			viewHolder.tvDesignation.setText(member.getDesignation());
		}

		if (Utility.stringIsNull(member.getBirthday())) {
			viewHolder.tvBirthday.setVisibility(View.GONE);
		} else {
			viewHolder.tvBirthday.setVisibility(View.VISIBLE);
			viewHolder.tvBirthday.setText(member.getBirthday());
		}

		// This block must run after the birthday block, because in today's list it overrides the
		// date visibility set there.
		if (birthdayType == TODAY_BIRTHDAY) {
			viewHolder.btnWish.setVisibility(View.VISIBLE);
			// The position is stored on the button, so the listener reads it back at click time; a
			// recycled button gets the new row's position on each bind.
			viewHolder.btnWish.setTag(Integer.valueOf(position));
			viewHolder.btnWish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					sendWish(pos);

				}
			});
			viewHolder.tvBirthday.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.btnWish.setVisibility(View.INVISIBLE);
			// Shows the date only when the member has one, the same choice the birthday block made
			// above.
			viewHolder.tvBirthday.setVisibility(Utility.stringIsNull(member.getBirthday()) ? View.GONE : View.VISIBLE);
		}

		// The image URL is the profile path plus the member id plus ".jpg", so id 42 gives path +
		// "42.jpg"; a default person drawable is handed to the loader too.
		imgLoader.DisplayImage(WebResource.user_profile_image_path + member.getId() + ".jpg", viewHolder.imgProfile, R.drawable.img_person_70px);

		return v;
	}

	@Override
	public Filter getFilter() {
		// Created on first request and then reused, so every call returns the same filter.
		if (filter == null) {
			filter = new MyFilter();
		}
		return filter;
	}

	private void sendWish(int pos) {
		Intent intent = new Intent(this.context, BirthdayWishActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The position indexes filteredList, so it picks the member shown in that row.
		Member mem = filteredList.get(pos);

		// BirthdayWishActivity gets the member under the extra keys "id" and "name".
		intent.putExtra("id", mem.getId());
		intent.putExtra("name", mem.getName());

		context.startActivity(intent);
	}

	protected class ViewHolder {
		protected TextView tvName;
		protected ImageView imgProfile;
		protected TextView tvCompany;
		protected TextView tvDesignation;
		protected TextView tvBirthday;
		protected Button btnWish;
	}

	class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Query and names are both lowercased, so matching ignores case: "an" matches both
			// "Anita" and "Ryan".
			constraint = constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();
			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<Member> filteredItems = new ArrayList<Member>();

				for (int i = 0, l = originalList.size(); i < l; i++) {
					Member mem = originalList.get(i);
					// A member with no name (its row hides the name) matches no query.
					if (mem.getName() != null && mem.getName().toLowerCase().contains(constraint)) {
						filteredItems.add(mem);
					}
				}
				result.count = filteredItems.size();
				result.values = filteredItems;
			} else {
				// An empty query hands back originalList itself, which restores the full list.
				synchronized (this) {
					result.values = originalList;
					result.count = originalList.size();
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Android runs this on the UI thread after performFiltering, so the list swap and the
			// redraw happen where the ListView reads them.
			filteredList = (ArrayList<Member>) results.values;
			notifyDataSetChanged();
		}

	}

}
