package com.cyriria.parajournal;

import android.content.ContentValues;
import android.database.Cursor;

// Object for storing pertinent data on a flight track sample from the source database.
public class FlightTrackPoint {

	public static final String TABLENAME = "FLIGHTTRACKPOINTS";
	public static final String F_ID = "_id";
	public static final String F_FLIGHTID = "flightId";
	public static final String F_LAT = "lat";
	public static final String F_LON = "lon";
	public static final String F_ALTB = "altB";
	public static final String F_ALTG = "altG";
	public static final String F_TYPE = "pointType";
	public static final String F_CYLRADIUS = "cylRadius";
	public static final String F_TIMESTAMP = "timeStamp";
	/**
	 * The column order here must match the indices 0 to 8 used in createFromCursor.
	 */
	public static final String DATABASE_CREATE = "create table "
												+ TABLENAME 
												+ "("
												+ F_ID + " INTEGER PRIMARY KEY, " 
												+ F_FLIGHTID + " LONG NOT NULL, " 
												+ F_TIMESTAMP + " LONG NOT NULL, "
												+ F_LAT + " INTEGER NOT NULL, "
												+ F_LON + " INTEGER NOT NULL, "
												+ F_ALTB + " INTEGER, "
												+ F_ALTG + " INTEGER, "
												+ F_TYPE + " INTEGER, "
												+ F_CYLRADIUS + " INTEGER " 
												+ ");";
	
	/**
	 * Stored in pointType. 0 is a recorded sample; the others mark task or scored turnpoints.
	 */
	public static final int TYPE_FLIGHTPATH = 0;
	public static final int TYPE_TASK = 1;
	public static final int TYPE_OLC3TP = 2;
	public static final int TYPE_OLCTRI = 3;
	public static final int TYPE_OLCFAI = 4;
	
	
	public long id;
	public long flightId;
	public long timeStamp;  //Unix epoch
	/**
	 * For example, 47.205750 degrees is stored as 47205750.
	 */
	public int lat;			// Decimal Degrees x1E6
	public int lon;			// Decimal Degrees x1E6
	public int altB;		// Barometric altitude
	public int altG;		// GPS altitude
	public int type;		// See TYPE_ constants above
	public int cylRadius;	// Cylinder radius
		
	public static FlightTrackPoint initValues() {
		FlightTrackPoint _flightTrackPoint = new FlightTrackPoint();
		return _flightTrackPoint;
	}
	
	// Use this to populate the object from a cursor
	public static FlightTrackPoint createFromCursor(Cursor _c) {
		FlightTrackPoint _ft = new FlightTrackPoint();
		// Positional reads assume the cursor selects all columns in table order.
		_ft.id = _c.getLong(0);
		_ft.flightId = _c.getLong(1);
		_ft.timeStamp = _c.getLong(2);
		_ft.lat = _c.getInt(3);
		_ft.lon = _c.getInt(4);
		_ft.altB = _c.getInt(5);
		_ft.altG = _c.getInt(6);
		_ft.type = _c.getInt(7);
		_ft.cylRadius = _c.getInt(8);
		return _ft;
	}
	
	// Use this to create contentValues for inserting into the database.
	public ContentValues createContentValues() {
		ContentValues _cv = new ContentValues();
		_cv.put(F_ID, id);
		_cv.put(F_FLIGHTID, flightId);
		_cv.put(F_TIMESTAMP, timeStamp);
		_cv.put(F_LAT, lat);
		_cv.put(F_LON, lon);
		_cv.put(F_ALTB, altB);
		_cv.put(F_ALTG, altG);
		_cv.put(F_TYPE, type);
		_cv.put(F_CYLRADIUS, cylRadius);
		return _cv;
	}
}
