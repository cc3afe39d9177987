/*
 * Maps a settings record between the SETTINGS SQLite table and a plain object with public fields.
 * DATABASE_CREATE defines the columns, createFromCursor reads a row back by column position, and
 * createContentValues writes the fields out by column name for an insert or update. Because
 * reading goes by position, the column order in DATABASE_CREATE and the indices in
 * createFromCursor must stay in step. The order of puts in createContentValues does not matter,
 * since it keys by name.
 */
package com.cyriria.parajournal;

import android.content.ContentValues;
import android.database.Cursor;

public class Setup {
	/**
	 * Table name spliced into DATABASE_CREATE.
	 */
	public static final String TABLENAME = "SETTINGS";
	
	/**
	 * These column names are shared by DATABASE_CREATE and createContentValues, so renaming one
	 * changes both the schema and the key written. createFromCursor does not use them, because it
	 * reads by position.
	 */
	public static final String F_ID = "_id";
	public static final String F_USELOCALTIMEZONEICG = "useLocalTimeZoneICG";
	public static final String F_USEDOWNWINDDRAG = "useDownwindDrag";
	public static final String F_USELASTFLIGHTINITVALUE = "useLastFlightInitValues";
	public static final String F_USESATELLITEMAP = "useSatelliteMap";
	public static final String F_USEFASTDRAWROUTE = "useFastDrawRoute";
	public static final String F_SORTFLIGHTMETHOD = "sortFlightMethod";
	public static final String F_UNITDISTANCE = "unitDistance";
	public static final String F_UNITALTITUDE = "unitAltitude";
	public static final String F_UNITVERTICALSPEED = "unitVerticalSpeed";
	public static final String F_UNITWINDSPEED = "unitWindSpeed";
	public static final String F_UNITTEMPERATURE = "unitTemperature";
	public static final String F_MAPVIEWTYPE = "mapViewType";
	public static final String F_USESTANDARDFONT = "useStandardFont";
	public static final String F_IGCDEFOVERWRITE = "igcDefOverwrite";
	public static final String F_CM_FLIGHTLOG = "cmFlightLog";
	public static final String F_CM_FLIGHTDETAIL = "cmFlightDetails";
	public static final String F_CM_STATISTIC = "cmFlightStatistic";
	public static final String F_CM_MAP = "cmFlightMap";
	public static final String F_CM_SETUP = "cmFlightSetup";
	public static final String F_IGCLASTFOLDERNAME = "igcLastFolderName";
	public static final String F_PUPPYVALUE = "puppyValue";
	public static final String F_STATS_STARTDURATION = "statsStartDuration";
	public static final String F_STATS_STARTFLIGHTCOUNT = "statsStartFlightCount";
	public static final String F_FLIGHTAUTOFETCHALT = "flightAutoFetchAlt";
	public static final String F_FLIGHTAUTOFETCHWX = "flightAutoFetchWx";
	public static final String F_XCSERVER_LEO_USER = "xcServerLeoUser";
	public static final String F_XCSERVER_LEO_PASS ="xcServerLeoPass";
	public static final String F_GAMIFICATIONENABLED = "gamificationEnabled";
	public static final String F_XCSERVER_XCONTEST_USER = "xcServerXContestUser";
	public static final String F_XCSERVER_XCONTEST_PASS ="xcServerXContestPass";
	/**
	 * Column order here fixes the cursor positions: _id is column 0 and xcServerXContestPass is
	 * column 30, 31 columns in all. Numeric settings are INTEGER; the folder name, puppyValue and
	 * server user and pass are TEXT. A new column appended here also needs a read at index 31 and
	 * a put in createContentValues.
	 */
	public static final String DATABASE_CREATE = "create table " + TABLENAME + "(" + F_ID + " INTEGER PRIMARY KEY, "
												+ F_USELOCALTIMEZONEICG + " INTEGER, "
												+ F_USEDOWNWINDDRAG + " INTEGER, "
												+ F_USELASTFLIGHTINITVALUE + " INTEGER, "
												+ F_USESATELLITEMAP + " INTEGER, "
												+ F_USEFASTDRAWROUTE + " INTEGER, "
												+ F_SORTFLIGHTMETHOD + " INTEGER, "
												+ F_UNITDISTANCE + " INTEGER, "
												+ F_UNITALTITUDE + " INTEGER, "
												+ F_UNITVERTICALSPEED + " INTEGER, "
												+ F_UNITWINDSPEED + " INTEGER, "
												+ F_UNITTEMPERATURE + " INTEGER, "
												+ F_MAPVIEWTYPE + " INTEGER, "
												+ F_USESTANDARDFONT + " INTEGER, "
												+ F_IGCDEFOVERWRITE + " INTEGER, "
												+ F_CM_FLIGHTLOG + " INTEGER, "
												+ F_CM_FLIGHTDETAIL + " INTEGER, "
												+ F_CM_STATISTIC + " INTEGER, "
												+ F_CM_MAP + " INTEGER, "
												+ F_CM_SETUP + " INTEGER, "
												+ F_IGCLASTFOLDERNAME + " TEXT, "
												+ F_PUPPYVALUE + " TEXT, "
												+ F_STATS_STARTDURATION + " INTEGER, "
												+ F_STATS_STARTFLIGHTCOUNT + " INTEGER, "
												+ F_FLIGHTAUTOFETCHALT + " INTEGER, "
												+ F_FLIGHTAUTOFETCHWX + " INTEGER, "  
												+ F_XCSERVER_LEO_USER + " TEXT, "  
												+ F_XCSERVER_LEO_PASS + " TEXT, "  
												+ F_GAMIFICATIONENABLED + " INTEGER, "  
												+ F_XCSERVER_XCONTEST_USER + " TEXT, "  
												+ F_XCSERVER_XCONTEST_PASS + " TEXT"
												+");";

	// ORDER BY clauses for the flight list, indexed by sortFlightMethod
	public static final String[] SORTFLIGHTMETHODFIELDS = {"startDateTime ASC", 
														   "startDateTime DESC", 
														   "startLocation ASC", 
														   "distance DESC", 
														   "duration DESC",
														   "_id DESC"};
	
	/**
	 * Three relative font file paths, at indices 0 to 2.
	 */
	public static final String[] FONTLIST = {"fonts/roboto.ttf", "fonts/typewriter.ttf", "fonts/marker.ttf"};
	
	/**
	 * Mirrors the INTEGER PRIMARY KEY column _id, so it is read with getLong.
	 */
	public long id;
	public int useLocalTimeZoneICG;
	public int useDownwindDrag;
	public int useLastFlightInitValues;
	public int useSatelliteMap;
	public int useFastDrawRoute;
	/**
	 * Index into SORTFLIGHTMETHODFIELDS, valid from 0 to 5. For example, 3 picks "distance DESC"
	 * and 5 picks "_id DESC", the highest id first.
	 */
	public int sortFlightMethod;
	public int unitDistance;
	public int unitAltitude;
	public int unitVerticalSpeed;
	public int unitWindSpeed;
	public int unitTemperature;
	public int mapViewType;
	public int useStandardFont;
	public int igcDefOverwrite;
	public int cmFlightLog;
	/**
	 * Stored under the column "cmFlightDetails", because F_CM_FLIGHTDETAIL differs from this field
	 * name. cmStatistic, cmMap and cmSetup likewise map to cmFlightStatistic, cmFlightMap and
	 * cmFlightSetup.
	 */
	public int cmFlightDetail;
	public int cmStatistic;
	public int cmMap;
	public int cmSetup;
	/**
	 * Stored under the column igcLastFolderName through F_IGCLASTFOLDERNAME.
	 */
	public String igcLastFolder;
	public String puppyValue;
	public int statsStartDuration;
	public int statsStartFlightCount;
	public int flightAutoFetchAlt;
	public int flightAutoFetchWx;
	public String xcServerLeoUser;
	public String xcServerLeoPass;
	public int gamificationEnabled;
	public String xcServerXContestUser;
	public String xcServerXContestPass;
	
	/**
	 * Leaves every int at 0 and every String at null; createFromCursor and callers fill the fields
	 * afterwards.
	 */
	public Setup() {
		super();
	}
	
	/**
	 * Reads the cursor's current row, so the caller must already have moved it onto a row. The
	 * projection must return all 31 columns in DATABASE_CREATE order, for example a query with no
	 * column list. The cursor is neither moved nor closed here.
	 */
	public static Setup createFromCursor(Cursor cursor) {
		Setup setup = new Setup();
		// Index 0 is _id; each later index matches the column's place in DATABASE_CREATE.
		setup.id = cursor.getLong(0);
		setup.useLocalTimeZoneICG = cursor.getInt(1);
		setup.useDownwindDrag = cursor.getInt(2);
		setup.useLastFlightInitValues = cursor.getInt(3);
		setup.useSatelliteMap = cursor.getInt(4);
		setup.useFastDrawRoute = cursor.getInt(5);
		setup.sortFlightMethod = cursor.getInt(6);
		setup.unitDistance = cursor.getInt(7);
		setup.unitAltitude = cursor.getInt(8);
		setup.unitVerticalSpeed = cursor.getInt(9);
		setup.unitWindSpeed = cursor.getInt(10);
		setup.unitTemperature = cursor.getInt(11);
		setup.mapViewType = cursor.getInt(12);
		setup.useStandardFont = cursor.getInt(13);
		setup.igcDefOverwrite = cursor.getInt(14);
		setup.cmFlightLog = cursor.getInt(15);
		setup.cmFlightDetail = cursor.getInt(16);
		setup.cmStatistic = cursor.getInt(17);
		setup.cmMap = cursor.getInt(18);
		setup.cmSetup = cursor.getInt(19);
		// Positions 20, 21, 26, 27, 29 and 30 are the TEXT columns, read with getString. Every
		// other position except 0 is read with getInt.
		setup.igcLastFolder = cursor.getString(20);
		setup.puppyValue = cursor.getString(21);
		setup.statsStartDuration = cursor.getInt(22);
		setup.statsStartFlightCount = cursor.getInt(23);
		setup.flightAutoFetchAlt = cursor.getInt(24);
		setup.flightAutoFetchWx = cursor.getInt(25);
		setup.xcServerLeoUser = cursor.getString(26);
		setup.xcServerLeoPass = cursor.getString(27);
		setup.gamificationEnabled = cursor.getInt(28);
		setup.xcServerXContestUser = cursor.getString(29);
		// Index 30 is the last column; a read past it would need a matching column in the table.
		setup.xcServerXContestPass = cursor.getString(30);
		
		return setup;
	}
	
	/**
	 * Builds a column-name map for insert or update. It includes _id, so an insert writes the
	 * current id as the key instead of leaving SQLite to choose one; for a fresh Setup that id is
	 * 0.
	 */
	public ContentValues createContentValues() {
		ContentValues values = new ContentValues();
		values.put(F_ID, id);
		values.put(F_USELOCALTIMEZONEICG, useLocalTimeZoneICG);
		values.put(F_USEDOWNWINDDRAG, useDownwindDrag);
		values.put(F_USELASTFLIGHTINITVALUE, useLastFlightInitValues);
		values.put(F_USESATELLITEMAP, useSatelliteMap);
		values.put(F_USEFASTDRAWROUTE, useFastDrawRoute);
		values.put(F_SORTFLIGHTMETHOD, sortFlightMethod);
		values.put(F_UNITDISTANCE, unitDistance);
		values.put(F_UNITALTITUDE, unitAltitude);
		values.put(F_UNITVERTICALSPEED, unitVerticalSpeed);
		values.put(F_UNITWINDSPEED, unitWindSpeed);
		values.put(F_UNITTEMPERATURE, unitTemperature);
		values.put(F_MAPVIEWTYPE, mapViewType);
		values.put(F_USESTANDARDFONT, useStandardFont);
		values.put(F_IGCDEFOVERWRITE, igcDefOverwrite);
		values.put(F_CM_FLIGHTLOG, cmFlightLog);
		values.put(F_CM_FLIGHTDETAIL, cmFlightDetail);
		values.put(F_CM_STATISTIC, cmStatistic);
		values.put(F_CM_MAP, cmMap);
		values.put(F_CM_SETUP, cmSetup);
		// String fields may still be null from the constructor, and put accepts a null String,
		// which becomes NULL in the row.
		values.put(F_IGCLASTFOLDERNAME, igcLastFolder);
		values.put(F_PUPPYVALUE, puppyValue);
		values.put(F_STATS_STARTDURATION, statsStartDuration);
		values.put(F_STATS_STARTFLIGHTCOUNT, statsStartFlightCount);
		values.put(F_FLIGHTAUTOFETCHALT, flightAutoFetchAlt);
		values.put(F_FLIGHTAUTOFETCHWX, flightAutoFetchWx);
		values.put(F_XCSERVER_LEO_USER, xcServerLeoUser);
		values.put(F_XCSERVER_LEO_PASS, xcServerLeoPass);
		// gamificationEnabled sits between the Leo and XContest credentials here only because it
		// does in the schema; the position has no effect on this map.
		values.put(F_GAMIFICATIONENABLED, gamificationEnabled);
		values.put(F_XCSERVER_XCONTEST_USER, xcServerXContestUser);
		values.put(F_XCSERVER_XCONTEST_PASS, xcServerXContestPass);
		
		// Each call returns a new map, so the caller can add or remove keys without touching this
		// object.
		return values;
	}}
