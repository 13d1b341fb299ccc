/*
 * A process-wide singleton wraps DatabaseHelper. getInstance builds it once from the application
 * context, open() fetches the writable database into db, and addMessage and getMessages then work
 * on that handle. db is null until open() has run, so callers must open before using either
 * method.
 */
package com.tortetor.flo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tortetor.flo.notification.view.NotificationPojo;

import java.util.ArrayList;

/**
 * Single access point to the message table of DatabaseHelper.
 */
public class DBHelper {

	private static DBHelper instance;

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private DBHelper(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			// The application context outlives any screen, so the stored singleton never holds an
			// Activity.
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	public DBHelper open() {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * insert() returns -1 instead of throwing when the unique _message column refuses a repeated
	 * text.
	 */
	public long addMessage(String message, String user, String type, String date) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.KEY_MESSAGE, message);
		values.put(DatabaseHelper.KEY_USERNAME, user);
		values.put(DatabaseHelper.KEY_TYPE, type);
		values.put(DatabaseHelper.KEY_DATE, date);
		return db.insert(DatabaseHelper.DATABASE_TABLE_MESSAGE, null, values);
	}

	/** All stored messages, newest first; the type is the title. */
	public ArrayList<NotificationPojo> getMessages() {
		ArrayList<NotificationPojo> list = new ArrayList<NotificationPojo>();
		Cursor c = db.query(DatabaseHelper.DATABASE_TABLE_MESSAGE, null, null,
				null, null, null, DatabaseHelper.KEY_ROWID + " DESC");
		try {
			while (c.moveToNext()) {
				list.add(new NotificationPojo(
						c.getString(c.getColumnIndex(DatabaseHelper.KEY_TYPE)),
						c.getString(c.getColumnIndex(DatabaseHelper.KEY_MESSAGE)),
						c.getString(c.getColumnIndex(DatabaseHelper.KEY_DATE)),
						c.getString(c.getColumnIndex(DatabaseHelper.KEY_USERNAME))));
			}
		} finally {
			// Closed in finally so a failing column read does not leave the cursor open.
			c.close();
		}
		return list;
	}
}
