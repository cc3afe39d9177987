/*
 * Stores a flight journal in one SQLite database: flights, their track points, wing events,
 * reserves, reserve log entries and a single settings row. The class extends SQLiteOpenHelper, so
 * opening the file runs onCreate for a new database or onUpgrade to replay schema steps from the
 * stored version up to DB_VERSION. Every query method works through the shared db handle, which is
 * set only when getWritableDatabase runs (through construct or openIfClosed), so one of those must
 * come first. New row ids are computed in code as the table's max(_id) plus one rather than left
 * to SQLite. Flight navigation reads the saved sort method from the settings row.
 */
package com.cyriria.parajournal;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

/**
 * One helper per database file, normally obtained from construct. Methods that return a Cursor
 * leave it open, so the caller owns it and must close it. Methods that return a value, object or
 * array close their cursor before returning.
 */
public class FlightLogDatabase extends SQLiteOpenHelper
{
    // Database
    private Context context;
    /**
     * Handle used by every query method. It is null until getWritableDatabase runs, and close does
     * not reset it, which is why openIfClosed checks both null and isOpen.
     */
    protected SQLiteDatabase db;
    private static final String LOGTAG		= "FLIGHTLOGDATABASE";
    private static final String DB_NAME	    = "FLIGHTLOG";
    /**
     * Passed to SQLiteOpenHelper. When the stored version is lower, onUpgrade runs one step for
     * each version from the stored one up to this value minus one. A schema change therefore needs
     * a new case numbered with the old version, the same change in onCreate for new installs, and
     * this constant raised by one. At 53 the last step replayed is case 52.
     */
    private static final int DB_VERSION	    = 53;
    // Query sort order
    private static final String[] SORTFLIGHTMETHODFIELDS_NODIR = {"startDateTime", "startDateTime", "startLocation", "distance", "duration", "_id"};

    /**
     * Only records the context. The file is not opened here, so db stays null until
     * getWritableDatabase is called.
     */
    protected FlightLogDatabase(Context _context)
    {
        super(_context, DB_NAME, null, DB_VERSION);
        this.context = _context;
    }

    /**
     * Creates the helper and opens the database at once, so any onCreate or onUpgrade work happens
     * here rather than on the first query.
     */
    public static FlightLogDatabase construct(Context _context)
    {
        FlightLogDatabase ret = new FlightLogDatabase(_context);
        try
        {
            // Goes through the override below, which stores the handle in db as a side effect; the
            // returned value itself is not needed.
            ret.getWritableDatabase();
        } catch(SQLiteException e)
        {
            // An open failure is only logged. The helper is still returned, and db stays null
            // until a later getWritableDatabase call succeeds.
            Debug.e(LOGTAG, e.getMessage(), _context);
        }
        return ret;
    }

    public void openIfClosed()
    {
        // Covers both a handle that was never set and one closed by close(). Calling the
        // overridden getWritableDatabase refreshes db as a side effect.
        if (db == null || !db.isOpen())
        {
            getWritableDatabase();
        }
    }

    @Override
    public void close()
    {
        try
        {
            // SQLiteOpenHelper.close closes the open database. An IllegalStateException it throws
            // is logged instead of propagated. The db field keeps pointing at the closed handle,
            // and openIfClosed detects that through isOpen.
            super.close();
        } catch (IllegalStateException e)
        {
            Debug.e(LOGTAG, e.getMessage(), this.context);
        }
    }

    /**
     * Single place where the shared handle is assigned; getWritableDatabase calls it on every
     * open.
     */
    protected void setDB(SQLiteDatabase _db)
    {
        this.db = _db;
    }
    @Override
    public SQLiteDatabase getWritableDatabase()
    {
        // Overridden so that every open, including the first one in construct, stores the returned
        // handle in db where all query methods read it.
        setDB(super.getWritableDatabase());
        return db;
    }

    //*****************************************************************************************************************************************
    // Upgrade/create database
    //***************************************************************************************************************************************** */
    /**
     * Creating tables for the first time
     */
    @Override
    public void onCreate(SQLiteDatabase _db)
    {
        // Builds the latest schema directly for a new file; onUpgrade does not run afterwards, so
        // a new install gets its tables only from these six statements. Each _id is declared
        // INTEGER PRIMARY KEY, which in SQLite makes it the rowid, but the insert methods still
        // supply their own ids. In FLIGHTS, startDateTime and duration are NOT NULL, so a row
        // whose values lack either is rejected. The is... columns hold flags as integers.
        _db.execSQL("create table " +
                "FLIGHTS(" +
                "_id INTEGER PRIMARY KEY, " +	// Flight data
                "flightNumber INTEGER, " +
                "startDateTime LONG NOT NULL, " +
                "startLocation TEXT, " +
                "wing TEXT, " +
                "startMethod INTEGER, " +
                "windDirection INTEGER, " +
                "windSpeed REAL, " +
                "cloudCover INTEGER, " +
                "temperature INTEGER, " +
                "duration LONG NOT NULL, " +
                "minAltitude INTEGER, " +
                "maxAltitude INTEGER, " +
                "startAltitude INTEGER, " +
                "endAltitude INTEGER, " +
                "maxVario REAL, " +
                "minVario REAL, " +
                "distance REAL, " +
                "notes TEXT," +
                "isTandem INTEGER, " +    // Boolean fields
                "isSoar INTEGER, " +
                "isHikeFly INTEGER, " +
                "isReserve INTEGER, " +
                "isOutLanding INTEGER, " +
                "isCompetition INTEGER, " +
                "isTopLanding INTEGER, " +
                "isFavourite INTEGER, " +
                "landingSite TEXT, " +
                "urlXCServerLeoServer TEXT, " +
                "urlXCServerXContest TEXT " +
                ");"
        );

        // Track points refer to their flight only through flightId. No foreign key or cascade is
        // declared, so deleteFlight removes them itself. lat, lon and timeStamp must be present.
        // pointType separates kinds of points of the same flight, which the type-filtered fetch
        // and delete use.
        _db.execSQL("create table " +
                "FLIGHTTRACKPOINTS(" +
                "_id INTEGER PRIMARY KEY, " +
                "flightId LONG NOT NULL, " +
                "timeStamp LONG NOT NULL, " +
                "lat INTEGER NOT NULL, " +
                "lon INTEGER NOT NULL, " +
                "altB INTEGER, " +
                "altG INTEGER, " +
                "pointType INTEGER, " +
                "cylRadius INTEGER " +
                ");"
        );

        // Holds the settings row with _id 1 that createSettings writes. fetchOrCreateSettings and
        // updateSettings both address that row by id.
        _db.execSQL("create table " +
                "SETTINGS(" +
                "_id INTEGER PRIMARY KEY, " +
                "useLocalTimeZoneICG INTEGER, " +
                "useDownwindDrag INTEGER, " +
                "useLastFlightInitValues INTEGER, " +
                "useSatelliteMap INTEGER, " +
                "useFastDrawRoute INTEGER, " +
                "sortFlightMethod INTEGER, " +
                "unitDistance INTEGER, " +
                "unitAltitude INTEGER, " +
                "unitVerticalSpeed INTEGER, " +
                "unitWindSpeed INTEGER, " +
                "unitTemperature INTEGER, " +
                "mapViewType INTEGER, " +
                "useStandardFont INTEGER, " +
                "igcDefOverwrite INTEGER, " +

                "cmFlightLog INTEGER, " +
                "cmFlightDetails INTEGER, " +
                "cmFlightStatistic INTEGER, " +
                "cmFlightMap INTEGER, " +
                "cmFlightSetup INTEGER, " +

                "igcLastFolderName TEXT, " +
                "puppyValue TEXT, " +
                "statsStartDuration INTEGER, " +
                "statsStartFlightCount INTEGER, " +
                "flightAutoFetchAlt INTEGER, " +
                "flightAutoFetchWx INTEGER, " +
                "xcServerLeoUser TEXT, " +
                "xcServerLeoPass TEXT, " +
                "gamificationEnabled INTEGER, " +
                "xcServerXContestUser TEXT, " +
                "xcServerXContestPass TEXT" +
                ");"
        );

        // Wing events are found by the wing name in fetchWingDetail, not through a key into
        // FLIGHTS. notes must be set.
        _db.execSQL("create table " +
                "WINGDETAILS(" +
                "_id INTEGER PRIMARY KEY, " +
                "name INTEGER, " +
                "notes LONG NOT NULL, " +
                "operator TEXT, " +
                "eventDate TEXT, " +
                "eventType INTEGER " +
                ");"
        );

        // Reserves are referred to from RESERVELOG through reserveId.
        _db.execSQL("create table " +
                "RESERVES(" +
                "_id INTEGER PRIMARY KEY, " +
                "name TEXT, " +
                "serial TEXT " +
                ");"
        );

        // Each log row names its reserve in reserveId, which must be set, as must notes.
        _db.execSQL("create table " +
                "RESERVELOG(" +
                "_id INTEGER PRIMARY KEY, " +
                "reserveId INTEGER NOT NULL, " +
                "notes LONG NOT NULL, " +
                "operator TEXT, " +
                "eventDate TEXT, " +
                "eventType INTEGER " +
                ");"
        );
    }

    /**
     * Update version of database
     *
     * New version must be higher than the old version
     */
    @Override
    public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _latestVersion)
    {
        // Walks one version at a time from the stored version to DB_VERSION minus one and runs the
        // matching case for each. Example: a file at version 50 opened with DB_VERSION 53 runs
        // cases 50, 51 and 52, in that order. Every case ends with break, so the order of the
        // cases in the switch does not matter, only their numbers.
        for (int currentVersion = _oldVersion; currentVersion < _latestVersion; currentVersion++)
        {
            switch(currentVersion)
            {
                // For older files this runs after case 43. After both steps, every point with a
                // timestamp has pointType 0, whatever step 43 left.
                case 44:	// Set pointType to 0 for all points
                {
                    _db.execSQL("UPDATE FLIGHTTRACKPOINTS SET pointType = 0 WHERE timestamp IS NOT NULL");
                    break;
                }
                // Touches only rows where pointType is still NULL, such as rows that existed
                // before step 40 added the column.
                case 43	:	// Set pointType to 0 where it is not set
                {
                    _db.execSQL("UPDATE FLIGHTTRACKPOINTS SET pointType = 0 WHERE pointType IS NULL");
                    break;
                }
                case 42	:	// Add filed: igcDefOverwrite
                {
                    // Adding a column leaves existing rows NULL in it. Later steps fill only
                    // pointType and useStandardFont this way.
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN igcDefOverwrite\tINTEGER");
                    break;
                }
                case 41	:	// Add filed: useStandardFont
                {
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN useStandardFont\tINTEGER");
                    break;
                }
                case 40	:	// Add filed: pointType, cylRadius
                {
                    // Both columns start NULL on existing points. Steps 43 and 44 then fill
                    // pointType; cylRadius is left NULL.
                    _db.execSQL("ALTER TABLE FLIGHTTRACKPOINTS ADD COLUMN pointType\tINTEGER");
                    _db.execSQL("ALTER TABLE FLIGHTTRACKPOINTS ADD COLUMN cylRadius\tINTEGER");
                    break;
                }
                case 39	:	// Add filed: mapViewType
                {
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN mapViewType \t\tINTEGER");
                    break;
                }
                case 38	:	// Add filed: unitDistance, unitAltitude, unitVario, unitWind, unitTemperature
                {
                    // Five unit columns, one per measured quantity. Existing settings rows get
                    // NULL in each.
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN unitDistance \t\tINTEGER");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN unitAltitude \t\tINTEGER");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN unitVerticalSpeed \tINTEGER");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN unitWindSpeed \t\tINTEGER");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN unitTemperature \tINTEGER");
                    break;
                }
                // Written out of numeric order in the switch, yet the loop still reaches it only
                // at version 46, after step 45.
                case 46	:	// Add custom menu setting
                {
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN cmFlightLog\t    INTEGER");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN cmFlightDetails\tINTEGER");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN cmFlightStatistic\tINTEGER");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN cmFlightMap\t    INTEGER");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN cmFlightSetup\t    INTEGER");
                    break;
                }
                case 45	:	// Add filed: isTopLanding
                {
                    // Existing flights get NULL in this flag until they are saved again.
                    _db.execSQL("ALTER TABLE FLIGHTS ADD COLUMN isTopLanding\tINTEGER");
                    break;
                }
                case 47	:	// Set Font
                {
                    // Has no WHERE clause, so every settings row gets 0. The column exists by now
                    // because step 41 ran earlier in the same loop for files that old.
                    _db.execSQL("UPDATE SETTINGS SET useStandardFont = 0");
                    break;
                }
                case 48	:	// Last Folder
                {
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN igcLastFolder TEXT");
                    break;
                }
                case 49	:	// Puppy
                {
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN puppyValue\tTEXT");
                    break;
                }
                case 50	:	// Last Folder Name
                {
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN igcLastFolderName TEXT");
                    break;
                }
                case 51	:	// Stattics Start Duration and Flight Count
                {
                    // This step also adds two FLIGHTS columns below. All new columns start NULL on
                    // existing rows.
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN statsStartDuration\tINTEGER");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN statsStartFlightCount\tINTEGER");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN flightAutoFetchAlt\tINTEGER");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN flightAutoFetchWx\tINTEGER");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN xcServerLeoUser\tTEXT");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN xcServerLeoPass\tTEXT");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN gamificationEnabled\tINTEGER");

                    _db.execSQL("ALTER TABLE FLIGHTS  ADD COLUMN isFavourite\tINTEGER");
                    _db.execSQL("ALTER TABLE FLIGHTS  ADD COLUMN landingSite\tTEXT");
                    break;
                }

                case 52	:	// Wing, Reserve, and xcServe details
                {
                    // Unlike step 51, which adds its FLIGHTS columns through the same ALTER
                    // pattern, this step also creates three tables.
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN xcServerXContestUser\tTEXT");
                    _db.execSQL("ALTER TABLE SETTINGS ADD COLUMN xcServerXContestPass\tTEXT");

                    _db.execSQL("ALTER TABLE FLIGHTS  ADD COLUMN urlXCServerLeoServer\tTEXT");
                    _db.execSQL("ALTER TABLE FLIGHTS  ADD COLUMN urlXCServerXContest\tTEXT");

                    // Same definitions as onCreate, so upgraded and new files end with matching
                    // tables. A plain create table needs the table to be absent, which holds for a
                    // file that was at version 52.
                    _db.execSQL("create table " +
                            "WINGDETAILS(" +
                            "_id INTEGER PRIMARY KEY, " +
                            "name INTEGER, " +
                            "notes LONG NOT NULL, " +
                            "operator TEXT, " +
                            "eventDate TEXT, " +
                            "eventType INTEGER " +
                            ");"
                    );

                    _db.execSQL("create table " +
                            "RESERVES(" +
                            "_id INTEGER PRIMARY KEY, " +
                            "name TEXT, " +
                            "serial TEXT " +
                            ");"
                    );

                    _db.execSQL("create table " +
                            "RESERVELOG(" +
                            "_id INTEGER PRIMARY KEY, " +
                            "reserveId INTEGER NOT NULL, " +
                            "notes LONG NOT NULL, " +
                            "operator TEXT, " +
                            "eventDate TEXT, " +
                            "eventType INTEGER " +
                            ");"
                    );
                    break;
                }
                // Versions without a case pass through unchanged. Example: a file at version 30
                // gets nothing for 30 to 37 and then runs 38 onward.
                default:
                    break;
            }
        }
    }

    //###################################################################################################################################################
    // Flight
    //#######################################################################################################################################################

    public long insertFlight(Flight _flight)
    {
        // A null argument inserts a default Flight, whose field values become the row.
        if (_flight == null)
        {
            _flight = new Flight();
        }
        // The id is chosen here as max(_id) plus one and written into the object before its values
        // are built, so the caller's Flight and the return value both carry it.
        _flight.id = getNewId();
        ContentValues initialValues = _flight.createContentValues();
        db.insert("FLIGHTS", null, initialValues);
        return _flight.id;
    }

    /**
     * Overwrites the row whose _id equals the flight's id. A null flight, or an id with no
     * matching row, changes nothing.
     */
    public void updateFlight(Flight _flight)
    {
        if (_flight != null)
        {
            ContentValues updatedValues = _flight.createContentValues();
            db.update("FLIGHTS", updatedValues, "_id=" + _flight.id, null);
        }
    }

    public void deleteFlight(long _flightId)
    {
        db.delete("FLIGHTS", "_id=" + _flightId, null);
        // The track points go next, matched by flightId, because no cascade links the two tables.
        deleteFlightTrackPoints(_flightId);
    }

    /**
     * All columns of every flight, in no specified order. The result is null instead of a cursor
     * if the query raises SQLException, so callers check for null before use.
     */
    public Cursor fetchAllFlights()
    {
        Cursor c = null;
        try
        {
            c = db.query(
                    "FLIGHTS",
                    new String[] {	"_id", "flightNumber", "startDateTime", "startLocation",  								// Flight data
                            "wing", "startMethod", "windDirection", "windSpeed", "cloudCover",
                            "temperature", "duration", "minAltitude", "maxAltitude", "startAltitude",
                            "endAltitude", "maxVario", "minVario", "distance", "notes",
                            "isTandem", "isSoar", "isHikeFly", "isReserve", "isOutLanding",
                            "isCompetition", "isTopLanding", "isFavourite", "landingSite",
                            "urlXCServerLeoServer", "urlXCServerXContest"
                    },
                    null,
                    null, null, null, null
            );
        } catch (SQLException e) { }
        return c;
    }

    /**
     * Fewer columns for the log list, ordered by the ORDER BY text at index _sortFlightMethod of
     * Setup.SORTFLIGHTMETHODFIELDS. An out-of-range index throws, because only SQLException is
     * caught.
     */
    public Cursor fetchAllFlightsFlightLog(int _sortFlightMethod)
    {
        Cursor c = null;
        try
        {
            c = db.query(
                    "FLIGHTS",
                    new String[] {	"_id", "startDateTime", "startLocation", "wing",
                            "startMethod", "windDirection", "windSpeed", "cloudCover",
                            "duration", "maxAltitude", "maxVario", "minVario",
                            "distance", "notes", "isFavourite"
                    },
                    null,
                    null, null, null, Setup.SORTFLIGHTMETHODFIELDS[ _sortFlightMethod]
            );
        } catch (SQLException e) { }
        return c;
    }

    public Loader<Cursor> fetchAllFlightsFlightLogLoader(final int _sortFlightMethod)
    {
        // A CursorLoader normally queries a ContentResolver by URI. Here the URI is null and
        // loadInBackground is overridden, so the projection and sort given to the constructor do
        // not shape the result.
        return new CursorLoader(context, null,
                new String[]  {	"_id", "startDateTime", "startLocation", "wing",
                        "startMethod", "windDirection", "windSpeed", "cloudCover",
                        "duration", "maxAltitude", "maxVario", "minVario",
                        "distance", "notes", "isFavourite"
                },
                null, null, Setup.SORTFLIGHTMETHODFIELDS[ _sortFlightMethod]
        ) {
            // Runs on the loader's background thread, so the query itself stays off the UI thread.
            @Override
            public Cursor loadInBackground() { return fetchAllFlightsFlightLog(_sortFlightMethod); }
        };
    }

    public Cursor fetchAllFlightsForUpdate_43()
    {
        // Ids of flights whose distance is exactly 0. SQLite column names ignore case, so Distance
        // matches distance.
        Cursor c = db.rawQuery("SELECT _id FROM FLIGHTS WHERE Distance = 0", null);
        return c;
    }

    /**
     * Looks up one flight by primary key. When no row matches, a fresh Flight with id -1 is
     * returned instead of null, so callers test for id -1 to detect a missing flight.
     */
    public Flight fetchFlight(long _id)
    {
        Flight flight = new Flight();
        Cursor c =
                db.query(
                        "FLIGHTS",
                        new String[] {	"_id", "flightNumber", "startDateTime", "startLocation", "wing",  										// Flight data
                                "startMethod", "windDirection", "windSpeed", "cloudCover",
                                "temperature", "duration", "minAltitude", "maxAltitude", "startAltitude",
                                "endAltitude", "maxVario", "minVario", "distance", "notes",
                                "isTandem", "isSoar", "isHikeFly", "isReserve", "isOutLanding",
                                "isCompetition", "isTopLanding", "isFavourite", "landingSite",
                                "urlXCServerLeoServer", "urlXCServerXContest"
                        },
                        "_id=" + Long.toString(_id),
                        null, null, null, null, null
                );
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            flight = Flight.createFromCursor(c);
        }
        else
        {
            flight.id = -1;
        }
        c.close();
        return flight;
    }

    public Flight fetchLastFlight()
    {
        long lastId = -1;

        // The highest _id is the most recently inserted flight, because new flights always get
        // max(_id) plus one. A flight entered later with an older start time still comes out as
        // the last one.
        Cursor c = db.rawQuery("SELECT max(_id) FROM FLIGHTS", null);
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            lastId = c.getLong(0);  // Last Id
        }
        c.close();
        return fetchFlight(lastId);
    }

    private long getNewId()
    {
        long lastId = -1;

        Cursor c = db.rawQuery("SELECT max(_id) FROM FLIGHTS", null);
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            lastId = c.getLong(0);
        }
        c.close();
        // Worked example: with ids 1, 2 and 7 stored, the new id is 8. Gaps below the maximum are
        // never refilled, and after deleting 7 the next id would be 3.
        return lastId + 1L;		// New flight record number (last number in database + 1)
    }

    /**
     * Finds the neighbouring flight by the saved sort column instead of by id. Sort methods 0 and
     * 2 return the flight with the smallest value strictly greater than the current one's; the
     * others return the largest value strictly smaller. Example: sort method 3 compares distance,
     * so from a flight with distance 40 it returns the flight with the highest distance below 40.
     * Flights with a value equal to the current one are skipped. Returns -1 when nothing qualifies
     * or _id is unknown, since the subquery then yields NULL.
     */
    public long getNextId(long _id)
    {
        // The sort method is read fresh from the settings row on each call, which also creates
        // that row if it is missing.
        Setup setup = fetchOrCreateSettings();
        long nextId = -1L;
        Cursor cursor;
        switch (setup.sortFlightMethod) {
            case 0:
            case 2:
                // Only the id is bound as a parameter; the column name is joined into the SQL text
                // from the constant array.
                cursor = db.rawQuery("SELECT _id FROM FLIGHTS WHERE " + FlightLogDatabase.SORTFLIGHTMETHODFIELDS_NODIR[setup.sortFlightMethod] + " > (SELECT " + FlightLogDatabase.SORTFLIGHTMETHODFIELDS_NODIR[setup.sortFlightMethod] + " FROM FLIGHTS WHERE _id = ?) ORDER BY " + FlightLogDatabase.SORTFLIGHTMETHODFIELDS_NODIR[setup.sortFlightMethod] + " ASC LIMIT 1", new String[] {Long.toString(_id)});
                break;
            default:
                cursor = db.rawQuery("SELECT _id FROM FLIGHTS WHERE " + FlightLogDatabase.SORTFLIGHTMETHODFIELDS_NODIR[setup.sortFlightMethod] + " < (SELECT " + FlightLogDatabase.SORTFLIGHTMETHODFIELDS_NODIR[setup.sortFlightMethod] + " FROM FLIGHTS WHERE _id = ?) ORDER BY " + FlightLogDatabase.SORTFLIGHTMETHODFIELDS_NODIR[setup.sortFlightMethod] + " DESC LIMIT 1", new String[] {Long.toString(_id)});
                break;
        }
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            nextId = cursor.getLong(0);
        }
        cursor.close();
        return nextId;
    }

    /**
     * Mirror of getNextId with the comparisons swapped.
     */
    public long getPrevId(long _id)
    {
        Setup setup = fetchOrCreateSettings();

        long prevId;
        Cursor cursor;
        switch (setup.sortFlightMethod) {
            case 0:
            case 2:
                cursor = db.rawQuery("SELECT _id FROM FLIGHTS WHERE " + FlightLogDatabase.SORTFLIGHTMETHODFIELDS_NODIR[setup.sortFlightMethod] + " < (SELECT " + FlightLogDatabase.SORTFLIGHTMETHODFIELDS_NODIR[setup.sortFlightMethod] + " FROM FLIGHTS WHERE _id = ?) ORDER BY " + FlightLogDatabase.SORTFLIGHTMETHODFIELDS_NODIR[setup.sortFlightMethod] + " DESC LIMIT 1", new String[] {Long.toString(_id)});
                break;
            default:
                cursor = db.rawQuery("SELECT _id FROM FLIGHTS WHERE " + FlightLogDatabase.SORTFLIGHTMETHODFIELDS_NODIR[setup.sortFlightMethod] + " > (SELECT " + FlightLogDatabase.SORTFLIGHTMETHODFIELDS_NODIR[setup.sortFlightMethod] + " FROM FLIGHTS WHERE _id = ?) ORDER BY " + FlightLogDatabase.SORTFLIGHTMETHODFIELDS_NODIR[setup.sortFlightMethod] + " ASC LIMIT 1", new String[] {Long.toString(_id)});
                break;
        }
        // Unlike getNextId, a missing neighbour does not give -1 here; the else branch moves to
        // the flight with the highest _id instead.
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            prevId = cursor.getLong(0);
        }
        else
        {
            // -1 comes back only when fetchFlight finds no row for that highest id.
            prevId = fetchLastFlight().id;
        }
        cursor.close();
        return prevId;
    }


    //#######################################################################################################################################################
    // Wing Details
    //#######################################################################################################################################################
    private long getNewWingDetailId()
    {
        // Same max(_id) plus one scheme as getNewId. Each table keeps its own sequence, so ids in
        // WINGDETAILS, RESERVES, RESERVELOG and FLIGHTTRACKPOINTS are counted separately.
        long newId = -1;

        Cursor c = db.rawQuery("SELECT max(_id) FROM WINGDETAILS", null);
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            newId = c.getLong(0);
        }
        c.close();
        return newId + 1L;
    }

    public long insertWingDetail(WingDetail _wingDetail)
    {
        // The id is written into the passed object before its values are built. The argument must
        // not be null.
        _wingDetail.id = getNewWingDetailId();
        ContentValues initialValues = _wingDetail.createContentValues();
        db.insert("WINGDETAILS", null, initialValues);
        return _wingDetail.id;
    }

    public void deleteWingDetail(long _wingDetailtId)
    {
        // Deletes by primary key; an unknown id deletes nothing.
        db.delete("WINGDETAILS", "_id=" + _wingDetailtId, null);
    }

    //#######################################################################################################################################################
    // Reserves
    //#######################################################################################################################################################
    private long getNewReserveId()
    {
        long newId = -1;

        // Aggregate over RESERVES only, so reserve ids are independent of every other table.
        Cursor c = db.rawQuery("SELECT max(_id) FROM RESERVES", null);
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            newId = c.getLong(0);
        }
        c.close();
        return newId + 1L;
    }

    public long insertReserve(Reserve _reserve)
    {
        // The new id is written back into the reserve and returned, as with flights.
        _reserve.id = getNewReserveId();
        ContentValues initialValues = _reserve.createContentValues();
        db.insert("RESERVES", null, initialValues);
        return _reserve.id;
    }

    public void deleteReserve(long _reserveId)
    {
        // Only the reserve row is removed. RESERVELOG rows that name this reserve are not touched
        // here.
        db.delete("RESERVES", "_id=" + _reserveId, null);
    }

    /**
     * Returns _id along with the data, the column name CursorAdapter needs. The result is null on
     * SQLException.
     */
    public Cursor fetchAllReserves()
    {
        Cursor c = null;
        try
        {
            c = db.query(
                    "RESERVES",
                    new String[] { "_id", "name", "serial"},
                    null,
                    null, null, null, null
            );
        } catch (SQLException e) { }
        return c;
    }

    public Loader<Cursor> fetchAllReservesLoader()
    {
        // Overridden loadInBackground calls fetchAllReserves. The constructor's projection is not
        // used for the query.
        return new CursorLoader(context, null,
                new String[] { "_id", "name", "serial"},
                null,
                null,
                null
        ) {
            @Override
            public Cursor loadInBackground() { return fetchAllReserves(); }
        };
    }

    //#######################################################################################################################################################
    // Reserve Log
    //#######################################################################################################################################################
    private long getNewReserveLogId()
    {
        long newId = -1;

        // Same scheme for log entries: the highest log _id plus one.
        Cursor c = db.rawQuery("SELECT max(_id) FROM RESERVELOG", null);
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            newId = c.getLong(0);
        }
        c.close();
        return newId + 1L;
    }

    public long insertReserveLog(ReserveLog _reserveLog)
    {
        // The id goes into the entry before its values are built; the argument must not be null.
        _reserveLog.id = getNewReserveLogId();
        ContentValues initialValues = _reserveLog.createContentValues();
        db.insert("RESERVELOG", null, initialValues);
        return _reserveLog.id;
    }

    public void deleteReserveLog(long _reserveLogId)
    {
        // Removes one log entry by its own id, not by reserveId.
        db.delete("RESERVELOG", "_id=" + _reserveLogId, null);
    }

    //#######################################################################################################################################################
    // String arrays
    //#######################################################################################################################################################

    public String[] getStartLocationStrings()
    {
        // DISTINCT with ORDER BY gives each non-null start location once, sorted by SQLite's
        // default BINARY collation. Uppercase letters sort first, so 'Ridge' comes before 'alpha'.
        Cursor c = db.rawQuery("SELECT DISTINCT StartLocation FROM FLIGHTS WHERE StartLocation IS NOT NULL ORDER BY StartLocation", null);
        // The array is sized from the row count before reading. An empty result gives a
        // zero-length array, not null; moveToFirst then returns false and the loop is skipped.
        String[] retVal = new String[c.getCount()];

        if (c.moveToFirst())
        {
            for (int i = 0; i<c.getCount(); i++)
            {
                retVal[i] = c.getString(0);
                c.moveToNext();
            }
        }
        c.close();
        return retVal;
    }

    public String[] getLandingSiteStrings()
    {
        // Same pattern as the start locations, over the landingSite values of all flights.
        Cursor c = db.rawQuery("SELECT DISTINCT LandingSite FROM FLIGHTS WHERE LandingSite IS NOT NULL ORDER BY LandingSite", null);
        String[] retVal = new String[c.getCount()];

        if (c.moveToFirst())
        {
            for (int i = 0; i<c.getCount(); i++)
            {
                retVal[i] = c.getString(0);
                c.moveToNext();
            }
        }
        c.close();
        return retVal;
    }


    public String[] getWingStrings()
    {
        // Wing names come from the flights themselves, not from WINGDETAILS.
        Cursor c = db.rawQuery("SELECT DISTINCT Wing FROM FLIGHTS WHERE Wing IS NOT NULL ORDER BY Wing", null);
        String[] retVal = new String[c.getCount()];

        if (c.moveToFirst())
        {
            for (int i = 0; i<c.getCount(); i++)
            {
                retVal[i] = c.getString(0);
                c.moveToNext();
            }
        }
        c.close();
        return retVal;
    }

    public String[] getWingActivityOperatorStrings()
    {
        // Operators named in wing events, each listed once, in sorted order.
        Cursor c = db.rawQuery("SELECT DISTINCT Operator FROM WINGDETAILS WHERE Operator IS NOT NULL ORDER BY Operator", null);
        String[] retVal = new String[c.getCount()];

        if (c.moveToFirst())
        {
            for (int i = 0; i<c.getCount(); i++)
            {
                retVal[i] = c.getString(0);
                c.moveToNext();
            }
        }
        c.close();
        return retVal;
    }

    public String[] getReserveOperatorStrings()
    {
        // Operators named in reserve log entries, gathered the same way.
        Cursor c = db.rawQuery("SELECT DISTINCT Operator FROM RESERVELOG WHERE Operator IS NOT NULL ORDER BY Operator", null);
        String[] retVal = new String[c.getCount()];

        if (c.moveToFirst())
        {
            for (int i = 0; i<c.getCount(); i++)
            {
                retVal[i] = c.getString(0);
                c.moveToNext();
            }
        }
        c.close();
        return retVal;
    }



    public int getMaxDistanceFromStartLocation(String _startLocation)
    {
        // The location is bound as a parameter, so quotes in a site name need no escaping.
        Cursor c = db.rawQuery("SELECT max(distance) FROM FLIGHTS WHERE startLocation = ?", new String[] {_startLocation});
        int maxDistance = 0;
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            // max(distance) is a REAL but is read with getInt, so the fraction is dropped: a best
            // distance of 37.8 returns 37.
            maxDistance = c.getInt(0);
        }
        c.close();
        return maxDistance;
    }

    public int getStartAltitudeFromStartLocation(String _startLocation)
    {
        // Uses the start altitude of the matching flight with the highest _id, the one inserted
        // last. Returns 0 when no flight has that start location.
        Cursor c = db.rawQuery("SELECT startAltitude FROM FLIGHTS WHERE startLocation = ? ORDER BY _id DESC LIMIT 1", new String[] {_startLocation});
        int startAltitude = 0;
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            startAltitude = c.getInt(0);
        }
        c.close();
        return startAltitude;
    }

    public int getStartAltitudeFromLandingSite(String _landingSite)
    {
        // Reads endAltitude, not startAltitude, from the highest-_id flight that landed at the
        // given site. Returns 0 when no flight did.
        Cursor c = db.rawQuery("SELECT endAltitude FROM FLIGHTS WHERE landingSite = ? ORDER BY _id DESC LIMIT 1", new String[] {_landingSite});
        int endAltitude = 0;
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            endAltitude = c.getInt(0);
        }
        c.close();
        return endAltitude;
    }


    //#######################################################################################################################################################
    // Wing flight times
    //#######################################################################################################################################################
    public Cursor fetchWingFlightTimes()
    {
        // Groups all flights by wing and sums their durations. The wing text is aliased to _id so
        // adapters that need an _id column can bind the result. Flights with a NULL wing form a
        // single group of their own.
        Cursor c = db.rawQuery("SELECT Wing AS '_id', sum(Duration) AS 'duration' FROM FLIGHTS GROUP BY Wing", null);
        String[] retVal = new String[c.getCount()];

        if (c.moveToFirst())
        {
            for (int i = 0; i < c.getCount(); i++)
            {
                retVal[i] = c.getString(0);
                retVal[i] = c.getString(1);
                c.moveToNext();
            }
        }
        // The cursor is returned open for the caller to close.
        return c;
    }

    public Loader<Cursor> fetchWingFlightTimesLoader()
    {
        // Overridden loadInBackground calls fetchWingFlightTimes; the constructor's arguments only
        // satisfy CursorLoader.
        return new CursorLoader(context, null,
                new String[] { "_id",
                        "duration"
                },
                null,
                null,
                null
        ) {
            @Override
            public Cursor loadInBackground() { return fetchWingFlightTimes(); }
        };
    }

    //#######################################################################################################################################################
    // Flight Track Points
    //#######################################################################################################################################################
    public long insertFlightTrackPoint(FlightTrackPoint _flightTrackPoint)
    {
        // Inserts one point and writes the new id back into it. For many points,
        // insertFlightTrackPoints avoids one max(_id) query per point.
        _flightTrackPoint.id = getNewFlightTrackId();
        ContentValues initialValues = _flightTrackPoint.createContentValues();
        db.insert("FLIGHTTRACKPOINTS", null, initialValues);
        return _flightTrackPoint.id;
    }

    public void insertFlightTrackPoints(List<FlightTrackPoint> _flightTrackPointList)
    {
        // max(_id) plus one is read once, and the loop then counts up on its own. Example: with a
        // highest id of 999 and three points, they are stored as 1000, 1001 and 1002. The id
        // fields of the listed objects are not changed.
        long newFlightTrackId = getNewFlightTrackId();
        // Use a SQLiteStatement to perform a bulk-insert
        db.beginTransaction();
        try
        {
            // The statement is compiled once and rebound per row. All nine parameters are bound on
            // every pass, so no value carries over from the previous point.
            String SQL_INSERT = "INSERT INTO FLIGHTTRACKPOINTS(_id,flightId,timeStamp,lat,lon,altB,altG,pointType,cylRadius) values ";
            SQL_INSERT += "(?,?,?,?,?,?,?,?,?)";
            SQLiteStatement insert = db.compileStatement(SQL_INSERT);
            for (FlightTrackPoint flightTrackPoint: _flightTrackPointList)
            {
                insert.bindLong(1, newFlightTrackId);
                insert.bindLong(2, flightTrackPoint.flightId);
                insert.bindLong(3, flightTrackPoint.timeStamp);
                insert.bindLong(4, flightTrackPoint.lat);
                insert.bindLong(5, flightTrackPoint.lon);
                insert.bindLong(6, flightTrackPoint.altB);
                insert.bindLong(7, flightTrackPoint.altG);
                insert.bindLong(8, flightTrackPoint.type);
                insert.bindLong(9, flightTrackPoint.cylRadius);
                insert.execute();
                // Advances the local counter only after a row has been executed, so each point
                // gets the next free id.
                ++newFlightTrackId;
            }
            insert.close();
            // Reached only when every execute succeeded. endTransaction in the finally block then
            // commits; otherwise it rolls back, so a failing point leaves none of the list stored.
            // An empty list commits an empty transaction.
            db.setTransactionSuccessful();
        } finally
        {
            db.endTransaction();
        }
    }

    public void updateFlightTrackPoint(FlightTrackPoint _flightTrackPoint)
    {
        // Writes every column from the point into the row with the same _id.
        ContentValues updatedValues = _flightTrackPoint.createContentValues();
        db.update(  "FLIGHTTRACKPOINTS",
                updatedValues,
                "_id=" + _flightTrackPoint.id,
                null
        );
    }

    public void deleteFlightTrackPoint(long _flightTrackPointId)
    {
        // Removes one point by its own id.
        db.delete("FLIGHTTRACKPOINTS", "_id=" + _flightTrackPointId, null);
    }

    public void deleteFlightTrackPoints(long _flightId)
    {
        // Removes every point of the flight, whatever its pointType.
        db.delete("FLIGHTTRACKPOINTS", "flightId=" + _flightId, null);
    }

    public void deleteFlightTrackPoints(long _flightId, int _type)
    {
        // Removes only points of one pointType, leaving the flight's other kinds of points in
        // place.
        db.delete("FLIGHTTRACKPOINTS", "flightId=" + _flightId + " AND pointType=" + Integer.toString(_type), null);
    }

    /**
     * Points of one flight and one pointType, all nine columns. The result is null when the query
     * raises SQLException.
     */
    public Cursor fetchAllFlightTrackPoints(long _flightId, int _type)
    {
        Cursor c = null;
        try
        {
            c = db.query("FLIGHTTRACKPOINTS",
                    new String[] {	"_id",
                            "flightId",
                            "timeStamp",
                            "lat",
                            "lon",
                            "altB",
                            "altG",
                            "pointType",
                            "cylRadius"
                    },
                    "flightId=" + Long.toString(_flightId) + " AND pointType=" + Integer.toString(_type),
                    null, null, null, null
            );
        }
        catch (SQLException e) { }
        return c;
    }

    /**
     * Works like fetchFlight: an unknown id gives a new FlightTrackPoint with id -1 rather than
     * null.
     */
    public FlightTrackPoint fetchFlightTrackPoint(long _id)
    {
        FlightTrackPoint flightTrackPoint = new FlightTrackPoint();
        Cursor c =
                db.query("FLIGHTTRACKPOINTS",
                        new String[] {	"_id",
                                "flightId",
                                "timeStamp",
                                "lat",
                                "lon",
                                "altB",
                                "altG",
                                "pointType",
                                "cylRadius"
                        },
                        "_id=" + Long.toString(_id),
                        null, null, null, null, null
                );
        if (c.getCount() > 0) {
            c.moveToFirst();
            flightTrackPoint = FlightTrackPoint.createFromCursor(c);
        } else {
            flightTrackPoint.id = -1;
        }
        c.close();
        return flightTrackPoint;
    }

    private long getNewFlightTrackId()
    {
        long newId = -1;

        Cursor c = db.rawQuery("SELECT max(_id) FROM FLIGHTTRACKPOINTS", null);
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            newId = c.getLong(0);
        }
        c.close();
        return newId + 1L;
    }

    public long getNextFlightTrackId(long _id)
    {
        long nextId = -1L;
        // Steps by _id across the whole table, not within one flight, so the next id may belong to
        // another flight. Returns -1 past the last point.
        Cursor cursor = db.rawQuery("SELECT _id FROM FLIGHTTRACKPOINTS WHERE _id > ? ORDER BY _id ASC LIMIT 1", new String[] {Long.toString(_id)});
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            nextId = cursor.getLong(0);
        }
        cursor.close();
        return nextId;
    }

    public long getPrevFlightTrackId(long _id)
    {
        long prevId;

        // Returns -1 when no smaller id exists.
        Cursor cursor = db.rawQuery("SELECT _id FROM FLIGHTTRACKPOINTS WHERE _id < ? ORDER BY _id DESC LIMIT 1", new String[] {Long.toString(_id)});
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            prevId = cursor.getLong(0);
        }
        else
        {
            prevId = -1L;
        }
        cursor.close();
        return prevId;
    }

    public boolean flightHasTrack(long _flightId)
    {
        boolean trackExists;
        // LIMIT 1 stops at the first matching point, since only existence matters. FLIGHTID
        // matches flightId because SQLite identifiers ignore case.
        Cursor c = db.rawQuery("SELECT _id FROM FLIGHTTRACKPOINTS WHERE FLIGHTID = ? LIMIT 1", new String[] {Long.toString(_flightId)});
        if (c.getCount() > 0)
        {
            trackExists = true;
        }
        else
        {
            trackExists = false;
        }
        c.close();
        return trackExists;
    }

    //#######################################################################################################################################################
    // Wing detail events
    //#######################################################################################################################################################
    public Cursor fetchWingDetail(String _wing)
    {
        Cursor c = null;
        try
        {
            // Events whose name equals the given wing, bound as a parameter. String.valueOf turns
            // a null wing into the text null rather than binding SQL NULL. The result is null on
            // SQLException.
            c = db.query(
                    "WINGDETAILS",
                    new String[] { "_id", "eventDate", "operator",
                            "notes",     "name",      "eventType"
                    },
                    "name = ?",
                    new String[] { String.valueOf(_wing) }, null, null, null
            );
        } catch (SQLException e) { }
        return c;
    }

    public Loader<Cursor> fetchWingDetailLoader(final String _wing)
    {
        // Overridden loadInBackground calls fetchWingDetail with the captured wing. The null
        // selection given here is not what filters the rows.
        return new CursorLoader(context, null,
                new String[] { "_id", "eventDate", "operator",
                        "notes",     "name",      "eventType"
                },
                null,
                null,
                null
        ) {
            @Override
            public Cursor loadInBackground() { return fetchWingDetail(_wing); }
        };
    }


    //#######################################################################################################################################################
    // Statistics
    //#######################################################################################################################################################
    public Statistic fetchStatistics()
    {
        // Passes 0 and 0, which fetchStatisticsPeriod treats as the whole log.
        return fetchStatisticsPeriod(0, 0);
    }

    /**
     * A start and end date of 0 fetches the statistics over all flights
     */
    public Statistic fetchStatisticsPeriod(long _startDate, long _endDate)
    {
        Statistic retValue = new Statistic();

        Cursor c;
        // Only the pair 0 and 0 selects the query over all flights. Any other pair, even with one
        // bound at 0, goes through Statistic.FETCH_STATISTICS_PERIOD.
        if (_startDate == 0 && _endDate == 0)
        {
            // One aggregate row over every flight. The subqueries are whole-table counts, so the
            // XC buckets overlap: a flight with distance 120 and startMethod other than 2 counts
            // in xc100, xc50 and xc20 but not xc200. startMethod 0, 1 and 2 split time into the
            // foot, tow and PPG totals, and the no-soar, tandem and XC figures leave out method 2.
            // maxStartLanding is the largest per-flight drop from startAltitude to endAltitude.
            // totalPeriod is the gap between the earliest and latest startDateTime.
            c = db.rawQuery("SELECT sum(duration) \t\t                                                                    AS 'flightTime', " +
                    "count(duration)    AS 'flightTimeCnt', " +
                    "(SELECT sum(duration) \t\tFROM Flights WHERE isSoar = 0 AND startMethod != 2) \t\tAS 'flightTimeNoSoar', " +
                    "(SELECT count(_id) \t\tFROM Flights WHERE isSoar = 0 AND startMethod != 2) \t\tAS 'flightTimeNoSoarCnt', " +

                    "(SELECT sum(duration) \t\tFROM Flights WHERE startMethod = 0)                         AS 'flightTimeFoot', " +
                    "(SELECT count(_id) \t\tFROM Flights WHERE startMethod = 0)                         AS 'flightTimeFootCnt', " +
                    "(SELECT sum(duration) \t\tFROM Flights WHERE startMethod = 1)                         AS 'flightTimeTow', " +
                    "(SELECT count(_id) \t\tFROM Flights WHERE startMethod = 1)                         AS 'flightTimeTowCnt', " +

                    "(SELECT sum(duration) \t\tFROM Flights WHERE isTandem = 1 AND startMethod != 2) \t    AS 'flightTimeTandem', " +
                    "(SELECT count(_id) \t\tFROM Flights WHERE isTandem = 1 AND startMethod != 2) \t    AS 'flightTimeTandemCnt', " +

                    "max(distance)                                                                          AS 'longestFlightDistance', " +
                    "(SELECT count(_id) \t\tFROM Flights WHERE distance > 200 AND startMethod != 2) \tAS 'xc200', " +
                    "(SELECT count(_id) \t\tFROM Flights WHERE distance > 100 AND startMethod != 2) \tAS 'xc100', " +
                    "(SELECT count(_id) \t\tFROM Flights WHERE distance >  50 AND startMethod != 2) \tAS 'xc50', " +
                    "(SELECT count(_id) \t\tFROM Flights WHERE distance >  20 AND startMethod != 2) \tAS 'xc20', " +
                    "max(duration) \t\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'longestFlightTime', " +
                    "max(maxVario) \t\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'highestMaxClimb', " +
                    "min(minVario) \t\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'lowestMaxSink', " +
                    "max(maxAltitude)\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'maxAltitude', " +
                    "max(startAltitude)\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'maxStart', " +
                    "(max(startAltitude - endAltitude))\t\t\t\t\t\t\t\t                        AS 'maxStartLanding', " +
                    "(max(startDateTime) - min(startDateTime))\t\t\t\t\t\t                        AS 'totalPeriod', " +
                    "max(startDateTime)\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'maxDate', " +
                    "min(startDateTime)\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'minDate', " +
                    "(SELECT count(_id)     FROM Flights WHERE isTopLanding = 1)                            AS 'topLandingCnt', " +
                    "(SELECT sum(duration) \tFROM Flights WHERE startMethod = 2)\t                            AS 'flightTimePPG', " +
                    "(SELECT count(_id) \tFROM Flights WHERE startMethod = 2)\t                            AS 'flightTimePPGCnt' " +
                    "FROM FLIGHTS;", null);
        }
        else
        {
            // This query must return the same 27 columns in the same order, because the reads
            // below go by position, not by alias.
            c = db.rawQuery(Statistic.FETCH_STATISTICS_PERIOD(_startDate, _endDate), null);
        }

        // An aggregate query without GROUP BY always returns one row, so this branch runs even
        // when there are no flights; sum, max and min then yield NULL.
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            // Each index is the position of a selected expression, counting from 0. For example,
            // 10 is longestFlightDistance, and 25 and 26 are the startMethod 2 totals stored in
            // flightTimePowered and its count.
            retValue.flightTime             = c.getLong(0);
            retValue.flightTimeCnt          = c.getInt(1);
            retValue.flightTimeNoSoar       = c.getLong(2);
            retValue.flightTimeNoSoarCnt    = c.getInt(3);
            retValue.flightTimeFoot         = c.getLong(4);
            retValue.flightTimeFootCnt      = c.getInt(5);
            retValue.flightTimeTow          = c.getLong(6);
            retValue.flightTimeTowCnt       = c.getInt(7);
            retValue.flightTimeTandem       = c.getLong(8);
            retValue.flightTimeTandemCnt    = c.getInt(9);
            retValue.longestFlightDistance  = c.getFloat(10);
            retValue.xc200					= c.getInt(11);
            retValue.xc100					= c.getInt(12);
            retValue.xc50	 				= c.getInt(13);
            retValue.xc20					= c.getInt(14);
            retValue.longestFlightTime		= c.getLong(15);
            retValue.highestMaxClimb		= c.getFloat(16);
            retValue.lowestMaxSink			= c.getFloat(17);
            retValue.maxAltitude			= c.getInt(18);
            retValue.maxStart			    = c.getInt(19);
            retValue.maxStartLanding		= c.getInt(20);
            retValue.totalPeriod			= c.getLong(21);
            retValue.maxDate    		    = c.getLong(22);
            retValue.minDate    		    = c.getLong(23);
            retValue.topLandingCnt		    = c.getInt(24);
            retValue.flightTimePowered     	= c.getLong(25);
            retValue.flightTimePoweredCnt	= c.getInt(26);
        }
        c.close();

        return retValue;
    }

    public Cursor fetchStatisticsSiteRecords()
    {
        // One row per start location, leaving out startMethod 2, with that location's totals. The
        // XC and top-landing subqueries are tied to the current group through the alias f. The XC
        // subqueries use >=, so a distance of exactly 100 counts in xc100, unlike the > of the
        // all-flights statistics. sum(duration) is returned a second time as _id for adapters. For
        // a group whose startLocation is NULL the tied equality is never true, so its subquery
        // counts are 0.
        Cursor c = db.rawQuery("SELECT sum(duration) \t\tAS 'flightTime', " +
                "count(duration)\tAS 'flightTimeCnt', " +
                "max(distance) \t\tAS 'longestFlightDistance', " +
                "(SELECT count(_id)\tFROM Flights WHERE distance >= 200 AND startMethod != 2 AND startLocation = f.startLocation) AS 'xc200', " +
                "(SELECT count(_id)\tFROM Flights WHERE distance >= 100 AND startMethod != 2 AND startLocation = f.startLocation) AS 'xc100', " +
                "(SELECT count(_id)\tFROM Flights WHERE distance >=  50 AND startMethod != 2 AND startLocation = f.startLocation) AS 'xc50',  " +
                "(SELECT count(_id)\tFROM Flights WHERE distance >=  20 AND startMethod != 2 AND startLocation = f.startLocation) AS 'xc20',  " +
                "max(duration) \t\tAS 'longestFlightTime', " +
                "max(maxAltitude)\tAS 'maxAltitude', " +
                "(SELECT count(_id) FROM Flights WHERE isTopLanding = 1 AND startLocation = f.startLocation) AS 'topLandingCnt', " +
                "startLocation, sum(duration) AS '_id' " +
                "FROM FLIGHTS f WHERE startMethod != 2 GROUP BY startLocation;", null);

        if (c.getCount() > 1)
        {
        }
        // The grouped cursor is returned open for the caller.
        return c;
    }

    public Loader<Cursor> fetchStatisticsSiteRecordsLoader()
    {
        // Overridden loadInBackground calls fetchStatisticsSiteRecords; the projection listed here
        // is not used for the query.
        return new CursorLoader(context, null,
                new String[] { "flightTime",         "flightTimeCnt",    "longestFlightDistance",
                        "xc200",                "xc100", "xc50", "xc20",
                        "longestFlightTime",    "maxAltitude",
                        "topLandingCnt",        "_id",

                },
                null,
                null,
                null
        ) {
            @Override
            public Cursor loadInBackground() { return fetchStatisticsSiteRecords(); }
        };
    }

    //#######################################################################################################################################################
    // Settings
    //#######################################################################################################################################################
    private Setup createSettings(Setup _setting)
    {
        // A null argument stores a default Setup.
        if (_setting == null)
        {
            _setting = new Setup();
        }
        // The id is forced to 1 so the row is the one fetchOrCreateSettings and updateSettings
        // look up. Row 1 must not exist yet, which both callers check first.
        _setting.id = 1;
        ContentValues initialValues = _setting.createContentValues();
        db.insert("SETTINGS", null, initialValues);

        return _setting;
    }

    public Setup fetchOrCreateSettings()
    {
        Setup retValue;
        // Reads only row 1; any other row in SETTINGS is ignored.
        Cursor c = db.query(	"SETTINGS",
                new String[] {	"_id",
                        "useLocalTimeZoneICG",
                        "useDownwindDrag",
                        "useLastFlightInitValues",
                        "useSatelliteMap",
                        "useFastDrawRoute",
                        "sortFlightMethod",
                        "unitDistance",
                        "unitAltitude",
                        "unitVerticalSpeed",
                        "unitWindSpeed",
                        "unitTemperature",
                        "mapViewType",
                        "useStandardFont",
                        "igcDefOverwrite",
                        "cmFlightLog",
                        "cmFlightDetails",
                        "cmFlightStatistic",
                        "cmFlightMap",
                        "cmFlightSetup",
                        "igcLastFolderName",
                        "puppyValue",
                        "statsStartDuration",
                        "statsStartFlightCount",
                        "flightAutoFetchAlt",
                        "flightAutoFetchWx",
                        "xcServerLeoUser",
                        "xcServerLeoPass",
                        "gamificationEnabled",
                        "xcServerXContestUser",
                        "xcServerXContestPass"
                },
                "_id= 1",
                null, null, null, null, null
        );

        // When row 1 is missing, a default Setup is inserted and returned. Callers therefore
        // always get a non-null object, and the table gains its row on first use.
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            retValue = Setup.createFromCursor(c);
        }
        else
        {
            retValue = createSettings(null);
        }
        c.close();

        return retValue;
    }


    public void updateSettings(Setup _setting)
    {
        // Check if record exists
        Cursor c = db.query(	"SETTINGS",
                new String[] {	"_id",
                        "useLocalTimeZoneICG",
                        "useDownwindDrag",
                        "useLastFlightInitValues",
                        "useSatelliteMap",
                        "useFastDrawRoute",
                        "sortFlightMethod",
                        "unitDistance",
                        "unitAltitude",
                        "unitVerticalSpeed",
                        "unitWindSpeed",
                        "unitTemperature",
                        "mapViewType",
                        "useStandardFont",
                        "igcDefOverwrite",
                        "cmFlightLog",
                        "cmFlightDetails",
                        "cmFlightStatistic",
                        "cmFlightMap",
                        "cmFlightSetup",
                        "igcLastFolderName",
                        "puppyValue",
                        "statsStartDuration",
                        "statsStartFlightCount",
                        "flightAutoFetchAlt",
                        "flightAutoFetchWx",
                        "xcServerLeoUser",
                        "xcServerLeoPass",
                        "gamificationEnabled"
                },
                "_id= 1",
                null, null, null, null, null
        );

        if (c.getCount() > 0)
        {
            ContentValues updatedValues = _setting.createContentValues();
            // The update matches the setup's own id rather than the literal 1 used by the check
            // above.
            db.update(  "SETTINGS", updatedValues, "_id=" + _setting.id, null);
        }
        else
        {
            // No row 1 yet, so the setup is inserted, with its id forced to 1 by createSettings.
            createSettings(_setting);
        }
        c.close();
    }

    public String getPuppyValue()
    {
        String puppyValue = "";
        // No WHERE clause: the value comes from the first row SETTINGS returns. With no rows, the
        // initial value set above is returned.
        Cursor c = db.rawQuery("SELECT puppyValue FROM SETTINGS", null);
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            puppyValue = c.getString(0);
        }
        c.close();
        return puppyValue;
    }

    public boolean isPossibleDuplicateFlight(Flight _flight)
    {
        boolean flightExists=false;
        // Any stored flight with exactly the same startDateTime counts as a possible duplicate. A
        // start differing by a single unit is not matched. The argument must not be null.
        Cursor c = db.rawQuery("SELECT startDateTime FROM FLIGHTS WHERE startDateTime = ? LIMIT 1", new String[] {Long.toString(_flight.startDateTime)});
        if (c.getCount() > 0)
        {
            flightExists = true;
        }
        c.close();
        return flightExists;
    }
}
