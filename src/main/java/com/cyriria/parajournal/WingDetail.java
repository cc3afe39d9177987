package com.cyriria.parajournal;

import android.content.ContentValues;
import android.database.Cursor;

public class WingDetail {

    /**
     * Table and column names shared by DATABASE_CREATE, createContentValues and any query that
     * builds on this table.
     */
    public static final String TABLENAME = "WINGDETAILS";

    public static final String F_ID = "_id";
    public static final String F_NAME = "name";
    public static final String F_NOTES = "notes";
    public static final String F_OPERATOR = "operator";
    public static final String F_EVENTDATE = "eventDate";
    public static final String F_EVENTTYPE = "eventType";


    /**
     * Stored values for eventType.
     */
    public static final int EVENT_CHECK = 0;
    public static final int EVENT_REPAIR = 1;

    public static final String DATABASE_CREATE =
            "create table " + TABLENAME + "(" +
                    F_ID + " INTEGER PRIMARY KEY, " +
                    F_NAME + " INTEGER, " +
                    F_NOTES + " LONG NOT NULL, " +
                    F_OPERATOR + " TEXT, " +
                    F_EVENTDATE + " TEXT, " +
                    F_EVENTTYPE + " INTEGER " +
                    ");";

    public long id;
    public String name;
    public String notes;
    public String operator;
    /**
     * Epoch milliseconds. WingDetailAddActivity builds this value from a UTC calendar.
     */
    public long eventDate;
    public int eventType;

    /**
     * Create a new {@link WingDetail} from values specified by a {@link Cursor}
     *
     * @return A new {@link WingDetail}
     */
    public static WingDetail createFromCursor(Cursor cursor) {

        WingDetail retVal = new WingDetail();
        // Columns are read by position, not by name. The cursor must return them in the order of
        // the table's six columns.
        retVal.id = cursor.getLong(0);
        retVal.name = cursor.getString(1);
        retVal.notes = cursor.getString(2);
        retVal.operator = cursor.getString(3);
        retVal.eventDate = cursor.getLong(4);
        retVal.eventType = cursor.getInt(5);

        return retVal;
    }

    /**
     * Put all the {@link WingDetail} column data into a {@link ContentValues}
     * for insertion into the database
     *
     * @return {@link ContentValues} containing the {@link WingDetail} column data.
     */
    public ContentValues createContentValues() {

        ContentValues vals = new ContentValues();
        // The keys are the column constants above, so renaming a column here also renames it in
        // the inserted values.
        vals.put(F_ID, id);
        vals.put(F_NAME, name);
        vals.put(F_NOTES, notes);
        vals.put(F_OPERATOR, operator);
        vals.put(F_EVENTDATE, eventDate);
        vals.put(F_EVENTTYPE, eventType);

        return vals;

    }

}
