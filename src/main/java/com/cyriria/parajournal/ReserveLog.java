/*
 * Holds one logged event for a reserve, linked to it by reserveId, and converts it to and from a
 * row of the RESERVELOG table created by DATABASE_CREATE.
 */
package com.cyriria.parajournal;

import android.content.ContentValues;
import android.database.Cursor;

public class ReserveLog {
    public long id;
    public long reserveId;
    public String notes;
    public String operator;
    /**
     * Milliseconds since the epoch, as computed in ReserveLogAddActivity from the picked date in
     * UTC.
     */
    public long eventDate;
    public int eventType;

    /**
     * The three values eventType can hold; a ReserveLog that never sets eventType keeps 0,
     * EVENT_PERIODICAL.
     */
    public static final int EVENT_PERIODICAL = 0;
    public static final int EVENT_THROWN = 1;
    public static final int EVENT_OTHER = 2;

    public static final String TABLENAME = "RESERVELOG";

    public static final String F_ID = "_id";
    public static final String F_RESERVEID = "reserveId";
    public static final String F_NOTES = "notes";
    public static final String F_OPERATOR = "operator";
    public static final String F_EVENTDATE = "eventDate";
    public static final String F_EVENTTYPE = "eventType";

    public static final String DATABASE_CREATE =
            "create table " + TABLENAME + "(" + F_ID + " INTEGER PRIMARY KEY, " + F_RESERVEID + " INTEGER NOT NULL, " + F_NOTES + " LONG NOT NULL, " + F_OPERATOR + " TEXT, " + F_EVENTDATE + " TEXT, " + F_EVENTTYPE + " INTEGER );";

    /**
     * Reads by column position, so the query must return the columns in the order of
     * DATABASE_CREATE: _id, reserveId, notes, operator, eventDate, eventType.
     */
    public static ReserveLog createFromCursor( Cursor _c ) {
        ReserveLog reserveLog = new ReserveLog();
        reserveLog.id = _c.getLong(0);
        reserveLog.reserveId = _c.getLong(1);
        reserveLog.notes = _c.getString(2);
        reserveLog.operator = _c.getString(3);
        reserveLog.eventDate = _c.getLong(4);
        reserveLog.eventType = _c.getInt(5);
        return reserveLog;
    }

    /**
     * Puts every field, _id included, so a new object still carries id 0 here.
     */
    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        values.put(F_ID, id);
        values.put(F_RESERVEID, reserveId);
        values.put(F_NOTES, notes);
        values.put(F_OPERATOR, operator);
        values.put(F_EVENTDATE, eventDate);
        values.put(F_EVENTTYPE, eventType);
        return values;
    }
}
