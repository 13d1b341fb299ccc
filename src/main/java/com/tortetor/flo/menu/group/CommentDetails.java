/*
 * Holds one comment as read from a reply. It is set once by the constructor; id and postId are
 * kept but not exposed, and the date stays as the server's text.
 */
package com.tortetor.flo.menu.group;

/**
 * Plain data holder for one comment on a discussion post.
 */
public class CommentDetails {
	private int id;
	private int postId;
	private int userId;
	private String userName;
	private String comment;
	private String date;

	public CommentDetails(int id, int postId, int userId, String userName, String comment, String date) {
		this.id = id;
		this.postId = postId;
		this.userId = userId;
		this.userName = userName;
		this.comment = comment;
		this.date = date;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getComment() {
		return comment;
	}

	public String getDate() {
		return date;
	}
}
