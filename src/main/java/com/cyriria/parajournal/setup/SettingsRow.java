/*
 * A plain holder for a settings record, mapped between a database Cursor and ContentValues.
 * fromCursor reads the columns strictly by position, while toContentValues writes them by column
 * name. The two methods must therefore match the table's column order and names. A new column
 * needs a field, a positional read and a named put. Most fields are ints; the IGC folder name,
 * puppyValue and the two server login pairs are strings.
 */
package com.cyriria.parajournal.setup;

import android.content.ContentValues;
import android.database.Cursor;

@SuppressWarnings({"SpellCheckingInspection", "WeakerAccess"})
public class SettingsRow {

    // The primary key, read from position 0 and written to the _id column.
    public long rowId;
    public int useLocalTimeZone;
    public int useDownwindDrag;
    public int useLastFlightInitValues;
    public int useSatelliteMap;
    public int useFastDrawRoute;
    public int sortFlightMethod;
    public int unitDistance;
    public int unitAltitude;
    public int unitVerticalSpeed;
    public int unitWindSpeed;
    public int unitTemperature;
    public int mapViewType;
    public int useStandardFont;
    public int igcDefOverwrite;
	// These cm fields and flightAutoFetchWx are private, so outside code can only pass them
	// unchanged from fromCursor to toContentValues.
	private int cmFlightLog;
	private int cmFlightDetails;
	private int cmFlightStatistic;
	private int cmFlightMap;
	private int cmFlightSetup;
    public String igcLastFolderName;
    public String puppyValue;
    public int statsStartDuration;
    public int statsStartFlightCount;
	public int flightAutoFetchAlt;
	private int flightAutoFetchWx;
	public String xcServerLeoUser;
	public String xcServerLeoPass;
	public int gamificationEnabled ; // Flag to say if gamification is on or off
	public String xcServerXContestUser;
	public String xcServerXContestPass;

    // Font file paths under a fonts directory, three entries at indices 0 to 2.
    public static final String[] fontPaths = new String[]{
            "fonts/roboto.ttf",
            "fonts/typewriter.ttf",
            "fonts/marker.ttf"};

    // SQL ORDER BY fragments: start time ascending or descending, start location, then greatest
    // distance, greatest duration or highest _id first. There are six entries, at indices 0 to 5.
    public static final String[] sortOrders = new String[]{
            "startDateTime ASC",
            "startDateTime DESC",
            "startLocation ASC",
            "distance DESC",
            "duration DESC",
            "_id DESC"};

    // Column indices follow the column order of the settings table
    public static SettingsRow fromCursor(Cursor cursor) {
        // Columns are read by position rather than by getColumnIndex. A query that selects columns
        // in another order, or leaves one out, fills the wrong fields without any error. Positions
        // 20, 21, 26, 27, 29 and 30 are read as strings and all others as numbers.
        SettingsRow settingsRow = new SettingsRow();
        // getLong is used for the key so that row ids beyond the int range are not cut off.
        settingsRow.rowId = cursor.getLong(0);
        settingsRow.useLocalTimeZone = cursor.getInt(1);
        settingsRow.useDownwindDrag = cursor.getInt(2);
        settingsRow.useLastFlightInitValues = cursor.getInt(3);
        settingsRow.useSatelliteMap = cursor.getInt(4);
        settingsRow.useFastDrawRoute = cursor.getInt(5);
        settingsRow.sortFlightMethod = cursor.getInt(6);
        settingsRow.unitDistance = cursor.getInt(7);
        settingsRow.unitAltitude = cursor.getInt(8);
        settingsRow.unitVerticalSpeed = cursor.getInt(9);
        settingsRow.unitWindSpeed = cursor.getInt(10);
        settingsRow.unitTemperature = cursor.getInt(11);
        settingsRow.mapViewType = cursor.getInt(12);
        settingsRow.useStandardFont = cursor.getInt(13);
        settingsRow.igcDefOverwrite = cursor.getInt(14);
		settingsRow.cmFlightLog = cursor.getInt(15);
		settingsRow.cmFlightDetails = cursor.getInt(16);
		settingsRow.cmFlightStatistic = cursor.getInt(17);
		settingsRow.cmFlightMap = cursor.getInt(18);
		settingsRow.cmFlightSetup= cursor.getInt(19);
        settingsRow.igcLastFolderName = cursor.getString(20);
        settingsRow.puppyValue = cursor.getString(21);
        settingsRow.statsStartDuration = cursor.getInt(22);
        settingsRow.statsStartFlightCount = cursor.getInt(23);
	    settingsRow.flightAutoFetchAlt = cursor.getInt(24);
	    settingsRow.flightAutoFetchWx = cursor.getInt(25);

	    settingsRow.xcServerLeoUser = cursor.getString(26);
	    settingsRow.xcServerLeoPass = cursor.getString(27);
	    settingsRow.gamificationEnabled = cursor.getInt(28);

		settingsRow.xcServerXContestUser=cursor.getString(29);
		settingsRow.xcServerXContestPass=cursor.getString(30);

        return settingsRow;
    }

    // Builds the values for an insert or update of the settings table: one entry per field, the
    // private ones included, each keyed by its column name.
    public ContentValues toContentValues() {
        ContentValues initialValues = new ContentValues();
        // _id is always included, so any insert or update built from these values also writes
        // rowId as the key.
        initialValues.put("_id",                    this.rowId);
        // The column name differs from the field: useLocalTimeZone is stored in
        // useLocalTimeZoneICG.
        initialValues.put("useLocalTimeZoneICG",    this.useLocalTimeZone);
        initialValues.put("useDownwindDrag",        this.useDownwindDrag);
        initialValues.put("useLastFlightInitValues", this.useLastFlightInitValues);
        initialValues.put("useSatelliteMap",        this.useSatelliteMap);
        initialValues.put("useFastDrawRoute",       this.useFastDrawRoute);
        initialValues.put("sortFlightMethod",       this.sortFlightMethod);
        initialValues.put("unitDistance",           this.unitDistance);
        initialValues.put("unitAltitude",           this.unitAltitude);
        initialValues.put("unitVerticalSpeed",      this.unitVerticalSpeed);
        initialValues.put("unitWindSpeed",          this.unitWindSpeed);
        initialValues.put("unitTemperature",        this.unitTemperature);
        initialValues.put("mapViewType",            this.mapViewType);
        initialValues.put("useStandardFont",        this.useStandardFont);
        initialValues.put("igcDefOverwrite",        this.igcDefOverwrite);
		initialValues.put("cmFlightLog",            this.cmFlightLog);
		initialValues.put("cmFlightDetails",        this.cmFlightDetails);
		initialValues.put("cmFlightStatistic",      this.cmFlightStatistic);
		initialValues.put("cmFlightMap",            this.cmFlightMap);
		initialValues.put("cmFlightSetup",          this.cmFlightSetup);
        initialValues.put("igcLastFolderName",      this.igcLastFolderName);
        initialValues.put("puppyValue",             this.puppyValue);
        initialValues.put("statsStartDuration",     this.statsStartDuration);
        initialValues.put("statsStartFlightCount",  this.statsStartFlightCount);
	    initialValues.put("flightAutoFetchAlt",     this.flightAutoFetchAlt);
	    initialValues.put("flightAutoFetchWx",      this.flightAutoFetchWx);
	    initialValues.put("xcServerLeoUser",        this.xcServerLeoUser);
	    initialValues.put("xcServerLeoPass",        this.xcServerLeoPass);
	    initialValues.put("gamificationEnabled",    this.gamificationEnabled);
		initialValues.put("xcServerXContestUser",   this.xcServerXContestUser);
		initialValues.put("xcServerXContestPass",   this.xcServerXContestPass);

		return initialValues;
    }
}
