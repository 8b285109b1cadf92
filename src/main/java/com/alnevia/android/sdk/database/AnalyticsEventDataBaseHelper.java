/*
 * Keeps serialized analytics objects in a local SQLite table until they are sent. create turns an
 * object into its JSON text and stores it with the current time in epoch milliseconds. getEvents
 * returns up to 20 of the oldest rows as a map from row id to JSON, and cleanEvents then deletes
 * those ids. count reports how many rows are still waiting. Every call opens the database through
 * SQLiteOpenHelper's getReadableDatabase or getWritableDatabase.
 */
package com.alnevia.android.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnevia.android.sdk.FloopSDKLogger;
import com.alnevia.android.sdk.FloopSDKManager;
import com.alnevia.android.sdk.models.analytics.AnalyticsManagerInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

public class AnalyticsEventDataBaseHelper extends SQLiteOpenHelper{
	private static final String TAG = "AnalyticsEventDataBaseHelper";
	private static final int VERSION = 1;
	private static final String DB_NAME = "events.sqlite";
	private static final String TABLE_EVENT_ANALYTICS = "events";
	private static final String COLUMN_EVENT_ANALYTICS_ID = "_id";
	private static final String COLUMN_EVENT_ANALYTICS_EVENT = "event";
	private static final String COLUMN_EVENT_ANALYTICS_RECORD_DATE = "record";
	/**
	 * Kept as a String because SQLiteDatabase.query takes its LIMIT clause as text.
	 */
	private static final String BATCH_EVENTS_NUMBER = "20";
	
	public AnalyticsEventDataBaseHelper(Context context){
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		logger().i(TAG, "onCreate was execute to create sqlite database");
		// Columns are created in the order _id, event, record, and getEvents reads them by
		// position in that order. The autoincrement key keeps ids of deleted rows from being
		// handed out again.
		db.execSQL(
            "create table " + TABLE_EVENT_ANALYTICS + " (" 
            + COLUMN_EVENT_ANALYTICS_ID + " integer primary key autoincrement, " 
            + COLUMN_EVENT_ANALYTICS_EVENT + " text not null, " 
            +COLUMN_EVENT_ANALYTICS_RECORD_DATE + " integer" 
            + ")");
	}

	/**
	 * If toJSON throws, the JSONException propagates and nothing is inserted. Otherwise the result
	 * is SQLiteDatabase.insert's value: the new row id, or -1 if the insert failed.
	 */
	public long create(AnalyticsManagerInterface obj) throws JSONException {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_EVENT_ANALYTICS_EVENT, obj.toJSON().toString());
        cv.put(COLUMN_EVENT_ANALYTICS_RECORD_DATE, (new Date()).getTime());
        return getWritableDatabase().insert(TABLE_EVENT_ANALYTICS, null, cv);
	}


	/**
	 * Keys are Long row ids and values are JSON strings. A HashMap does not keep insertion order,
	 * so iterating the map need not follow the query's date order.
	 */
	public HashMap getEvents() {
		HashMap events = new HashMap();
		// With null columns the query returns every column, so index 0 is _id and index 1 is
		// event. The LIMIT of 20 caps each batch.
		Cursor cursor = getReadableDatabase().query(TABLE_EVENT_ANALYTICS, null, null, null, null, null, COLUMN_EVENT_ANALYTICS_RECORD_DATE + " asc", BATCH_EVENTS_NUMBER);
		
		// On an empty table moveToFirst finds no row and isAfterLast is already true, so the loop
		// is skipped and an empty map is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			events.put(cursor.getLong(0), cursor.getString(1));
			cursor.moveToNext();
		}
	    // make sure to close the cursor
	    cursor.close();
	    
		return events;
	}
	
	public int count() {
		int count;
		
		// count(*) always returns exactly one row, so reading index 0 after moveToFirst works even
		// when the table is empty.
		Cursor cursor = getReadableDatabase().rawQuery("select count(*) from " + TABLE_EVENT_ANALYTICS, null);
		cursor.moveToFirst();

		count = cursor.getInt(0);
	    // make sure to close the cursor
	    cursor.close();
	    
		return count;
	}	
	
	/**
	 * Runs one DELETE per key, so a batch from getEvents costs up to 20 statements. An id with no
	 * matching row is simply skipped.
	 */
	public void cleanEvents(ArrayList<Long> keys) {
		for (Long key : keys) {
			delete(key);
		}
	}
	
	  public void delete(Long id) {
		  getWritableDatabase().delete(TABLE_EVENT_ANALYTICS, COLUMN_EVENT_ANALYTICS_ID
	            + " = " + id, null);
		  	  
	  }

	private static FloopSDKLogger logger() {
		return FloopSDKManager.sharedInstance().logger();
	}
}
