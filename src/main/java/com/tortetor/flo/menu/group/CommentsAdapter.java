/*
 * Binds CommentDetails items to list rows, filling in the name, the comment text, the date and a
 * profile photo loaded through ImageLoader. getView reuses recycled rows through a ViewHolder kept
 * in the view's tag, so every field is set on every call.
 */
package com.tortetor.flo.menu.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetor.cache.ImageLoader;
import com.tortetor.flo.R;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.WebResource;

import java.util.List;

public class CommentsAdapter extends ArrayAdapter<CommentDetails> {

	private Context ctx;
	private List<CommentDetails> commentsList;
	private ImageLoader imgLoader;

	public CommentsAdapter(Context context,
			List<CommentDetails> objects) {
		// Resource id 0 is never inflated because getView builds each row itself; commentsList
		// holds the list handed to the superclass and is indexed by position.
		super(context, 0, objects);
		this.commentsList = objects;
		ctx = context;
		imgLoader = new ImageLoader(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its child views are looked up once; a recycled row gets the
		// same holder back from its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.custom_group_comments_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.memberName);
			viewHolder.date = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.comment = (TextView) convertView
					.findViewById(R.id.tvComments);
			viewHolder.photo = (ImageView) convertView
					.findViewById(R.id.imgPhoto);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Empty text is set explicitly, because a recycled row would otherwise keep the previous
		// comment's name or text.
		if (!Utility
				.stringIsNull(commentsList.get(position).getUserName())) {
			viewHolder.name.setText(commentsList.get(position).getUserName());
		} else {
			viewHolder.name.setText("");
		}

		if (!Utility
				.stringIsNull(commentsList.get(position).getComment())) {
			viewHolder.comment.setText(commentsList.get(position).getComment());
		} else {
			viewHolder.comment.setText("");
		}

		viewHolder.date.setText(commentsList.get(position).getDate());

		// The photo URL is the profile image path plus the user id and ".jpg", so user id 42 gives
		// the path followed by "42.jpg"; img_person_70px is passed as the placeholder.
		imgLoader.DisplayImage(
				WebResource.user_profile_image_path
						+ commentsList.get(position).getUserId() + ".jpg",
				viewHolder.photo, R.drawable.img_person_70px);
		return convertView;
	}

	protected class ViewHolder {
		protected TextView name;
		protected TextView date;
		protected TextView comment;
		protected ImageView photo;
	}
}
