package com.cyriria.parajournal.wing;

import android.content.ContentValues;

/**
 * A wing maintenance entry. toContentValues writes every field, including _id, which stays 0
 * unless set.
 */
public class WingLogEntry {

	//
	// Primary ID of wing log entry
	//
	public long id;

	//
	// Wing name
	//
	public String wing;

	//
	// Notes about activity performed on the wing
	//
	public String notes;

	//
	// Person who did the repair or line adjustment
	//
	public String operator;

	//
	// Date of the activity
	//
	public long eventDate;

	//
	// Type of event (periodical=0; repair=1; line adjustment=2; other=3)
	//
	public int eventType;


	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("wing", wing);
		cv.put("notes", notes);
		cv.put("operator", operator);
		cv.put("eventDate", eventDate);
		cv.put("eventType", eventType);
		return cv;
	}
}
