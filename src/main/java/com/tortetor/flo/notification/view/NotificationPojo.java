/*
 * An immutable row for the alerts list. The four texts are set in the constructor and read by
 * getters, and the date and user stay as they were stored.
 */
package com.tortetor.flo.notification.view;

/**
 * One stored message as NotificationAlertsAdapter shows it; the title is the message type.
 */
public class NotificationPojo {

	private String notiTitle;
	private String notiMessage;
	private String notiDate;
	private String notiUser;

	public NotificationPojo(String title, String message, String date, String user) {
		notiTitle = title;
		notiMessage = message;
		notiDate = date;
		notiUser = user;
	}

	public String getNotiTitle() {
		return notiTitle;
	}

	public String getNotiMessage() {
		return notiMessage;
	}

	public String getNotiDate() {
		return notiDate;
	}

	public String getNotiUser() {
		return notiUser;
	}
}
