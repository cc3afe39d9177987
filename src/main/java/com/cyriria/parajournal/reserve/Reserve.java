/*
 * One reserve record, read from a cursor row and turned back into column values for the store.
 */
package com.cyriria.parajournal.reserve;

import android.content.ContentValues;
import android.database.Cursor;

public class Reserve {
    public long id;
    public String name;
    public String serial;
    public long purchaseDate;

    /**
     * Reads by column position: 0 id, 1 name, 2 serial, 3 purchase date; the reserve query must
     * select them in that order.
     */
    public static Reserve fromCursor(Cursor c) {
        Reserve reserve = new Reserve();
        reserve.id = c.getLong(0);
        reserve.name = c.getString(1);
        reserve.serial = c.getString(2);
        reserve.purchaseDate = c.getLong(3);
        return reserve;
    }

    /**
     * Writes by column name, _id included.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id",this.id);
        cv.put("name", this.name);
        cv.put("serial", this.serial);
        cv.put("purchasedate", this.purchaseDate);

        return cv;
    }
}
