/*
 * Holds one reserve record (id, name, serial) and converts it to and from a row of the RESERVES
 * table, whose create statement is defined here.
 */
package com.cyriria.parajournal;

import android.content.ContentValues;
import android.database.Cursor;

public class Reserve {
    public long id;
    public String name;
    public String serial;

    public static final String TABLENAME = "RESERVES";

    public static final String F_ID = "_id";
    public static final String F_NAME = "name";
    public static final String F_SERIAL = "serial";

    public static final String DATABASE_CREATE =
            "create table " + TABLENAME + "(" + F_ID + " INTEGER PRIMARY KEY, " + F_NAME + " TEXT, " + F_SERIAL + " TEXT " + ");";

    /**
     * Reads by column position, so the cursor's columns must come in the order _id, name, serial,
     * as in DATABASE_CREATE.
     */
    public static Reserve createFromCursor( Cursor _c ) {
        Reserve reserve = new Reserve();
        reserve.id = _c.getLong(0);
        reserve.name = _c.getString(1);
        reserve.serial = _c.getString(2);
        return reserve;
    }

    /**
     * Puts _id as well, even while id is still 0 on a new object.
     */
    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        values.put(F_ID, id);
        values.put(F_NAME, name);
        values.put(F_SERIAL, serial);
        return values;
    }
}
