/*
 * Keeps the downloaded station list in one SQLite table of text columns, with one row per station
 * holding its category id and name. ChannelActivity recreates the table empty with delete and then
 * inserts each row with addData. getData and getMostWatched read rows back as cursors already
 * moved to their first row. Each method opens its own database handle.
 */
package com.alsanix.indiantvlive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "channelsmanager";
	private static final String TABLE_DATA = "contacts";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_DATA_TABLE = "CREATE TABLE " + TABLE_DATA + "(c_id TEXT,"
				+ "c_name TEXT," + "station_name TEXT,"
				+ "station_link TEXT," + "station_image TEXT,"
				+ "station_description TEXT," + "most_watched TEXT" + ")";

		db.execSQL(CREATE_DATA_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards all rows. PrepareChannels refills the table on each load anyway.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA);
		onCreate(db);
	}

	/**
	 * Drops and recreates the table, leaving it empty; it is called before each reload.
	 */
	void delete() {

		SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA);
		onCreate(db);

	}

	/**
	 * Opens and closes a writable handle for each row, so loading n stations opens the database n
	 * times.
	 */
	void addData(String c_id, String c_name, String station_name,
			String station_link, String station_image,
			String station_description, String most_watched) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("c_id", c_id);
		values.put("c_name", c_name);
		values.put("station_name", station_name);
		values.put("station_link", station_link);
		values.put("station_image", station_image);
		values.put("station_description", station_description);
		values.put("most_watched", most_watched);

		db.insert(TABLE_DATA, null, values);
		db.close(); // Closing database connection

	}

	/**
	 * The int id is matched as text against the TEXT column, so 3 matches "3" but not "03". The
	 * most_watched column is not returned.
	 */
	Cursor getData(int c_id) {

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_DATA, new String[] { "c_id", "c_name",
				"station_name", "station_link", "station_image",
				"station_description" }, "c_id" + "=?",
				new String[] { String.valueOf(c_id) }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		db.close();

		return cursor;

	}

	/**
	 * Selects rows whose most_watched text is exactly '1'; any other value, including an empty
	 * one, is excluded.
	 */
	Cursor getMostWatched() {

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_DATA, new String[] { "c_id", "c_name",
				"station_name", "station_link", "station_image",
				"station_description" }, "most_watched" + "='1'", null, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		db.close();

		return cursor;

	}

}
