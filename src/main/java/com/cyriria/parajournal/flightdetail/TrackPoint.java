/*
 * Holds one track point of a flight and converts it between a database Cursor row and
 * ContentValues. fromCursor reads columns by position 0 to 8, while toContentValues writes the
 * same fields by column name.
 */
package com.cyriria.parajournal.flightdetail;

import android.content.ContentValues;
import android.database.Cursor;

public class TrackPoint {
    public long rowId;
    public long flightId;
    public long timeStamp;
    public int latitude;
    public int longitude;
    public int altitudeBaro;
    public int altitudeGps;
    public int pointType;
    public int cylinderRadius;

    public static TrackPoint fromCursor(Cursor c) {
        TrackPoint p = new TrackPoint();
        // Positions are fixed, so the cursor must return rowId, flightId, timeStamp, latitude,
        // longitude, altitudeBaro, altitudeGps, pointType and cylinderRadius in that order.
        p.rowId = c.getLong(0);
        p.flightId = c.getLong(1);
        p.timeStamp = c.getLong(2);
        p.latitude = c.getInt(3);
        p.longitude = c.getInt(4);
        p.altitudeBaro = c.getInt(5);
        p.altitudeGps = c.getInt(6);
        p.pointType = c.getInt(7);
        p.cylinderRadius = c.getInt(8);
        return p;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // rowId is written as _id, so the values carry the point's existing row id along with its
        // data.
        values.put("_id", this.rowId);
        values.put("flightId", this.flightId);
        values.put("timeStamp", this.timeStamp);
        values.put("lat", this.latitude);
        values.put("lon", this.longitude);
        values.put("altB", this.altitudeBaro);
        values.put("altG", this.altitudeGps);
        values.put("pointType", this.pointType);
        values.put("cylRadius", this.cylinderRadius);
        return values;
    }
}
