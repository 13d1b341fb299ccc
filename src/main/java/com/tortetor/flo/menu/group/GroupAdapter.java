/*
 * Binds GroupDetails posts to list rows showing author, designation, title, details, date, comment
 * and like counts, and a profile photo. Rows are recycled through a ViewHolder stored in the
 * view's tag, so every field is rewritten on each bind. Private posts get a visible details
 * button. Its click splits the post's comma-separated user list and shows the names in a dialog,
 * or shows a notice when the list is empty.
 */
package com.tortetor.flo.menu.group;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetor.cache.ImageLoader;
import com.tortetor.flo.R;
import com.tortetor.flo.alertDialog;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.WebResource;

import java.util.List;

public class GroupAdapter extends ArrayAdapter<GroupDetails> {

	private Context ctx;
	private List<GroupDetails> groupList;
	private ImageLoader imgLoader;

	public GroupAdapter(Context context,
			List<GroupDetails> objects) {
		// Resource id 0 is never inflated because getView inflates custom_discussion_forum_list
		// itself; groupList holds the list handed to the superclass.
		super(context, 0, objects);
		groupList = objects;
		ctx = context;
		imgLoader = new ImageLoader(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.custom_discussion_forum_list,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.txtName);
			viewHolder.desigation = (TextView) convertView
					.findViewById(R.id.txtDesignation);
			viewHolder.groupTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			viewHolder.groupDescription = (TextView) convertView
					.findViewById(R.id.txt_details);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.txtDatePost);
			viewHolder.comments = (TextView) convertView
					.findViewById(R.id.txtComments);
			viewHolder.likes = (TextView) convertView
					.findViewById(R.id.txtLikes);
			viewHolder.imgBtnGroupDetails = (ImageButton)convertView
					.findViewById(R.id.imgBtnGroupDetails);
			viewHolder.photo = (ImageView) convertView
					.findViewById(R.id.photo_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Name and designation are cleared when Utility.stringIsNull reports them, so a recycled
		// row never shows another post's values.
		if (!Utility
				.stringIsNull(groupList.get(position).getUserName())) {
			viewHolder.name.setText(groupList.get(position).getUserName());
		} else {
			viewHolder.name.setText("");
		}

		if (!Utility.stringIsNull(groupList.get(position)
				.getUserDesignation())) {
			viewHolder.desigation.setText(groupList.get(position)
					.getUserDesignation());
		} else {
			viewHolder.desigation.setText("");
		}

		viewHolder.date.setText(groupList.get(position).getDate());
		viewHolder.groupTitle.setText(groupList.get(position)
				.getGroupName());
		viewHolder.groupDescription.setText(groupList.get(position)
				.getDetails());

		// Counts of 0 and 1 take the singular word, so 0 gives "0 comment", 1 gives "1 comment"
		// and 2 gives "2 comments"; likes follow the same rule.
		if (groupList.get(position).getComments() <= 1) {
			viewHolder.comments.setText(groupList.get(position).getComments()
					+ " comment");
		} else {
			viewHolder.comments.setText(groupList.get(position).getComments()
					+ " comments");
		}

		if (groupList.get(position).getLikes() <= 1) {
			viewHolder.likes
					.setText(groupList.get(position).getLikes() + " like");
		} else {
			viewHolder.likes
					.setText(groupList.get(position).getLikes() + " likes");
		}
		
		// The row position is stored on the button and read back from the tag on click, so the
		// listener resolves the post this row shows at click time.
		if(groupList.get(position).isPrivate()){
			viewHolder.imgBtnGroupDetails.setVisibility(View.VISIBLE);
			viewHolder.imgBtnGroupDetails.setTag(position);
			
			viewHolder.imgBtnGroupDetails.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					String users = groupList.get(pos).getUserids();
					if(!Utility.stringIsNull(users)){
						Log.v("db2bi", " Group Users ==="+users);
						// Splitting "a,b" gives two names, which are passed as the dialog's items.
						String[] usersList = users.split(",");
						alertDialog.showListDialogSimple(ctx, usersList,"OK", "Group users");
					} else{
						alertDialog.showDialog(ctx,"No user added", "OK");
					}
					
				}
			});
			
		}else{
			// INVISIBLE rather than GONE keeps the button's space, so public rows line up with
			// private ones.
			viewHolder.imgBtnGroupDetails.setVisibility(View.INVISIBLE);
		}

		// Same photo URL scheme as the comment rows: the profile image path, the post author's
		// user id and ".jpg", with img_person_70px as the placeholder.
		imgLoader.DisplayImage(
				WebResource.user_profile_image_path
						+ groupList.get(position).getUserId() + ".jpg",
				viewHolder.photo, R.drawable.img_person_70px);
		return convertView;
	}

	protected class ViewHolder {
		protected TextView name;
		protected TextView desigation;
		protected TextView groupTitle;
		protected TextView groupDescription;
		protected TextView date;
		protected TextView comments;
		protected TextView likes;
		protected ImageView photo;
		private ImageButton imgBtnGroupDetails;
	}
}
