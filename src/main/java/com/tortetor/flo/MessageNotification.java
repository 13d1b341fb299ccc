/*
 * Turns a pushed JSON message into a stored record and a status-bar notification. notify(Context,
 * String, int) reads Type, Message and UserId, saves them with today's date through DBHelper, and
 * builds a notification whose tap opens MainActivity with type, message and userId extras. It
 * posts under one fixed tag and id, so each new message replaces the one before, and cancel
 * removes that same notification.
 */
package com.tortetor.flo;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tortetor.flo.db.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageNotification {

	/**
	 * MainActivity compares the "type" extra against these values case-insensitively.
	 */
	public static final String MESSAGE_WISH = "Wish";
	public static final String MESSAGE_EVENT = "Event";
	public static final String MESSAGE_BIRTHDAY = "Birthday";
	public static final String MESSAGE_NOTIFICATION = "Notification";

	/**
	 * Formats the stored date as day, abbreviated month name and four-digit year in the default
	 * locale.
	 */
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"dd MMM yyyy");

	private static enum MessageType {
		Wish, // birthday todaywish
		Event,// event:
		Birthday,// birthday
		Notification // admin notification
	};

	private static final String NOTIFICATION_TAG = "Message";

	/**
	 * A message missing Type, Message or UserId throws JSONException, which is only printed;
	 * nothing is stored or shown.
	 */
	public static void notify(final Context context, String msg, int number) {
		try {
			DBHelper db = DBHelper.getInstance(context).open();

			final JSONObject notification = new JSONObject(msg);

			final String type = notification.getString("Type");
			final String message = notification.getString("Message");
			final String user = notification.getString("UserId");

			final Resources res = context.getResources();

			// The message is stored before the notification is built, so it is kept in the
			// database even if nothing is posted.
			String date = dateFormatter.format(new Date());
			db.addMessage(message, user, type, date);
			Bitmap picture = BitmapFactory.decodeResource(res,
					R.drawable.ic_notification);

			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("type", type);

			// makes message
			final String ticker;
			// For a wish the ticker names the sender's user id; every other type shows the message
			// text itself.
			if (type != null && type.equalsIgnoreCase(MESSAGE_WISH)) {

				// user Id is form name
				ticker = "You have received birthday wish from " + user;
			} else {

				// for birthday, event and notification
				ticker = message;

			}
			intent.putExtra("message", message);
			intent.putExtra("userId", user);
			// With request code 0 and FLAG_UPDATE_CURRENT, the one PendingIntent takes on this
			// message's extras, so a tap always opens MainActivity with the newest message.
			// Auto-cancel removes the notification once tapped.
			final Notification note = new NotificationCompat.Builder(context)
					.setDefaults(Notification.DEFAULT_ALL)
					.setSmallIcon(R.drawable.ic_notification_status)
					.setContentTitle(type).setContentText(ticker)
					.setPriority(NotificationCompat.PRIORITY_DEFAULT)
					.setLargeIcon(picture).setTicker(ticker)
					.setContentIntent(
							PendingIntent.getActivity(context, 0, intent,
									PendingIntent.FLAG_UPDATE_CURRENT))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(ticker))
					.setAutoCancel(true).build();



			notify(context, note);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private static void notify(final Context context,
			final Notification notification) {
		final NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// On ECLAIR and later the tag and id 0 identify the notification; earlier versions use the
		// tag's hashCode as the id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			nm.notify(NOTIFICATION_TAG, 0, notification);
		} else {
			nm.notify(NOTIFICATION_TAG.hashCode(), notification);
		}
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void cancel(final Context context) {
		final NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			// Uses the same tag and id pair as notify, so it removes exactly the notification
			// posted there.
			mNotificationManager.cancel(NOTIFICATION_TAG, 0);
		} else {
			mNotificationManager.cancel(NOTIFICATION_TAG.hashCode());
		}
	}

}
