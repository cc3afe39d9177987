/*
 * Holds one flight as public fields and converts it between database forms. fromCursor reads a
 * cursor row by column position, and toContentValues writes the same fields under their column
 * names, so the two must keep the same column set. createFromSettings seeds a new flight either
 * from the database's last flight or with only the current local time. Each validate method
 * returns 1 for a good value or a negative code. getErrorMessage turns a code into text, and
 * getValidationErrors runs the checks in turn and joins the messages of those that fail.
 */
package com.cyriria.parajournal.flightlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.setup.SettingsRow;

import java.util.Calendar;
import java.util.TimeZone;

public class FlightLog {
    public int state;
    public long rowId;
    public int flightNumber;
    public long startDateTime; // In milliseconds
    public String startLocation;
    public String wing;
    public int startMethod;
    public int windDirection;
    public float windSpeed;
    public int cloudCover;
    public int temperature;
    public long duration; // In milliseconds
    public int minAltitude;
    public int maxAltitude;
    public int startAltitude;
    public int endAltitude;
    public float maxVario;
    public float minVario;
    public float distance;
    public String notes;
    /**
     * The is... flags are ints, not booleans: they are read with getInt and written back
     * unchanged, and buildCsv in MainActivity prints them as raw numbers.
     */
    public int isTandem;
    public int isSoar;
    public int isReserve;
    public int isHikeFly;
    public int isOutLanding;
    public int isCompetition;
    public int isTopLanding;
    public int isFavourite;
    public String landingSite;
    public String urlXCServerLeoServer;
    public String urlXCServerXContest;

    /**
     * Reads strictly by column index, so the cursor's columns must come in exactly this order,
     * from _id at 0 to state at 30. isHikeFly is column 21 and isReserve is 22, the reverse of the
     * field declarations but the same order as toContentValues. A NULL text column gives a null
     * field.
     */
    public static FlightLog fromCursor(final Cursor c) {
        final FlightLog flightLog = new FlightLog();
        flightLog.rowId = c.getLong(0);
        flightLog.flightNumber = c.getInt(1);
        flightLog.startDateTime = c.getLong(2);
        flightLog.startLocation = c.getString(3);
        flightLog.wing = c.getString(4);
        flightLog.startMethod = c.getInt(5);
        flightLog.windDirection = c.getInt(6);
        flightLog.windSpeed = c.getFloat(7);
        flightLog.cloudCover = c.getInt(8);
        flightLog.temperature = c.getInt(9);
        flightLog.duration = c.getLong(10);
        flightLog.minAltitude = c.getInt(11);
        flightLog.maxAltitude = c.getInt(12);
        flightLog.startAltitude = c.getInt(13);
        flightLog.endAltitude = c.getInt(14);
        flightLog.maxVario = c.getFloat(15);
        flightLog.minVario = c.getFloat(16);
        flightLog.distance = c.getFloat(17);
        flightLog.notes = c.getString(18);
        flightLog.isTandem = c.getInt(19);
        flightLog.isSoar = c.getInt(20);
        flightLog.isHikeFly = c.getInt(21);
        flightLog.isReserve = c.getInt(22);
        flightLog.isOutLanding = c.getInt(23);
        flightLog.isCompetition = c.getInt(24);
        flightLog.isTopLanding = c.getInt(25);
        flightLog.isFavourite = c.getInt(26);
        flightLog.landingSite = c.getString(27);
        flightLog.urlXCServerLeoServer = c.getString(28);
        flightLog.urlXCServerXContest = c.getString(29);
        flightLog.state = c.getInt(30);
        return flightLog;
    }

    /**
     * With useLastFlightInitValues == 1, a new flight copies the last one and clears rowId, varios,
     * altitudes, distance, duration and notes. startDateTime, flightNumber, site, wing and weather
     * are kept from the last flight.
     */
    public static FlightLog createFromSettings(final SettingsRow settingsRow, final FlightLogDatabase database) {
        final FlightLog flightLog;
        // Any value other than 1 takes the blank path.
        if (settingsRow.useLastFlightInitValues == 1) {
            // Read values from last flight
            flightLog = database.getLastFlight();
            // But empty some values
            flightLog.rowId = 0;
            flightLog.maxVario  = 0;
            flightLog.minVario  = 0;
            flightLog.notes = "";
            flightLog.maxAltitude = 0;
            flightLog.minAltitude = 0;
            flightLog.distance = 0;
            flightLog.duration = 0;
        } else {
            // Only set the start time, shifted by the local time-zone offset
            flightLog = new FlightLog();
            Calendar cal = Calendar.getInstance();
            TimeZone zone = cal.getTimeZone();
            // Adds the zone offset at the current instant to the UTC epoch time. At UTC+2, for
            // example, it adds 7,200,000 ms, so the stored value read as UTC shows local
            // wall-clock time. All other fields keep their Java defaults of 0 or null.
            flightLog.startDateTime = cal.getTimeInMillis()  + zone.getOffset(cal.getTimeInMillis());
        }
        return flightLog;
    }

    /**
     * Maps the codes returned by the validate methods. 1 is the only success code, and any
     * unmapped code falls to the default text.
     */
    public static String getErrorMessage(final int resultCode) {
        switch (resultCode) {
            case -1: return "Start location is empty";
            case -2: return "You have not specified a wing";
            case -3: return "Wind direction must be a value form 0 to 360";
            case -4: return "Cloud cover must be a value between 0 and 8";
            case -5: return "Flight duration must be provided";
            case -6: return "Max climb must be a positive value, or 0";
            case -7: return "Max sink must be a negative value";
            case 1: return "Success";
            default: return "Result code not found";
        }
    }

    /**
     * Check that required values exist and are within reasonable limits.
     */
    public static String getValidationErrors(final FlightLog flightLog) {
        // Starts empty and gains one line, ending in \n, for each failed check. An empty result
        // means every check here passed or the flight was null.
        String validationResult = "";
        if (flightLog == null) {
            return validationResult; // Empty
        }
        // The checks run in a fixed order (start location, wing, wind direction, cloud cover,
        // climb, sink), which is also the order of the messages.
        final int startLocationResult = validateStartLocation(flightLog.startLocation);
        if (startLocationResult < 0) {
            validationResult += getErrorMessage(startLocationResult) + "\n";
        }
        final int wingResult = validateWing(flightLog.wing);
        if (wingResult < 0) {
            validationResult += getErrorMessage(wingResult) + "\n";
        }
        final int windDirectionResult = validateWindDirection(flightLog.windDirection);
        if (windDirectionResult < 0) {
            validationResult += getErrorMessage(windDirectionResult) + "\n";
        }
        final int cloudCoverResult = validateCloudCover(flightLog.cloudCover);
        if (cloudCoverResult < 0) {
            validationResult += getErrorMessage(cloudCoverResult) + "\n";
        }
        final int maxClimbResult = validateMaxClimb(flightLog.maxVario);
        if (maxClimbResult < 0) {
            validationResult += getErrorMessage(maxClimbResult) + "\n";
        }
        // Changes the passed flight: a sink entered as 2.5 becomes -2.5 on the object before it is
        // checked, and callers see that sign change after validation.
        if (flightLog.minVario > 0) {
            flightLog.minVario *= -1; // Make negative
        }
        final int maxSinkResult = validateMaxSink(flightLog.minVario);
        if (maxSinkResult < 0) {
            validationResult += getErrorMessage(maxSinkResult) + "\n";
        }
        return validationResult;
    }

    /**
     * Inclusive range: 0 and 8 pass, while 9 or -1 gives -4.
     */
    public static int validateCloudCover(int cloudCover) {
        if (!(cloudCover >= 0 && cloudCover <= 8)) {
            return -4;
        }
        return 1;
    }

    /**
     * 0 passes and -0.5 gives -6. NaN also passes, because any comparison with it is false.
     */
    public static int validateMaxClimb(float climb) {
        if (climb < 0) {
            return -6;
        }
        return 1;
    }

    /**
     * 0 and any negative value pass; 0.1 gives -7.
     */
    public static int validateMaxSink(float sink) {
        if (sink > 0) {
            return -7;
        }
        return 1;
    }

    public static int validateStartLocation(String startLocation) {
        // matches("") tests the whole string against an empty regex, so only null or the empty
        // string fails and a string of spaces passes.
        if ((startLocation == null) || (startLocation.matches(""))) {
            return -1;
        }
        return 1;
    }

    /**
     * Same rule as validateStartLocation: null or empty gives -2, and whitespace passes.
     */
    public static int validateWing(String wing) {
        if ((wing == null) || (wing.matches(""))) {
            return -2;
        }
        return 1;
    }

    public static int validateWindDirection(int windDirection) {
        // 0 and 359 pass; 360 gives -3.
        if (!(windDirection >= 0 && windDirection <= 359)) {
            return -3;
        }
        return 1;
    }

    /**
     * @return whether track points are stored for this flight
     */
    public boolean isStored(final Context context) {
        // Looks the database up on each call and queries by rowId, so the answer refers to this
        // flight only once rowId holds its stored id.
        final FlightLogDatabase database = FlightLogDatabase.getInstance(context);
        return database.hasTrackPoints(this.rowId);
    }

    /**
     * Keys are the column names that fromCursor reads by position. _id is put even when rowId is
     * 0, and null strings are put as null values.
     */
    public ContentValues toContentValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("_id", rowId);
        contentValues.put("flightNumber", flightNumber);
        contentValues.put("startDateTime", startDateTime);
        contentValues.put("startLocation", startLocation);
        contentValues.put("wing", wing);
        contentValues.put("startMethod", startMethod);
        contentValues.put("windDirection", windDirection);
        contentValues.put("windSpeed", windSpeed);
        contentValues.put("cloudCover", cloudCover);
        contentValues.put("temperature", temperature);
        contentValues.put("duration", duration);
        contentValues.put("minAltitude", minAltitude);
        contentValues.put("maxAltitude", maxAltitude);
        contentValues.put("startAltitude", startAltitude);
        contentValues.put("endAltitude", endAltitude);
        contentValues.put("maxVario", maxVario);
        contentValues.put("minVario", minVario);
        contentValues.put("distance", distance);
        contentValues.put("notes", notes);
        contentValues.put("isTandem", isTandem);
        contentValues.put("isSoar", isSoar);
        contentValues.put("isHikeFly", isHikeFly);
        contentValues.put("isReserve", isReserve);
        contentValues.put("isOutLanding", isOutLanding);
        contentValues.put("isCompetition", isCompetition);
        contentValues.put("isTopLanding", isTopLanding);
        contentValues.put("isFavourite", isFavourite);
        contentValues.put("landingSite", landingSite);
        contentValues.put("urlXCServerLeoServer", urlXCServerLeoServer);
        contentValues.put("urlXCServerXContest", urlXCServerXContest);
        contentValues.put("state", state);
        return contentValues;
    }
}
