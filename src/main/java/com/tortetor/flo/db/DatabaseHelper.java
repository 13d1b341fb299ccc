package com.tortetor.flo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class provides the methods to create database in the device
 */
public class DatabaseHelper extends SQLiteOpenHelper{

	

	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "FLO.db";
	
	// Message table name
	public static final String DATABASE_TABLE_MESSAGE = "tbl_message";
	
	/**
	 * The key column is named _id, the name Android's cursor adapters require for a row id.
	 */
	public static final String KEY_ROWID = "_id";

	
	public static final String KEY_USERNAME = "_username";
	public static final String KEY_MESSAGE = "_message";
	public static final String KEY_TYPE = "_type";
	public static final String KEY_DATE = "_date";
	
	/**
	 * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on devices that already hold
	 * FLO.db.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The _message column is unique and not null, so inserting the same message text twice
		// fails with a constraint error.
		String CREATE_TABLE;
		
		//Create message table sql here
		CREATE_TABLE = "CREATE TABLE " + DATABASE_TABLE_MESSAGE
			+ " ( " + KEY_ROWID + " integer primary key autoincrement"
			+ ", " + KEY_USERNAME + " text "
			+ ", " + KEY_MESSAGE + " text unique not null "
			+ ", " + KEY_TYPE + " text "
			+ ", " + KEY_DATE + " text "
			+ ") ";
		
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_MESSAGE);

				// Create tables again
				onCreate(db);
	}

}
