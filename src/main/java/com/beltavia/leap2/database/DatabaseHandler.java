package com.beltavia.leap2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltavia.leap2.model.SavedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for the single savedresults table. The table is created in onCreate the first time the
 * database file is opened.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	
	// All Static variables
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "Leap2AppDb";
	private static final String TABLE_SAVED_RESULTS = "savedresults";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_PH_NO = "phone_number";

	public DatabaseHandler(Context context) {
		// Raising DATABASE_VERSION runs onUpgrade, which drops the table with every saved row and
		// creates it again.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// INTEGER PRIMARY KEY makes id the rowid, so SQLite assigns it when an insert leaves it
		// out.
		String CREATE_SAVED_RESULTS_TABLE = "CREATE TABLE " + TABLE_SAVED_RESULTS + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
				+ KEY_PH_NO + " TEXT" + ")";
		db.execSQL(CREATE_SAVED_RESULTS_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVED_RESULTS);

		// Create tables again
		onCreate(db);
	}

	// code to add the new saved result
	public void addSavedResult(SavedResult srItem) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, srItem.getTitle());
		values.put(KEY_PH_NO, srItem.getPhone());

		// Inserting Row
		db.insert(TABLE_SAVED_RESULTS, null, values);
		db.close(); // Closing database connection
	}

	// code to get all SavedResults
	public List<SavedResult> getAllSavedResults() {
		List<SavedResult> itemList = new ArrayList<SavedResult>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_SAVED_RESULTS;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				SavedResult srItem = new SavedResult();
				// Column 0 is id, because SELECT * returns columns in the order they were created.
				srItem.setId(Integer.parseInt(cursor.getString(0)));
				// Adding saved result to list
				itemList.add(srItem);
			} while (cursor.moveToNext());
		}

		// return saved result list
		return itemList;
	}

	// code to update the single saved result
	public int updateSavedResult(SavedResult srItem) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, srItem.getTitle());
		values.put(KEY_PH_NO, srItem.getPhone());

		// updating row
		return db.update(TABLE_SAVED_RESULTS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(srItem.getId()) });
	}

	// Deleting single saved result
	public void deleteSavedResult(SavedResult srItem) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes by id only. An id that matches no row leaves the table unchanged.
		db.delete(TABLE_SAVED_RESULTS, KEY_ID + " = ?",
				new String[] { String.valueOf(srItem.getId()) });
		db.close();
	}


	// Getting saved results Count
	public int getSavedResultsCount() {
		String countQuery = "SELECT  * FROM " + TABLE_SAVED_RESULTS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		// Counts the rows the query returned. An empty table gives 0.
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}
}
