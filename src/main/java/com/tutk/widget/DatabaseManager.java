/*
 * Stores each gateway as a row of one SQLite table and reads it back as cursors or single values.
 * Every method goes through open, which keeps one static helper bound to the application context,
 * so static readers and instance writers share it. Static readers take a context per call, while
 * instance writers use the one given to the constructor. The schema does not make dev_uid unique,
 * so calls keyed by UID act on every matching row.
 */
package com.tutk.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved gateways, one row each in the device table. The constructor only keeps the context, so it can be
 * built in a field initializer before the activity is created.
 */
public class DatabaseManager {
	public static final String DB_NAME = "device.db";
	public static final int DB_VERSION = 1;
	public static final String TABLE_DEVICE = "device";
	/** Push polling interval, in seconds, for a UID with no row. */
	public static final int DEFAULT_INTERVAL = 60;

	private static DatabaseHelper sHelper;
	private static Context sHelperContext;
	private Context mContext;

	public DatabaseManager(Context context) {
		mContext = context;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Rows added by addDevice leave interval unset and so get this default, the same value
			// get_interval falls back to.
			db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_uid TEXT NOT NULL, "
					+ "dev_nickname TEXT, dev_name TEXT, dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, "
					+ "event_notification INTEGER, camera_channel INTEGER, snapshot BLOB, "
					+ "interval INTEGER DEFAULT " + DEFAULT_INTERVAL + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and creates it again, so saved rows do not
			// survive an upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
			onCreate(db);
		}
	}

	/** One helper for the application, so that every call shares its connection. */
	private static synchronized SQLiteDatabase open(Context context) {
		Context app = context.getApplicationContext();
		// Compared by identity: the helper is rebuilt only when the application context differs
		// from the one it was made with.
		if (sHelper == null || sHelperContext != app) {
			sHelper = new DatabaseHelper(app);
			sHelperContext = app;
		}
		return sHelper.getWritableDatabase();
	}

	/** Columns: _id, dev_uid, dev_nickname, view_acc, view_pwd, camera_channel. */
	public static Cursor getDeviceList(Context context) {
		// The cursor is the caller's to close; _id is included because cursor adapters need that
		// column.
		return open(context).query(TABLE_DEVICE, new String[] { "_id", "dev_uid", "dev_nickname", "view_acc",
				"view_pwd", "camera_channel" }, null, null, null, null, "_id");
	}

	/** Columns: _id, dev_nickname, view_pwd. */
	public static Cursor getDeviceByUID(Context context, String uid) {
		return open(context).query(TABLE_DEVICE, new String[] { "_id", "dev_nickname", "view_pwd" }, "dev_uid = ?",
				new String[] { uid }, null, null, "_id");
	}

	/** The row id of the UID, or -1 when it has none. */
	public static long getDbIdByUID(Context context, String uid) {
		if (uid == null)
			return -1;
		Cursor cursor = getDeviceByUID(context, uid);
		try {
			// Rows are ordered by _id, so with duplicate UIDs the lowest row id is returned;
			// closing in finally also covers an exception from the cursor.
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	public long addDevice(String nickname, String uid, String password, int eventNotification, int channel) {
		ContentValues values = new ContentValues();
		values.put("dev_uid", uid);
		values.put("dev_nickname", nickname);
		// The view account is always stored as admin; dev_name, dev_pwd and snapshot stay null.
		values.put("view_acc", "admin");
		values.put("view_pwd", password);
		values.put("event_notification", eventNotification);
		values.put("camera_channel", channel);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return open(mContext).insert(TABLE_DEVICE, null, values);
	}

	public void removeDeviceByUID(String uid) {
		open(mContext).delete(TABLE_DEVICE, "dev_uid = ?", new String[] { uid });
	}

	public void updateDeviceInfoByDBID(long dbId, String uid, String nickname, String name, String password,
			String viewAccount, String viewPassword, int eventNotification, int channel) {
		ContentValues values = new ContentValues();
		values.put("dev_uid", uid);
		values.put("dev_nickname", nickname);
		values.put("dev_name", name);
		values.put("dev_pwd", password);
		values.put("view_acc", viewAccount);
		values.put("view_pwd", viewPassword);
		values.put("event_notification", eventNotification);
		values.put("camera_channel", channel);
		// Every listed column is overwritten, so a null argument clears that column; the row id is
		// passed as a string argument.
		open(mContext).update(TABLE_DEVICE, values, "_id = ?", new String[] { String.valueOf(dbId) });
	}

	public void updateDeviceChannelByUID(String uid, int channel) {
		ContentValues values = new ContentValues();
		values.put("camera_channel", channel);
		open(mContext).update(TABLE_DEVICE, values, "dev_uid = ?", new String[] { uid });
	}

	public void updateDeviceSnapshotByUID(String uid, byte[] snapshot) {
		ContentValues values = new ContentValues();
		values.put("snapshot", snapshot);
		open(mContext).update(TABLE_DEVICE, values, "dev_uid = ?", new String[] { uid });
	}

	public int get_interval(Context context, String uid) {
		Cursor cursor = open(context).query(TABLE_DEVICE, new String[] { "interval" }, "dev_uid = ?",
				new String[] { uid }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : DEFAULT_INTERVAL;
		} finally {
			cursor.close();
		}
	}
}
