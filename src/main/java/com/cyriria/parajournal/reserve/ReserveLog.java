/*
 * One log entry of a reserve: which reserve, who handled it, notes, when and what kind of event.
 * toContentValues maps each field to its column name, _id included, for the store to write.
 */
package com.cyriria.parajournal.reserve;

import android.content.ContentValues;

public class ReserveLog {
    public long id;
    public long reserveId;
    public String operator;
    public String notes;
    public long eventDate;
    public int eventType;

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", this.id);
        cv.put("reserveId", this.reserveId);
        cv.put("notes", this.notes);
        cv.put("operator", this.operator);
        cv.put("eventDate", this.eventDate);
        cv.put("eventType", this.eventType);

        return cv;
    }
}
