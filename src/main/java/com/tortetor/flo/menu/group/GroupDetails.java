/*
 * Holds one discussion post with its author, group and counts, all set once by the constructor and
 * read through getters. The comment and like counts are those of the reply it was built from, and
 * nothing here updates them after a new comment or like.
 */
package com.tortetor.flo.menu.group;

/**
 * Plain data holder for one discussion post. userids is the comma separated list of the users of
 * a private group ("" when the reply has none).
 */
public class GroupDetails {
	private int groupId;
	private String groupName;
	private String details;
	private String userName;
	private String userDesignation;
	private int userId;
	private String date;
	private int comments;
	private int likes;
	private boolean isPrivate;
	private String userids;

	public GroupDetails(int groupId, String groupName, String details, String userName,
			String userDesignation, int userId, String date, int comments, int likes,
			boolean isPrivate, String userids) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.details = details;
		this.userName = userName;
		this.userDesignation = userDesignation;
		this.userId = userId;
		this.date = date;
		this.comments = comments;
		this.likes = likes;
		this.isPrivate = isPrivate;
		this.userids = userids;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getDetails() {
		return details;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserDesignation() {
		return userDesignation;
	}

	public int getUserId() {
		return userId;
	}

	public String getDate() {
		return date;
	}

	public int getComments() {
		return comments;
	}

	public int getLikes() {
		return likes;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public String getUserids() {
		return userids;
	}
}
