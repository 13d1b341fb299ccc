/*
 * Adapter for directory entries that binds each row through a recycled ViewHolder and narrows the
 * rows by name with its Filter. Both lists start as the same list passed in. The filter always
 * searches originalList, and publishResults replaces filteredList, which getCount, getItem and
 * getView read, then refreshes the list.
 */
package com.tortetor.flo.menu.directory;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetor.cache.ImageLoader;
import com.tortetor.flo.R;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.WebResource;

import java.util.ArrayList;
import java.util.List;

public class DirectoryAdapter extends BaseAdapter implements Filterable {

	private ImageLoader imgLoader;

	Context context;
	private List<Directory> originalList;

	/**
	 * Rows currently shown; the filter replaces this list rather than editing it.
	 */
	private List<Directory> filteredList;
	private MyFilter filter;

	/**
	 * The Context is later cast to Activity in getView, so it must be an Activity.
	 */
	public DirectoryAdapter(Context c, List<Directory> arr) {
		filteredList = arr;
		this.originalList = arr;
		context = c;
		this.imgLoader = new ImageLoader(c);

	}

	public int getCount() {
		return filteredList.size();
	}

	public Object getItem(int arg0) {
		return filteredList.get(arg0);
	}

	/**
	 * Every row reports id 0, so callers cannot tell rows apart by id.
	 */
	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View v = convertView;

		// A new row is inflated and its child views are cached in the tag; a recycled row reuses
		// the cached holder, so each field below sets both visibility and text to clear the
		// previous entry.
		if (convertView == null) {
			v = ((Activity) context).getLayoutInflater().inflate(
					R.layout.custom_directory_row, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) v.findViewById(R.id.tvName);
			holder.tvCompany = (TextView) v.findViewById(R.id.tvCmp);
			holder.tvDesignation = (TextView) v.findViewById(R.id.tvDesignation);
			holder.tvDate = (TextView) v.findViewById(R.id.textYear);
			holder.imgProfile = (ImageView) v.findViewById(R.id.imgConnect);

			v.setTag(holder);
		} else {

			holder = (ViewHolder) v.getTag();

		}

		final Directory directory = filteredList.get(position);
		if (Utility.stringIsNull(directory.getName())) {

			holder.tvName.setVisibility(View.GONE);

		} else {
			holder.tvName.setVisibility(View.VISIBLE);
			holder.tvName.setText(directory.getName());

		}

		// The company line is hidden for every row.
		holder.tvCompany.setVisibility(View.GONE);

		// A designation of "none" in any letter case is treated like an empty one.
		if (Utility.stringIsNull(directory.getDesignation())
				|| directory.getDesignation().equalsIgnoreCase("none")) {

			holder.tvDesignation.setVisibility(View.GONE);

		} else {
			holder.tvDesignation.setVisibility(View.VISIBLE);
			holder.tvDesignation.setText(directory.getDesignation());

		}

		if (Utility.stringIsNull(directory.getDate())) {

			holder.tvDate.setVisibility(View.GONE);

		} else {
			holder.tvDate.setVisibility(View.VISIBLE);
			holder.tvDate.setText(directory.getDate());

		}

		// The image path is gallery_path followed by the entry's image name, with img_person_70px
		// as the placeholder.
		imgLoader.DisplayImage(WebResource.gallery_path
				+ directory.getImg(), holder.imgProfile,
				R.drawable.img_person_70px);
		return v;

	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new MyFilter();
		}
		return filter;
	}

	class MyFilter extends Filter {
		/**
		 * Matching is a case-insensitive substring test on the name: typing "Ka" becomes "ka" and
		 * keeps every entry whose lower-cased name contains it. A null or empty constraint returns
		 * the whole original list.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			if (constraint != null) {
				constraint = constraint.toString().toLowerCase();
			}
			FilterResults result = new FilterResults();
			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<Directory> filteredItems = new ArrayList<Directory>();

				for (int i = 0, l = originalList.size(); i < l; i++) {
					Directory directory = originalList.get(i);
					if (directory.getName().toLowerCase()
							.contains(constraint))
						filteredItems.add(directory);
				}
				result.count = filteredItems.size();
				result.values = filteredItems;
			} else {
				synchronized (this) {
					result.values = originalList;
					result.count = originalList.size();
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Receives what performFiltering returned; the shown list is replaced and the list
			// view redrawn.
			filteredList = (ArrayList<Directory>) results.values;
			notifyDataSetChanged();
		}
	}

	protected class ViewHolder {

		protected ImageView imgProfile;

		protected TextView tvName, tvDesignation, tvCompany, tvDate;
	}

}
