/*
 * Stores a paragliding flight journal in one SQLite file and gives the app one shared entry point
 * to it. The tables hold flights, track points of each flight, a single settings row, and wing and
 * reserve maintenance logs. A process-wide instance from getInstance opens the file when it is
 * built and caches the writable handle in a field; the other methods use that field. While
 * suspended, the handle is closed and nothing reopens it. Row ids are assigned here as the current
 * maximum plus one rather than by SQLite. Callers must close the Cursors returned to them; the
 * methods that return plain values close their own cursors.
 */
package com.cyriria.parajournal.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.cyriria.parajournal.flightdetail.TrackPoint;
import com.cyriria.parajournal.flightlog.FlightLog;
import com.cyriria.parajournal.reserve.Reserve;
import com.cyriria.parajournal.reserve.ReserveLog;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.statistics.Statistics;
import com.cyriria.parajournal.utilities.AnalyticsLogger;
import com.cyriria.parajournal.wing.WingLogEntry;

import java.util.List;

/**
 * Singleton helper that owns the schema and its upgrades and runs every query on the handle cached
 * in the database field. Write methods build their WHERE clauses from numeric ids or bound
 * arguments, and the read methods that wrap database.query catch SQLException and return null.
 */
public class FlightLogDatabase extends SQLiteOpenHelper {

    /**
     * Application context from getInstance. It is handed to each Loader and to AnalyticsLogger
     * when an error is logged.
     */
    private Context context;
    /**
     * Created lazily by getInstance and kept for the life of the process, so all callers share one
     * open handle.
     */
    private static FlightLogDatabase instance;

    /**
     * onUpgrade runs one switch case for each version step below this value, so raising it to 57
     * means adding a case 56 that brings a version-56 file to the new schema. onCreate must also
     * create the same columns, so that a fresh install and an upgraded file end up alike.
     */
    protected static final int      DB_VERSION = 56;  // Update this for every database update too!

    // Order-by column for each sort method, indexed by the settings' sortFlightMethod
    private static final String[] sortColumns = {
            "startDateTime",
            "startDateTime",
            "startLocation",
            "distance",
            "duration",
            "_id"
    };

    /**
     * Set only through the getWritableDatabase override. After close() it can still point to a
     * closed handle, which is why ensureOpen checks isOpen() as well as null.
     */
    protected SQLiteDatabase database;
    /**
     * While true, ensureOpen will not reopen the file and getSettings returns null. Only
     * setSuspended changes it.
     */
    private boolean  suspended = false;

    /**
     * "FLIGHTLOG" is the database file name and the null factory keeps the default cursor type.
     * ensureOpen runs here so that the database field is set, and onCreate or onUpgrade have run,
     * before any other method uses it.
     */
    private FlightLogDatabase(Context context) {
        super(context, "FLIGHTLOG", null, DB_VERSION);
        this.context = context;
        this.ensureOpen();
    }

    /**
     * Always wraps the application context rather than the caller's, so the long-lived singleton
     * does not keep an Activity alive. Later calls ignore their argument and return the existing
     * instance.
     */
    public static FlightLogDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new FlightLogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs only when the file does not exist yet and builds the latest schema in one go, so it
     * must list every column that the upgrade steps add. Flag columns (is*, use*, cm*) hold 0 or
     * 1.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // 0 = false, 1 = true
        database.execSQL("create table FLIGHTS(_id INTEGER " +
                "PRIMARY KEY, flightNumber INTEGER, startDateTime LONG " +
                "NOT NULL, startLocation TEXT, wing TEXT, startMethod INTEGER, " +
                "windDirection INTEGER, windSpeed REAL, cloudCover INTEGER, " +
                "temperature INTEGER, duration LONG NOT NULL, " +
                "minAltitude INTEGER, maxAltitude INTEGER, startAltitude " +
                "INTEGER, endAltitude INTEGER, maxVario REAL, minVario REAL, " +
                "distance REAL, notes TEXT,isTandem INTEGER, " +
                "isSoar INTEGER, " +
                "isHikeFly INTEGER, " +
                "isReserve INTEGER, " +
                "isOutLanding INTEGER, " +
                "isCompetition INTEGER, " +
                "isTopLanding INTEGER, " +
                "isFavourite INTEGER, " +
                "landingSite TEXT, " +
                "urlXCServerLeoServer TEXT, " +
                "urlXCServerXContest TEXT, " +
                "state INTEGER);");

        // flightId ties each point to FLIGHTS._id. lat and lon are INTEGER columns, and
        // addTrackPoints binds them with bindLong.
        database.execSQL("create table FLIGHTTRACKPOINTS(_id INTEGER " +
                "PRIMARY KEY, flightId LONG NOT NULL, timeStamp LONG NOT " +
                "NULL, lat INTEGER NOT NULL, lon INTEGER NOT NULL, altB " +
                "INTEGER, altG INTEGER, pointType INTEGER, cylRadius " +
                "INTEGER );");

        // Holds one row with _id 1, written by createDefaultSettings and read by getSettings. Its
        // column list must match the projections in getSettings and updateSettings and whatever
        // SettingsRow.toContentValues produces.
        database.execSQL("create table SETTINGS(_id INTEGER " +
                "PRIMARY KEY, useLocalTimeZoneICG INTEGER, useDownwindDrag " +
                "INTEGER, useLastFlightInitValues INTEGER, useSatelliteMap INTEGER, " +
                    "useFastDrawRoute INTEGER, sortFlightMethod INTEGER, unitDistance INTEGER, unitAltitude INTEGER, " +
                    "unitVerticalSpeed INTEGER, unitWindSpeed INTEGER, unitTemperature INTEGER, mapViewType INTEGER, " +
                    "useStandardFont INTEGER, igcDefOverwrite INTEGER, cmFlightLog INTEGER, cmFlightDetails INTEGER, " +
                    "cmFlightStatistic INTEGER, cmFlightMap INTEGER, cmFlightSetup INTEGER, igcLastFolderName TEXT, " +
                    "puppyValue TEXT, statsStartDuration INTEGER, statsStartFlightCount INTEGER, flightAutoFetchAlt INTEGER, " +
                    "flightAutoFetchWx INTEGER, xcServerLeoUser TEXT, xcServerLeoPass TEXT, gamificationEnabled INTEGER, " +
                    "xcServerXContestUser TEXT, xcServerXContestPass TEXT);");


        // Wing Maintenance table
        database.execSQL("create table WINGLOG(" +
                "_id INTEGER PRIMARY KEY, " +
                "wing TEXT, " +
                "notes LONG NOT NULL, " +
                "operator TEXT, " +
                "eventDate TEXT, " +
                "eventType INTEGER );");

        // Reserve table
        database.execSQL("create table RESERVES(_id INTEGER " +
                "PRIMARY KEY, name TEXT, " +
                "serial TEXT, " +
                "purchasedate LONG );");
        // Reserve Log table
        database.execSQL("create table RESERVELOG(_id INTEGER " +
                "PRIMARY KEY, " +
                "reserveId INTEGER NOT NULL, " +
                "notes TEXT, " +
                "operator TEXT, " +
                "eventDate LONG NOT NULL, " +
                "eventType INTEGER );");

    }

    // Upgrade the schema step by step from version #38 on
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // Each pass applies the case for version i, which lifts the schema from i to i+1. Going
        // from 50 to 56 runs cases 50, 51, 52, 53, 54 and 55 in that order. A value with no case,
        // such as any version below 38, passes without changes. The steps have to run in order,
        // because later ones rely on columns that earlier ones added.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                case 38:    // Update tables according to Unit Flexibility
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN unitDistance \t\tINTEGER");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN unitAltitude \t\tINTEGER");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN unitVerticalSpeed \tINTEGER");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN unitWindSpeed \t\tINTEGER");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN unitTemperature \tINTEGER");
                    break;

                case 39: {
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN mapViewType \t\tINTEGER");
                }
                break;

                case 40: {
                    database.execSQL("ALTER TABLE FLIGHTTRACKPOINTS ADD COLUMN pointType\tINTEGER");
                    database.execSQL("ALTER TABLE FLIGHTTRACKPOINTS ADD COLUMN cylRadius\tINTEGER");
                }
                break;

                case 41: {
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN useStandardFont\tINTEGER");
                }
                break;

                case 42: {
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN igcDefOverwrite\tINTEGER");
                }
                break;

                case 43: {
                    database.execSQL("UPDATE FLIGHTTRACKPOINTS SET pointType = 0 WHERE pointType IS NULL");
                }
                break;

                case 44: { // Reset the point type of all timestamped points
                    database.execSQL("UPDATE FLIGHTTRACKPOINTS SET pointType = 0 WHERE timestamp IS NOT NULL");
                }
                break;

                case 45: {
                    database.execSQL("ALTER TABLE FLIGHTS ADD COLUMN isTopLanding\tINTEGER");
                }
                break;

                case 46: {
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN cmFlightLog\t    INTEGER");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN cmFlightDetails\tINTEGER");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN cmFlightStatistic\tINTEGER");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN cmFlightMap\t    INTEGER");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN cmFlightSetup\t    INTEGER");
                }
                break;

                case 47: {
                    database.execSQL("UPDATE SETTINGS SET useStandardFont = 0");
                }
                break;

                case 48: {
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN igcLastFolder TEXT");
                }
                break;

                case 49: {
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN puppyValue\tTEXT");
                }
                break;

                case 50: {
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN igcLastFolderName TEXT");
                }
                break;

                case 51: {
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN statsStartDuration     INTEGER");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN statsStartFlightCount\tINTEGER");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN flightAutoFetchAlt\t    INTEGER");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN flightAutoFetchWx\t    INTEGER");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN xcServerLeoUser\t    TEXT");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN xcServerLeoPass\t    TEXT");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN gamificationEnabled\tINTEGER");

                    database.execSQL("ALTER TABLE FLIGHTS  ADD COLUMN isFavourite\t        INTEGER");
                    database.execSQL("ALTER TABLE FLIGHTS  ADD COLUMN landingSite\t        TEXT");
                }
                break;

                case 52: {
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN xcServerXContestUser\tTEXT");
                    database.execSQL("ALTER TABLE SETTINGS ADD COLUMN xcServerXContestPass\tTEXT");

                    database.execSQL("ALTER TABLE FLIGHTS  ADD COLUMN urlXCServerLeoServer\tTEXT");
                    database.execSQL("ALTER TABLE FLIGHTS  ADD COLUMN urlXCServerXContest    TEXT");
                }
                break;

                case 53: {
                    // Both reserve tables are dropped and created again with the onCreate layout,
                    // so any reserve or reserve-log rows in a file upgraded across version 53 are
                    // discarded.
                    database.execSQL("DROP TABLE IF EXISTS 'RESERVES'");
                    database.execSQL("DROP TABLE IF EXISTS 'RESERVELOG'");
                    database.execSQL("create table RESERVES(_id INTEGER " +
                            "PRIMARY KEY, name TEXT, " +
                            "serial TEXT, " +
                            "purchasedate LONG);");
                    // Reserve Log table
                    database.execSQL("create table RESERVELOG(_id INTEGER " +
                            "PRIMARY KEY, " +
                            "reserveId INTEGER NOT NULL, " +
                            "notes TEXT, " +
                            "operator TEXT, " +
                            "eventDate LONG NOT NULL, " +
                            "eventType INTEGER);");
                }
                break;

                case 54: {
                    // WINGDETAILS is removed outright and WINGLOG is rebuilt with its onCreate
                    // layout, so its earlier rows are lost on this step.
                    database.execSQL("DROP TABLE IF EXISTS 'WINGDETAILS'");
                    database.execSQL("DROP TABLE IF EXISTS 'WINGLOG'");
                    database.execSQL("create table WINGLOG(" +
                            "_id INTEGER PRIMARY KEY, " +
                            "wing TEXT, " +
                            "notes LONG NOT NULL, " +
                            "operator TEXT, " +
                            "eventDate TEXT, " +
                            "eventType INTEGER );");
                }
                break;

                case 55: {
                    // state is the last column that onCreate lists for FLIGHTS, so after this step
                    // an upgraded file and a fresh one have the same flight columns.
                    database.execSQL("ALTER TABLE FLIGHTS ADD COLUMN state INTEGER");
                }
                break;

            }
        }
    }

    /**
     * Also caches the handle in the database field, so every open path leaves the field set. The
     * first call on a new or outdated file triggers onCreate or onUpgrade inside
     * super.getWritableDatabase.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        this.setDatabase(super.getWritableDatabase());
        return database;
    }

    protected void setDatabase(SQLiteDatabase db) {
        this.database = db;
    }

    /**
     * Opens the file only when no usable handle is cached and the helper is not suspended. When
     * suspended, the field is left as it is, possibly closed.
     */
    public void ensureOpen() {

        if (database == null || !database.isOpen()) {
            if (!suspended) {
                getWritableDatabase();
            }
        }
    }

    /**
     * Suspending closes the file right away; clearing the flag reopens it at once through
     * ensureOpen rather than waiting for the next query.
     */
    public void setSuspended(boolean value) {
        suspended = value;
        if (suspended) {
            close();
        } else {
            ensureOpen();
        }
    }

    /**
     * sortMethodNr must be a valid index into SettingsRow.sortOrders.
     */
    public Loader<Cursor> createFlightLoader(int sortMethodNr) {
        // Uses the same projection and sort expression as queryFlightsSorted, so a Loader and a
        // direct query show the list the same way. sortMethodNr is passed on to FlightLoader as
        // well.
        return new FlightLoader(this,
                context,
                null,
                new String[]{"_id", "startDateTime", "startLocation", "wing", "startMethod", "windDirection",
                        "windSpeed", "cloudCover", "duration", "maxAltitude", "maxVario", "minVario", "distance", "notes",
                        "isFavourite", "state"},
                null,
                null,
                SettingsRow.sortOrders[sortMethodNr],
                sortMethodNr);
    }

    /**
     * The projection names the same fields that queryWings computes per wing.
     */
    public Loader<Cursor> createWingLoader() {
        return new WingLoader(this,
                context,
                null,
                new String[]{"wing", "startDateTime", "duration", "distance"},
                null,
                null,
                null);
    }

    /**
     * The projection uses the aliases produced by queryLocationStatistics, apart from
     * startLocation.
     */
    public Loader<Cursor> createStatisticsLoader() {
        return new StatisticsLoader(this,
                context,
                null,
                new String[]{"flightTime", "flightTimeCnt", "longestFlightDistance", "xc200", "xc100", "xc50", "xc20",
                        "longestFlightTime", "maxAltitude", "topLandingCnt", "_id"},
                null,
                null,
                null);
    }

    //  Reserves section
    //      Loader methods
    public Loader<Cursor> createReserveLoader() {
        // Same table and projection as queryReserves, with no filter and no sort order.
        return new ReserveLoader(this,
                context,
                null,
                new String[]{"_id", "name", "serial", "purchasedate"},
                null,
                null,
                null);
    }
    public Loader<Cursor> createReserveLogLoader(long rid) {
        // Same filter and order as queryReserveLog: only entries of reserve rid, newest eventDate
        // first. rid is a long, so putting it straight into the selection text yields a plain
        // number.
        return new ReserveLogLoader(this,
                context,
                null,
                new String[]{"_id", "reserveId", "eventDate", "eventType", "notes", "operator"},
                "reserveId=" + Long.toString(rid),
                null,
                "eventDate DESC",
                rid);
    }

    //      Database methods
    public Cursor queryReserves() {
        // Stays null if the query throws. The caller then gets null instead of a Cursor and has to
        // check for it.
        Cursor cursorReserves = null;
        try {
            cursorReserves = database.query("RESERVES",
                    new String[]{"_id", "name", "serial", "purchasedate"},
                    null,
                    null,
                    null,
                    null,
                    null);
        } catch (SQLException e) {
            AnalyticsLogger.logError("FlightLogDatabaseClass", e.getMessage(), context);
        }
        return cursorReserves;
    }
    /**
     * Only the name column of the row with this id changes. An unknown id updates nothing and
     * reports no error.
     */
    public void renameReserve(long reserveId, String name) {
        ContentValues values = new ContentValues();

        values.put("name", name);

        String whereClause = "_id=" + reserveId;
        database.update("RESERVES", values, whereClause, null);
    }
    /**
     * Works the same way as renameReserve but sets serial. The update's return count is ignored.
     */
    public void setReserveSerial(long reserveId, String serial) {
        ContentValues values = new ContentValues();

        values.put("serial", serial);

        String whereClause = "_id=" + reserveId;
        database.update("RESERVES", values, whereClause, null);
    }

    /**
     * Returns the log entries of one reserve, newest eventDate first, or null after logging an
     * SQLException.
     */
    public Cursor queryReserveLog(long reserveId) {
        Cursor cursorReserves = null;
        try {
            cursorReserves = database.query("RESERVELOG",
                    new String[]{"_id", "reserveId", "eventDate", "eventType", "notes", "operator"},
                    "reserveId=" + Long.toString(reserveId),
                    null,
                    null,
                    null,
                    "eventDate DESC");
        } catch (SQLException e) {
            AnalyticsLogger.logError("FlightLogDatabaseClass", e.getMessage(), context);
        }
        return cursorReserves;
    }

    /**
     * The reserve and its log are removed in two separate statements, without a transaction around
     * them.
     */
    public void deleteReserve(long reserveId) {
        String whereClause = "_id=" + reserveId;

        database.delete("RESERVES", whereClause, null);
        // Its log goes with it, so that a later reserve with the same id starts with none.
        database.delete("RESERVELOG", "reserveId=?", new String[]{String.valueOf(reserveId)});
    }

    //  Reserve log section
    public void deleteReserveLog(long reserveMaintLogId) {
        // Removes one log entry by its own _id, not by reserveId.
        String whereClause = "_id=" + reserveMaintLogId;

        database.delete("RESERVELOG", whereClause, null);
    }

    // Autocompletion methods. We construct a string array of distinct values.
    public String[] getReserveLogOperators() {
        // Gives the distinct non-null operator names, sorted, for an autocomplete list. SQLite
        // matches column names without regard to case, so Operator finds the operator column. The
        // array is sized from getCount, and an empty table yields an empty array rather than null.
        Cursor Operators = database.rawQuery("SELECT DISTINCT Operator FROM RESERVELOG WHERE Operator IS NOT NULL ORDER BY Operator", null);
        String [] OpNames = new String[Operators.getCount()];

        if (Operators.moveToFirst()) {
            for (int i = 0; i < Operators.getCount(); i++) {
                OpNames[i] = Operators.getString(0);
                Operators.moveToNext();
            }
        }
        Operators.close();
        return OpNames;
    }

    //  Wing log section
    public Loader<Cursor> createWingLogLoader(String wingName) {
        return new WingLogLoader(this,
                context,
                null,
                new String[]{"_id", "wing", "eventDate", "eventType", "notes", "operator"},
                "wing= ?",
                new String[]{String.valueOf(wingName)},
                "eventDate DESC",
                wingName);
    }

    // Autocompletion methods. We construct a string array of distinct values.
    public String[] getWings() {
        // Reads the distinct wing names from FLIGHTS, not from WINGLOG. Only NULL is excluded, so
        // an empty-string wing can appear here, whereas queryWings drops it.
        Cursor Wings = database.rawQuery("SELECT DISTINCT Wing FROM FLIGHTS WHERE Wing IS NOT NULL ORDER BY Wing", null);
        String [] Names = new String[Wings.getCount()];

        if (Wings.moveToFirst()) {
            for (int i = 0; i < Wings.getCount(); i++) {
                Names[i] = Wings.getString(0);
                Wings.moveToNext();
            }
        }
        Wings.close();
        return Names;
    }

    public String[] getWingLogOperators() {
        // The same pattern as getReserveLogOperators, applied to the wing maintenance log.
        Cursor Operators = database.rawQuery("SELECT DISTINCT Operator FROM WINGLOG WHERE Operator IS NOT NULL ORDER BY Operator", null);
        String [] OpNames = new String[Operators.getCount()];

        if (Operators.moveToFirst()) {
            for (int i = 0; i < Operators.getCount(); i++) {
                OpNames[i] = Operators.getString(0);
                Operators.moveToNext();
            }
        }
        Operators.close();
        return OpNames;
    }

    public String[] getStartLocations() {
        // Distinct non-null start locations, sorted, filled in one per cursor row.
        Cursor StartLocations = database.rawQuery("SELECT DISTINCT StartLocation FROM FLIGHTS WHERE StartLocation IS NOT NULL ORDER BY StartLocation", null);
        String [] StartLocationsNames = new String[StartLocations.getCount()];

        if (StartLocations.moveToFirst()) {
            for (int i = 0; i < StartLocations.getCount(); i++) {
                StartLocationsNames[i] = StartLocations.getString(0);
                StartLocations.moveToNext();
            }
        }
        StartLocations.close();
        return StartLocationsNames;
    }

    /**
     * Deletes a single wing log entry by its _id.
     */
    public void deleteWingLog(long wingMaintLogId) {
        String whereClause = "_id=" + wingMaintLogId;

        database.delete("WINGLOG", whereClause, null);
    }


    // Handle flights table functions

    // Returns a cursor to all the flights in the database.
    public Cursor queryAllFlights() {
        // Reads every column of every flight, oldest start first. The column order matches the one
        // getFlight passes to FlightLog.fromCursor.
        Cursor cursor = null;
        try {
            cursor = database.query("FLIGHTS",
                                    new String[]{"_id", "flightNumber", "startDateTime", "startLocation", "wing",
                                            "startMethod", "windDirection", "windSpeed", "cloudCover", "temperature",
                                            "duration", "minAltitude", "maxAltitude", "startAltitude", "endAltitude",
                                            "maxVario", "minVario", "distance", "notes", "isTandem", "isSoar",
                                            "isHikeFly", "isReserve", "isOutLanding", "isCompetition", "isTopLanding",
                                            "isFavourite", "landingSite", "urlXCServerLeoServer",
                                            "urlXCServerXContest", "state"},
                                    null,
                                    null,
                                    null,
                                    null,
                                    "startDateTime");
        } catch (SQLException e) {
            AnalyticsLogger.logError("FlightLogDatabaseClass", e.getMessage(), context);
        }
        return cursor;
    }

    public Cursor queryFlightsSorted(int sortMethod) {
        Cursor cursor = null;
        try {
            // sortMethod picks the ORDER BY text from SettingsRow.sortOrders, so it must be a
            // valid index into that array or the lookup throws before the query runs.
            cursor = database.query("FLIGHTS",
                                    new String[]{"_id", "startDateTime", "startLocation", "wing", "startMethod",
                                            "windDirection", "windSpeed", "cloudCover", "duration", "maxAltitude",
                                            "maxVario", "minVario", "distance", "notes", "isFavourite", "state"},
                                    null,
                                    null,
                                    null,
                                    null,
                                    SettingsRow.sortOrders[sortMethod]);
        } catch (SQLException e) {
            AnalyticsLogger.logError("FlightLogDatabaseClass", e.getMessage(), context);
        }
        return cursor;
    }

    /**
     * The wing is passed as a bound argument. String.valueOf on a null String gives the text
     * "null", so a null wing matches only entries literally named "null".
     */
    public Cursor queryWingLogByWing(String wing) {
        Cursor cursor = null;
        try {
            cursor = database.query("WINGLOG",
                    new String[]{"_id", "wing", "eventDate", "eventType", "notes", "operator"},
                    "wing= ?",
                    new String[]{String.valueOf(wing)},
                    null,
                    null,
                    "eventDate DESC");
        } catch (SQLException e) {
            AnalyticsLogger.logError("FlightLogDatabaseClass", e.getMessage(), context);
        }
        return cursor;
    }

    /**
     * Produces one row per wing that is neither NULL nor empty: the wing, its latest start time,
     * its total duration and its longest distance. Unlike the other Cursor methods it does not
     * catch SQLException, and the caller must close the returned cursor.
     */
    public Cursor queryWings() {
        String Query = "SELECT wing, max(startDateTime), sum(duration), max(distance) FROM FLIGHTS WHERE wing IS NOT NULL  AND wing != ''  GROUP BY wing ORDER BY startDateTime DESC";

        Cursor cursor = database.rawQuery(Query, null);

        return(cursor);
    }

    //  Totals overall and per startMethod: duration, count, records, first / last date.
    //  A range of 0 to 0 covers all flights.
    public Statistics computeStatistics(long startDateTimeMin, long startDateTimeMax) {
        // The returned Statistics keeps its defaults if the cursor has no row.
        Statistics statistics = new Statistics();
        Cursor mCursor;             // get statistics

        // The all-flights query below is an aggregate without GROUP BY, so it returns exactly one
        // row even on an empty table. Each sum or max is then NULL, which the cursor reads as 0.
        // Rows with startMethod 2 are excluded from the no-soar, tandem and XC counts and are
        // summed separately as flightTimePPG. XC counts use a strict greater-than, so a flight of
        // exactly 50 counts toward xc20 but not toward xc50.
        if ((startDateTimeMin == 0) && (startDateTimeMax == 0)) {
            mCursor = database.rawQuery("SELECT sum(duration) \t\t                                                                    AS 'flightTime', count(duration)    AS 'flightTimeCnt', (SELECT sum(duration) \t\tFROM Flights WHERE isSoar = 0 AND startMethod != 2) \t\tAS 'flightTimeNoSoar', (SELECT count(_id) \t\tFROM Flights WHERE isSoar = 0 AND startMethod != 2) \t\tAS 'flightTimeNoSoarCnt', (SELECT sum(duration) \t\tFROM Flights WHERE startMethod = 0)                         AS 'flightTimeFoot', (SELECT count(_id) \t\tFROM Flights WHERE startMethod = 0)                         AS 'flightTimeFootCnt', (SELECT sum(duration) \t\tFROM Flights WHERE startMethod = 1)                         AS 'flightTimeTow', (SELECT count(_id) \t\tFROM Flights WHERE startMethod = 1)                         AS 'flightTimeTowCnt', (SELECT sum(duration) \t\tFROM Flights WHERE isTandem = 1 AND startMethod != 2) \t    AS 'flightTimeTandem', (SELECT count(_id) \t\tFROM Flights WHERE isTandem = 1 AND startMethod != 2) \t    AS 'flightTimeTandemCnt', max(distance)                                                                          AS 'longestFlightDistance', (SELECT count(_id) \t\tFROM Flights WHERE distance > 200 AND startMethod != 2) \tAS 'xc200', (SELECT count(_id) \t\tFROM Flights WHERE distance > 100 AND startMethod != 2) \tAS 'xc100', (SELECT count(_id) \t\tFROM Flights WHERE distance >  50 AND startMethod != 2) \tAS 'xc50', (SELECT count(_id) \t\tFROM Flights WHERE distance >  20 AND startMethod != 2) \tAS 'xc20', max(duration) \t\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'longestFlightTime', max(maxVario) \t\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'highestMaxClimb', min(minVario) \t\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'lowestMaxSink', max(maxAltitude)\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'maxAltitude', max(startAltitude)\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'maxStart', (max(startAltitude - endAltitude))\t\t\t\t\t\t\t\t                        AS 'maxStartLanding', (max(startDateTime) - min(startDateTime))\t\t\t\t\t\t                        AS 'totalPeriod', max(startDateTime)\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'maxDate', min(startDateTime)\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'minDate', (SELECT count(_id)     FROM Flights WHERE isTopLanding = 1)                            AS 'topLandingCnt', (SELECT sum(duration) \tFROM Flights WHERE startMethod = 2)\t                            AS 'flightTimePPG', (SELECT count(_id) \tFROM Flights WHERE startMethod = 2)\t                            AS 'flightTimePPGCnt' FROM FLIGHTS;", null);
        } else {
            // The start and end times are passed as bound arguments alongside the SQL text from
            // Statistics.buildQuery. The positional reads below assume that query returns the same
            // 27 columns in the same order as the one above.
            mCursor = database.rawQuery(Statistics.buildQuery(startDateTimeMin, startDateTimeMax),
                    new String[]{String.valueOf(startDateTimeMin), String.valueOf(startDateTimeMax)});
        }

        // The values are read by position, 0 to 26, in the order of the SELECT aliases: index 10
        // is longestFlightDistance, 21 is totalPeriod (max minus min start time), and 25 and 26
        // are the startMethod 2 totals. A new column must be added in the SQL and here at the same
        // index.
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            statistics.totalTime = mCursor.getLong(0);
            statistics.totalTimeCnt = mCursor.getInt(1);
            statistics.noSoarTime = mCursor.getLong(2);
            statistics.noSoarCnt = mCursor.getInt(3);
            statistics.footTime = mCursor.getLong(4);
            statistics.footCnt = mCursor.getInt(5);
            statistics.towTime = mCursor.getLong(6);
            statistics.towCnt = mCursor.getInt(7);
            statistics.tandemTime = mCursor.getLong(8);
            statistics.tandemCnt = mCursor.getInt(9);
            statistics.longestFlightDistance = mCursor.getFloat(10);
            statistics.xcCount200km = mCursor.getInt(11);
            statistics.xcCount100km = mCursor.getInt(12);
            statistics.xcCount50km = mCursor.getInt(13);
            statistics.xcCount20km = mCursor.getInt(14);
            statistics.longestFlightTime = mCursor.getLong(15);
            statistics.highestMaxClimb = mCursor.getFloat(16);
            statistics.lowestMaxSink = mCursor.getFloat(17);
            statistics.highestMaxAltitude = mCursor.getInt(18);
            statistics.highestStart = mCursor.getInt(19);
            statistics.highestStartLanding = mCursor.getInt(20);
            statistics.totalPeriod = mCursor.getLong(21);
            statistics.maxDate = mCursor.getLong(22);
            statistics.minDate = mCursor.getLong(23);
            statistics.topLandingCnt = mCursor.getInt(24);
            statistics.poweredTime = mCursor.getLong(25);
            statistics.poweredCnt = mCursor.getInt(26);
        }
        mCursor.close();

        return (statistics);
    }

    //  For each StartLocation: duration, count, longest flight (distance & duration), XC counts
    public Cursor queryLocationStatistics() {
        // Returns one row per start location, using only flights whose startMethod is not 2. The
        // XC subqueries use >= and are tied to each group through the alias f, so a 50 km flight
        // counts toward xc50 here. topLandingCnt does not exclude startMethod 2. The closing
        // sum(duration) is named _id because Android cursor adapters expect a column called _id.
        Cursor mCursor = database.rawQuery("SELECT sum(duration) \t\tAS 'flightTime', count(duration)\tAS 'flightTimeCnt', max(distance) \t\tAS 'longestFlightDistance', (SELECT count(_id)\tFROM Flights WHERE distance >= 200 AND startMethod != 2 AND startLocation = f.startLocation) AS 'xc200', (SELECT count(_id)\tFROM Flights WHERE distance >= 100 AND startMethod != 2 AND startLocation = f.startLocation) AS 'xc100', (SELECT count(_id)\tFROM Flights WHERE distance >=  50 AND startMethod != 2 AND startLocation = f.startLocation) AS 'xc50',  (SELECT count(_id)\tFROM Flights WHERE distance >=  20 AND startMethod != 2 AND startLocation = f.startLocation) AS 'xc20',  max(duration) \t\tAS 'longestFlightTime', max(maxAltitude)\tAS 'maxAltitude', (SELECT count(_id) FROM Flights WHERE isTopLanding = 1 AND startLocation = f.startLocation) AS 'topLandingCnt', startLocation, sum(duration) AS '_id' FROM FLIGHTS f WHERE startMethod != 2 GROUP BY startLocation;", null);

        return(mCursor);
    }

    public FlightLog getLastFlight() {
        // max(_id) always yields one row. On an empty table its value is NULL, which getLong reads
        // as 0. getFlight(0) then finds no flight, because nextFlightId starts numbering at 1, and
        // returns a blank FlightLog with rowId -1.
        Cursor mCursor = database.rawQuery("SELECT max(_id) FROM FLIGHTS", null);

        long lastFlightId;

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            lastFlightId = mCursor.getLong(0);
        } else {
            lastFlightId = -1;
        }
        mCursor.close();

        return this.getFlight(lastFlightId);
    }

    public FlightLog getFlight(long flightId) {
        FlightLog flightLog = new FlightLog();  // if cursor.query does not find anything
        // The id is written into the selection as a number. The column order here must be the same
        // as the one FlightLog.fromCursor reads.
        Cursor cursor = database.query("FLIGHTS",
                                new String[]{"_id", "flightNumber", "startDateTime", "startLocation", "wing",
                                        "startMethod", "windDirection", "windSpeed", "cloudCover", "temperature",
                                        "duration", "minAltitude", "maxAltitude", "startAltitude", "endAltitude",
                                        "maxVario", "minVario", "distance", "notes", "isTandem", "isSoar",
                                        "isHikeFly", "isReserve", "isOutLanding", "isCompetition", "isTopLanding",
                                        "isFavourite", "landingSite", "urlXCServerLeoServer",
                                        "urlXCServerXContest", "state"},
                                "_id=" + Long.toString(flightId),
                                null,
                                null,
                                null,
                                null,
                                null);
        // _id is the primary key, so at most one row comes back.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            flightLog = FlightLog.fromCursor(cursor);
        } else {
            // Callers can tell that the flight was not found by rowId -1. The other fields keep
            // the FlightLog defaults.
            flightLog.rowId = -1L;
        }
        cursor.close();

        return flightLog;
    }

    // Neighbouring flight in the order of the configured sort column; falls back to the last flight
    public long getNextFlightId(long flightId) {
        Cursor mCursor;

        // The direction and the column both depend on the saved sortFlightMethod, which must be 0
        // to 5, the index range of sortColumns. The column name put into the SQL always comes from
        // that fixed array, and the flight id is bound.
        SettingsRow settings = getSettings();

        // For methods 0 and 2 the list runs toward smaller values, so the next flight is the
        // nearest one with a smaller sort value (DESC LIMIT 1). For example, with method 0 and
        // start times 100, 200 and 300, the flight after the one at 300 is the one at 200.
        switch (settings.sortFlightMethod) {
            case 0:
            case 2:
                mCursor = database.rawQuery("SELECT _id FROM FLIGHTS WHERE " +
                        sortColumns[settings.sortFlightMethod] +
                        " < (SELECT " +
                        sortColumns[settings.sortFlightMethod] +
                        " FROM FLIGHTS WHERE _id = ?) ORDER BY " +
                        sortColumns[settings.sortFlightMethod] +
                        " DESC LIMIT 1", new String[]{ Long.toString(flightId) });
                break;

            // For every other method the list runs upward, so the next flight is the nearest one
            // with a larger value. With method 3 and distances 10, 25 and 40, the flight after the
            // one at 25 is the one at 40.
            default:
                mCursor = database.rawQuery("SELECT _id FROM FLIGHTS WHERE " +
                        sortColumns[settings.sortFlightMethod] +
                        " > (SELECT " +
                        sortColumns[settings.sortFlightMethod] +
                        " FROM FLIGHTS WHERE _id = ?) ORDER BY " +
                        sortColumns[settings.sortFlightMethod] +
                        " ASC LIMIT 1", new String[]{ Long.toString(flightId) });
                break;
        }

        long newFlightId;

        // When no flight lies beyond this one in that direction, the result is the flight with the
        // highest _id. If the table is empty, that is -1 from getLastFlight.
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            newFlightId = mCursor.getLong(0);
        } else {
            newFlightId = getLastFlight().rowId;
        }
        mCursor.close();

        return newFlightId;
    }

    // Neighbouring flight in the other direction; -1 if there is none
    public long getPreviousFlightId(long flightId) {
        Cursor mCursor;

        SettingsRow settings = getSettings();

        // This is getNextFlightId with the comparison and the sort direction swapped: methods 0
        // and 2 look for the nearest larger value, and the other methods look for the nearest
        // smaller one.
        switch (settings.sortFlightMethod) {
            case 0:
            case 2:
                mCursor = database.rawQuery("SELECT _id FROM FLIGHTS WHERE " +
                        sortColumns[settings.sortFlightMethod] +
                        " > (SELECT " +
                        sortColumns[settings.sortFlightMethod] +
                        " FROM FLIGHTS WHERE _id = ?) ORDER BY " +
                        sortColumns[settings.sortFlightMethod] +
                        " ASC LIMIT 1", new String[]{ Long.toString(flightId) });
                break;

            default:
                mCursor = database.rawQuery("SELECT _id FROM FLIGHTS WHERE " +
                        sortColumns[settings.sortFlightMethod] +
                        " < (SELECT " +
                        sortColumns[settings.sortFlightMethod] +
                        " FROM FLIGHTS WHERE _id = ?) ORDER BY " +
                        sortColumns[settings.sortFlightMethod] +
                        " DESC LIMIT 1", new String[]{ Long.toString(flightId) });
                break;
        }

        long newFlightId;

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            newFlightId = mCursor.getLong(0);
        } else {
            // Unlike getNextFlightId, this does not fall back to another flight, so -1 marks the
            // start of the list.
            newFlightId = -1L;
        }
        mCursor.close();

        return newFlightId;
    }

    public long addFlight(FlightLog flightLog) {
        // A null argument inserts a flight with all FlightLog defaults instead of failing.
        if (flightLog == null) {
            flightLog = new FlightLog();
        }

        // The id comes from max(_id) + 1 and is set on the object before its values are built, so
        // the inserted row and the returned id agree. The returned value is this id, not the row
        // id reported by insert.
        flightLog.rowId = nextFlightId();

        ContentValues values = flightLog.toContentValues();

        database.insert("FLIGHTS", null, values);

        return flightLog.rowId;
    }

    /**
     * Gets a fresh id from nextReserveId, writes it into the reserve, and returns it.
     */
    public long addReserve(Reserve reserve){
        reserve.id = nextReserveId();
        ContentValues values = reserve.toContentValues();
        database.insert("RESERVES", null, values);
        return reserve.id;
    }
    /**
     * Log ids are numbered on their own from the RESERVELOG table, not from the reserve.
     */
    public long addReserveLog(ReserveLog reserveMaintLog) {
        reserveMaintLog.id = nextReserveLogId();
        ContentValues values = reserveMaintLog.toContentValues();
        database.insert("RESERVELOG", null, values);
        return reserveMaintLog.id;
    }
    /**
     * Entries are tied to a wing by its name, with no separate wing table.
     */
    public long addWingLog(WingLogEntry wingMaintLog) {
        wingMaintLog.id = nextWingLogId();
        ContentValues values = wingMaintLog.toContentValues();
        database.insert("WINGLOG", null, values);
        return wingMaintLog.id;
    }

    /**
     * A null flight is ignored. Any other flight overwrites the row whose _id equals its rowId,
     * and if no such row exists nothing changes.
     */
    public void updateFlight(FlightLog flightLog) {
        if (flightLog != null) {
            ContentValues values = flightLog.toContentValues();

            String whereClause = "_id=" + flightLog.rowId;
            database.update("FLIGHTS", values, whereClause, null);
        }
    }

    /**
     * The flight row and its track points are removed in two separate statements, without a
     * transaction.
     */
    public void deleteFlight(long flightId) {
        String whereClause = "_id=" + flightId;

        database.delete("FLIGHTS", whereClause, null);

        // The flight is also deleted for all tracking data for the flight
        deleteTrackPoints(flightId);
    }

    /**
     * Changes the start location in every flight that used the old name. The old name is matched
     * exactly as a bound argument.
     */
    public void renameStartLocation(String oldLocationName, String newLocationName) {
        ContentValues values = new ContentValues();

        values.put("startLocation", newLocationName);

        String whereClause = "startLocation= ?";
        database.update("FLIGHTS", values, whereClause, new String[]{String.valueOf(oldLocationName)});
    }

    /**
     * The same where clause and arguments are used on FLIGHTS and on WINGLOG, so the maintenance
     * entries follow the wing to its new name.
     */
    public void renameWing(String oldWing, String newWing) {
        ContentValues values = new ContentValues();

        values.put("wing", newWing);

        String whereClause = "wing= ?";
        String[] whereArgs = new String[]{String.valueOf(oldWing)};
        database.update("FLIGHTS", values, whereClause, whereArgs);

        // fix WingLog
        values = new ContentValues();

        // The values are built afresh before the second update, but their content is the same as
        // for FLIGHTS.
        values.put("wing", newWing);

        database.update("WINGLOG", values, whereClause, whereArgs);

    }


    public void addTrackPoints(List<TrackPoint> fixes) {
        // The first id is read once before the batch, and each point then takes the next number.
        // With a current maximum of 99 and three fixes, the points get ids 100, 101 and 102.
        long nextId = nextTrackPointId();

        // Write the data into the DB.

        database.beginTransaction();
        // Every insert runs inside one transaction. If any of them throws, endTransaction runs
        // without setTransactionSuccessful and all points of the batch are rolled back.
        try {
            // The statement is compiled once and only its nine parameters are rebound for each
            // fix, in the order of the column list.
            SQLiteStatement insertStatement = database.compileStatement(
                    "INSERT INTO FLIGHTTRACKPOINTS" +
                            "(_id,flightId,timeStamp,lat,lon,altB,altG,pointType,cylRadius)" +
                           " values (?,?,?,?,?,?,?,?,?)");

            for (TrackPoint fix : fixes) {
                insertStatement.bindLong(1, nextId);
                insertStatement.bindLong(2, fix.flightId);
                insertStatement.bindLong(3, fix.timeStamp);
                insertStatement.bindLong(4, fix.latitude);
                insertStatement.bindLong(5, fix.longitude);
                insertStatement.bindLong(6, fix.altitudeBaro);
                insertStatement.bindLong(7, fix.altitudeGps);
                insertStatement.bindLong(8, fix.pointType);
                insertStatement.bindLong(9, fix.cylinderRadius);
                insertStatement.execute();
                // The counter advances only after execute succeeds, which keeps the ids
                // consecutive within the batch.
                nextId++;
            }
            insertStatement.close();

            // An empty list still commits, writing nothing.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Single-point insert. The id is the current maximum + 1, the same rule addTrackPoints uses.
     */
    public long addTrackPoint(TrackPoint trackPoint) {
        trackPoint.rowId = nextTrackPointId();

        ContentValues values = trackPoint.toContentValues();

        database.insert("FLIGHTTRACKPOINTS", null, values);

        return trackPoint.rowId;
    }

    public boolean flightExists(FlightLog flightLog) {
        boolean exists;

        // A flight counts as already stored when any row has exactly the same startDateTime. No
        // other field is compared.
        Cursor mCursor = database.rawQuery("SELECT startDateTime FROM FLIGHTS WHERE startDateTime = ? LIMIT 1",
                new String[]{Long.toString(flightLog.startDateTime)});

        exists = mCursor.getCount() > 0;

        mCursor.close();

        return exists;
    }



    public int getMaxStartAltitudeAt(String location) {
        int maxAltitude = 0;

        // DESC puts the highest start altitude first, and SQLite sorts NULL below every number, so
        // NULLs come last. The method returns 0 when the location has no flights.
        Cursor mCursor = database.rawQuery("SELECT startAltitude FROM FLIGHTS WHERE startLocation = ? ORDER BY startAltitude DESC LIMIT 1",
                new String[] { location });

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();

            maxAltitude = mCursor.getInt(0);
        }
        mCursor.close();

        return maxAltitude;
    }

    // Handle flight track table functions

    public Cursor queryTrackPoints(long flightId, int pointType) {
        // Returns only the points of one flight with the given pointType, with no ORDER BY, or
        // null after logging an SQLException.
        Cursor cursor = null;
        try {
            cursor = database.query("FLIGHTTRACKPOINTS",
                    new String[]{"_id", "flightId", "timeStamp", "lat", "lon", "altB", "altG", "pointType", "cylRadius"},
                    "flightId=" + Long.toString(flightId) +
                    " AND pointType=" + Integer.toString(pointType),
                    null,
                    null,
                    null,
                    null);
        } catch (SQLException e) {
            AnalyticsLogger.logError("FlightLogDatabaseClass", e.getMessage(), context);
        }
        return cursor;
    }

    /**
     * Removes every point of the flight, whatever its type.
     */
    public void deleteTrackPoints(long flightId) {
        String whereClause = "flightId=" + flightId;

        database.delete("FLIGHTTRACKPOINTS", whereClause, null);
    }

    /**
     * Removes only the points of one type, so points of other types for the same flight remain.
     */
    public void deleteTrackPointsByType(long flightId, int pointType) {
        String whereClause = "flightId=" + flightId +
                " AND pointType=" + Integer.toString(pointType);

        database.delete("FLIGHTTRACKPOINTS", whereClause, null);
    }

    public boolean hasTrackPointsForFlight(long flightId) {
        boolean hasTrackPoints;

        // LIMIT 1 lets the check stop at the first matching point.
        Cursor mCursor = database.rawQuery("SELECT _id FROM FLIGHTTRACKPOINTS WHERE FLIGHTID = ? LIMIT 1",
                new String[] {Long.toString(flightId)});

        hasTrackPoints = mCursor.getCount() > 0;

        mCursor.close();

        return hasTrackPoints;
    }

    public boolean hasTrackPoints(long flightId) {
        boolean hasTrackPoints;

        // Gives the same answer as hasTrackPointsForFlight, but fetches every point id of the
        // flight and counts them.
        Cursor mCursor = database.query("FLIGHTTRACKPOINTS",
                new String [] { "_id" },
                "flightId = " +
                        Long.toString(flightId),
                null,
                null,
                null,
                null,
                null);

        hasTrackPoints = mCursor.getCount() > 0;

        mCursor.close();

        return hasTrackPoints;
    }


    public SettingsRow getSettings() {
        SettingsRow settings = null;

        // Returns null while suspended, so callers such as getNextFlightId need an open,
        // unsuspended helper.
        if (!suspended) {
            // Reopens the file if it was closed while the helper was not suspended.
            ensureOpen();
            Cursor mCursor = database.query("SETTINGS",
                    new String[]{"_id", "useLocalTimeZoneICG", "useDownwindDrag", "useLastFlightInitValues",
                            "useSatelliteMap", "useFastDrawRoute", "sortFlightMethod", "unitDistance", "unitAltitude",
                            "unitVerticalSpeed", "unitWindSpeed", "unitTemperature", "mapViewType", "useStandardFont",
                            "igcDefOverwrite", "cmFlightLog", "cmFlightDetails", "cmFlightStatistic", "cmFlightMap",
                            "cmFlightSetup", "igcLastFolderName", "puppyValue", "statsStartDuration",
                            "statsStartFlightCount", "flightAutoFetchAlt", "flightAutoFetchWx", "xcServerLeoUser",
                            "xcServerLeoPass", "gamificationEnabled", "xcServerXContestUser", "xcServerXContestPass"},
                    "_id= 1",
                    null,
                    null,
                    null,
                    null,
                    null);

            // Only row _id 1 is read. If it does not exist yet, a default row is inserted and
            // returned, so the first call on a new file also writes to SETTINGS.
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                settings = SettingsRow.fromCursor(mCursor);
            } else {
                settings = createDefaultSettings(null);
            }
            mCursor.close();
        }

        return settings;
    }


    public String getPuppyValue() {
        String puppy = "";
        // Reads the first row returned from SETTINGS, without a WHERE clause. The settings methods
        // here only ever write row _id 1. An empty table leaves the result as "".
        Cursor mCursor = database.rawQuery("SELECT puppyValue FROM SETTINGS", null);

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            puppy = mCursor.getString(0);
        }
        mCursor.close();

        return puppy;
    }


    /**
     * Passing 0 for both bounds selects the all-flights branch of computeStatistics.
     */
    public Statistics getStatistics() {
        return computeStatistics(0L, 0L);
    }

    @Override
    public void close() {
        // An IllegalStateException from the framework close is logged rather than passed on, so
        // setSuspended(true) does not fail because of it.
        try {
            super.close();
        } catch (IllegalStateException e) {
            AnalyticsLogger.logError("FlightLogDatabaseClass", e.getMessage(), context);
        }
    }

    public void updateSettings(SettingsRow settings) {
        // The query only checks whether row _id 1 exists; its columns are never read.
        Cursor mCursor = database.query("SETTINGS",
                new String[]{"_id", "useLocalTimeZoneICG", "useDownwindDrag", "useLastFlightInitValues",
                        "useSatelliteMap", "useFastDrawRoute", "sortFlightMethod", "unitDistance", "unitAltitude",
                        "unitVerticalSpeed", "unitWindSpeed", "unitTemperature", "mapViewType", "useStandardFont",
                        "igcDefOverwrite", "cmFlightLog", "cmFlightDetails", "cmFlightStatistic", "cmFlightMap",
                        "cmFlightSetup", "igcLastFolderName", "puppyValue", "statsStartDuration",
                        "statsStartFlightCount", "flightAutoFetchAlt", "flightAutoFetchWx", "xcServerLeoUser",
                        "xcServerLeoPass", "gamificationEnabled"},
                "_id= 1",
                null,
                null,
                null,
                null,
                null);

        if (mCursor.getCount() > 0 ) {
            ContentValues values = settings.toContentValues();

            // The update targets settings.rowId, not 1 directly, so the caller's SettingsRow must
            // carry the row id it was read with.
            database.update("SETTINGS", values, "_id=" + settings.rowId, null);
        } else {
            // When no row exists, the given settings are inserted as row 1 rather than as
            // defaults.
            createDefaultSettings(settings);
        }

        mCursor.close();
    }

    private long nextWingLogId() {
           // Reads max(_id) from WINGLOG and returns it plus one. On an empty table max(_id) is
           // NULL and reads as 0, so the first entry gets id 1.
           long nextId = -1;
           Cursor mCursor = database.rawQuery("SELECT max(_id) FROM WINGLOG", null);

           if (mCursor.getCount() > 0) {
               mCursor.moveToFirst();
               nextId = mCursor.getLong(0);
            }
           mCursor.close();

           return nextId + 1;
       }

    /**
     * The same max + 1 rule, applied to RESERVELOG.
     */
    private long nextReserveLogId() {
           long nextId = -1;
           Cursor mCursor = database.rawQuery("SELECT max(_id) FROM RESERVELOG", null);

           if (mCursor.getCount() > 0) {
               mCursor.moveToFirst();
               nextId = mCursor.getLong(0);
            }
           mCursor.close();

           return nextId + 1;
       }

    /**
     * The same max + 1 rule for RESERVES. When the highest reserve is deleted, its id is given to
     * the next new reserve.
     */
    private long nextReserveId(){
        long nextId = -1;
        Cursor mCursor = database.rawQuery("SELECT max(_id) FROM RESERVES", null);

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            nextId = mCursor.getLong(0);
        }
        mCursor.close();

        return nextId + 1;
    }
    /**
     * Used once per batch by addTrackPoints and once per point by addTrackPoint.
     */
    private long nextTrackPointId() {
        long nextId = -1;
        Cursor mCursor = database.rawQuery("SELECT max(_id) FROM FLIGHTTRACKPOINTS", null);

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            nextId = mCursor.getLong(0);
        }
        mCursor.close();

        return nextId + 1;
    }

    /**
     * Flight ids follow the same rule as the other tables. With flights 1, 2 and 5 the next id is
     * 6.
     */
    private long nextFlightId() {
        long nextId = -1;
        Cursor mCursor = database.rawQuery("SELECT max(_id) FROM FLIGHTS", null);

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            nextId = mCursor.getLong(0);
        }
        mCursor.close();

        return nextId + 1;
    }

    // Inserts the settings row with _id 1, using defaults if none are given
    private SettingsRow createDefaultSettings(SettingsRow settings) {
        // A null argument gets a new SettingsRow with its default values.
        if (settings == null) {
            settings = new SettingsRow();
        }
        // rowId is forced to 1, even on a settings object passed in by the caller, because
        // getSettings and updateSettings look only at _id 1.
        settings.rowId = 1L;
        ContentValues values = settings.toContentValues();

        // Inserted without checking for an existing row. Callers reach this only after finding
        // that row 1 is missing.
        database.insert("SETTINGS", null, values);

        return settings;
    }

}
