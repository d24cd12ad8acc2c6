/*
 * Opens the app's SQLite file and creates its four tables from the SQL the table classes supply;
 * getInstance gives every caller the same helper, bound to the application context.
 */
package com.jalreza.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One helper per application for the message, notice, session and user tables. The database
 * stays open: callers never close or reopen it.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "jalreza.db";
	private static final int DB_VERSION = 1;

	private static DBHelper mInstance;
	private final Context mContext;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	public static synchronized DBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Keeping the application context means an activity passed in is never held; a new helper
		// is built only when that context differs from the stored one.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new DBHelper(app);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MessageTable.getCreateTableSQLString());
		db.execSQL(NotifyTable.getCreateTableSQLString());
		db.execSQL(SessionTable.getCreateTableSQLString());
		db.execSQL(UserTable.getCreateTableSQLString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(MessageTable.getDeleteTableSQLString());
		db.execSQL(NotifyTable.getDeleteTableSQLString());
		db.execSQL(SessionTable.getDeleteTableSQLString());
		db.execSQL(UserTable.getDeleteTableSQLString());
		onCreate(db);
	}
}
