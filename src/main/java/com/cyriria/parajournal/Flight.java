package com.cyriria.parajournal;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;
import java.util.TimeZone;

/*
 * Flight log implementation
 * 
 * This class is responsible of managing the information related to a flight.
 * 
 * The information of a flight includes wind, temperature, etc.
 * 
 * This class implements some of the functions handling the SQL queries related to
 * the flight log
 * 
 * This class also handles the result of the validation of user inputs
 */



public class Flight
{
  /**
   * These codes are the values stored in startMethod.
   */
  public static final int STARTMETHOD_FOOT = 0;
  public static final int STARTMETHOD_TOW = 1;
  public static final int STARTMETHOD_POWERED = 2;
  
  // TABLE NAME
  public static final String TABLENAME = "FLIGHTS";
  
  // TABLE FIELDS
  public static final String F_ID = "_id";
  public static final String F_FLIGHTNUMBER = "flightNumber";
  public static final String F_STARTDATETIME = "startDateTime";
  public static final String F_STARTLOCATION = "startLocation";
  public static final String F_WING = "wing";
  public static final String F_STARTMETHOD = "startMethod";
  public static final String F_WINDDIRECTION = "windDirection";
  public static final String F_WINDSPEED = "windSpeed";
  public static final String F_CLOUDCOVER = "cloudCover";
  public static final String F_TEMPERATURE = "temperature";
  public static final String F_DURATION = "duration";
  public static final String F_MINALTITUDE = "minAltitude";
  public static final String F_MAXALTITUDE = "maxAltitude";
  public static final String F_STARTALTITUDE = "startAltitude";
  public static final String F_ENDALTITUDE = "endAltitude";
  public static final String F_MAXVARIO = "maxVario";
  public static final String F_MINVARIO = "minVario";
  public static final String F_DISTANCE = "distance";
  public static final String F_NOTES = "notes";
  public static final String F_ISTANDEM = "isTandem";
  public static final String F_ISSOAR = "isSoar";
  public static final String F_ISHIKEFLY = "isHikeFly";
  public static final String F_ISRESERVE = "isReserve";
  public static final String F_ISOUTLANDING = "isOutLanding";
  public static final String F_ISCOMPETITION = "isCompetition";
  public static final String F_ISTOPLANDING = "isTopLanding";
  public static final String F_ISFAVOURITE = "isFavourite";
  public static final String F_LANDINGSITE = "landingSite";
  public static final String F_URLXCSERVERLEO = "urlXCServerLeoServer";
  public static final String F_URLXCSERVERXCONTEST = "urlXCServerXContest";
  // SQL CREATION STRING
  public static final String DATABASE_CREATE =
      "create table " 
        + TABLENAME + "("
        + F_ID + " INTEGER PRIMARY KEY, "
        + F_FLIGHTNUMBER + " INTEGER, "
        + F_STARTDATETIME + " LONG NOT NULL, "
        + F_STARTLOCATION + " TEXT, "
        + F_WING + " TEXT, "
        + F_STARTMETHOD + " INTEGER, "
        + F_WINDDIRECTION + " INTEGER, "
        + F_WINDSPEED + " REAL, "
        + F_CLOUDCOVER + " INTEGER, "
        + F_TEMPERATURE + " INTEGER, "
        + F_DURATION + " LONG NOT NULL, "
        + F_MINALTITUDE + " INTEGER, "
        + F_MAXALTITUDE + " INTEGER, "
        + F_STARTALTITUDE + " INTEGER, "
        + F_ENDALTITUDE + " INTEGER, "
        + F_MAXVARIO + " REAL, "
        + F_MINVARIO + " REAL, "
        + F_DISTANCE + " REAL, "
        + F_NOTES + " TEXT,"
        + F_ISTANDEM + " INTEGER, "
        + F_ISSOAR + " INTEGER, "
        + F_ISHIKEFLY + " INTEGER, "
        + F_ISRESERVE + " INTEGER, "
        + F_ISOUTLANDING + " INTEGER, "
        + F_ISCOMPETITION + " INTEGER, "
        + F_ISTOPLANDING + " INTEGER, "
        + F_ISFAVOURITE + " INTEGER, "
        + F_LANDINGSITE + " TEXT, "
        + F_URLXCSERVERLEO + " TEXT, "
        + F_URLXCSERVERXCONTEST + " TEXT "
        + ");";
  
  // ATTRIBUTES
  public long id;
  public int flightNumber;
  @SuppressWarnings("javadoc")
  public long startDateTime; // msec
  public String startLocation;
  public String wing;
  public int startMethod;
  public int windDirection; // degrees
  @SuppressWarnings("javadoc")
  public float windSpeed;
  public int cloudCover;
  public int temperature;
  public long duration; // msec
  public int minAltitude; // m
  public int maxAltitude; // m
  public int startAltitude; // m
  public int endAltitude; // m
  public float maxVario; // m/s
  public float minVario; // m/s
  public float distance; // km
  public String notes;
  public int isTandem;
  public int isSoar;
  public int isHikeFly;
  public int isReserve;
  public int isOutLanding;
  public int isCompetition;
  public int isTopLanding;
  public int isFavourite;
  public String landingSite;
  @SuppressWarnings("javadoc")
  public String urlXCServerLeoServer;
  @SuppressWarnings("javadoc")
  public String urlXCServerXContest;
  
  /**
   * Initializes the flight object with values creates them from a cursor object.
   * @param _c The cursor object 
   * @return The initialized object
   */
  public static Flight createFromCursor(Cursor _c)
  {
    // Columns are read by position, so the cursor must return them in DATABASE_CREATE order, with
    // _id at 0 through urlXCServerXContest at 29. Adding or reordering a column means shifting
    // these indices.
    Flight f = new Flight();
    f.id = _c.getLong(0);
    f.flightNumber = _c.getInt(1);
    f.startDateTime = _c.getLong(2);
    f.startLocation = _c.getString(3);
    f.wing = _c.getString(4);
    f.startMethod = _c.getInt(5);
    f.windDirection = _c.getInt(6);
    f.windSpeed = _c.getFloat(7);
    f.cloudCover = _c.getInt(8);
    f.temperature = _c.getInt(9);
    f.duration = _c.getLong(10);
    f.minAltitude = _c.getInt(11);
    f.maxAltitude = _c.getInt(12);
    f.startAltitude = _c.getInt(13);
    f.endAltitude = _c.getInt(14);
    f.maxVario = _c.getFloat(15);
    f.minVario = _c.getFloat(16);
    f.distance = _c.getFloat(17);
    f.notes = _c.getString(18);
    f.isTandem = _c.getInt(19);
    f.isSoar = _c.getInt(20);
    f.isHikeFly = _c.getInt(21);
    f.isReserve = _c.getInt(22);
    f.isOutLanding = _c.getInt(23);
    f.isCompetition = _c.getInt(24);
    f.isTopLanding = _c.getInt(25);
    f.isFavourite = _c.getInt(26);
    f.landingSite = _c.getString(27);
    f.urlXCServerLeoServer = _c.getString(28);
    f.urlXCServerXContest = _c.getString(29);
    return f;
  }
  
  /**
   * Based on the object attributes this method creates a {@code ContentValues} object.
   * @return {@code ContentValues} object. 
   */
  public ContentValues createContentValues()
  {
    // Keys are the table's column names. The flags go in as ints, and id is included as well.
    ContentValues values = new ContentValues();
    values.put(F_ID, id);
    values.put(F_FLIGHTNUMBER, flightNumber);
    values.put(F_STARTDATETIME, startDateTime);
    values.put(F_STARTLOCATION, startLocation);
    values.put(F_WING,  wing);
    values.put(F_STARTMETHOD, startMethod);
    values.put(F_WINDDIRECTION, windDirection);
    values.put(F_WINDSPEED, windSpeed);
    values.put(F_CLOUDCOVER, cloudCover);
    values.put(F_TEMPERATURE, temperature);
    values.put(F_DURATION, duration);
    values.put(F_MINALTITUDE, minAltitude);
    values.put(F_MAXALTITUDE, maxAltitude);
    values.put(F_STARTALTITUDE, startAltitude);
    values.put(F_ENDALTITUDE, endAltitude);
    values.put(F_MAXVARIO, maxVario);
    values.put(F_MINVARIO, minVario);
    values.put(F_DISTANCE, distance);
    values.put(F_NOTES, notes);
    values.put(F_ISTANDEM, isTandem);
    values.put(F_ISSOAR, isSoar);
    values.put(F_ISHIKEFLY, isHikeFly);
    values.put(F_ISRESERVE, isReserve);
    values.put(F_ISOUTLANDING, isOutLanding);
    values.put(F_ISCOMPETITION, isCompetition);
    values.put(F_ISTOPLANDING, isTopLanding);
    values.put(F_ISFAVOURITE, isFavourite);
    values.put(F_LANDINGSITE, landingSite);
    values.put(F_URLXCSERVERLEO, urlXCServerLeoServer);
    values.put(F_URLXCSERVERXCONTEST, urlXCServerXContest);
    return values;
  }
  
  /**
   * Initializes a {@code Flight} with some initial values.<br>
   * If setup information indicates that the last inserted flight shall be used to 
   * initialize the flight, the initial value of the new flight will be copied from the last 
   * inserted flight, with the following modifications:<br>
   * <ul>
   * <li> the {@code _id} attribute is set to 0, since the attribute is ignored during insertion
   * <li> {@code maxVario} is set to 0
   * <li> {@code minVario} is set to 0
   * <li> {@code notes} is set to an empty string
   * <li> {@code maxAltitude}, {@code minAltitude}, {@code distance} and {@code duration} are set to 0
   * </ul><br>
   * If setup information indicates that the last inserted flight shall <b>not</b> be used,
   * a new flight is created with its start date and time set to the current local time.
   * @param _setup Current setup data used to initialize flight.  
   * @param _db  flight log database object.
   * @return {@code Flight} initialized with values
   */
  public static Flight initValues(Setup _setup, FlightLogDatabase _db)
  {
    // A new Flight starts with all numbers at 0 and all strings null. In the else branch only
    // startDateTime is set, so isValid will report the start location and the wing until the user
    // fills them in.
    Flight f = new Flight();
    // 1 means "copy the last flight". Any other value starts from an empty flight.
    if(_setup.useLastFlightInitValues == 1)
    {
      // Location, wing, start method, weather, flags and start time are all carried over from the
      // last flight. Only the fields reset below are cleared.
      f = _db.fetchLastFlight();
      f.id = 0;
      f.maxVario = 0;
      f.minVario = 0;
      f.notes = "";
      f.maxAltitude = 0;
      f.minAltitude = 0;
      f.distance = 0;
      f.duration = 0;
    }
    else
    {
      // set default date and time to current date and time
      Calendar c = Calendar.getInstance();
      TimeZone tz = c.getTimeZone();
      // The local offset, including daylight saving at this instant, is added to epoch
      // milliseconds. The stored value is therefore local wall-clock time counted as if it were
      // UTC. For example, at UTC+2 this adds 7,200,000 ms.
      f.startDateTime = c.getTimeInMillis() + tz.getOffset(c.getTimeInMillis());
    }
    return f;
  }
  

  /**
   * Validates the string starting location.
   * @param _value Start location string
   * @return {@code 1} of starting location is valid, {@code -1} if it is invalid
   */
public static int isValid_StartLocation(String _value)
{
  // validate start location
  if((_value == null) || _value.matches(""))
  {
    // matches("") is true only for the empty string, so a name of only spaces still passes.
    return -1;
  }
  return 1;
}
  
  /**
   * Validates the string wing.
   * @param _value Name of the wing
   * @return {@code 1} if the wing is valid, {@code -2} if invalid
   */
public static int isValid_Wing(String _value)
{
  // validate wing
  if((_value == null) || _value.matches(""))
  {
    return -2;
  }
  return 1;  
}

  /**
   * Validates wind direction in degrees North. The range shall
   * be between 0 and 360 degrees (0-359 inclusive)
   * @param _value The degree to be validated
   * @return {@code 1} if the wind direction value is within the valid range, {@code -3} on outside the range
   */
public static int isValid_WindDirection(int _value)
{
  // The valid range is 0 to 359, and north is 0, so 360 is rejected.
  if(_value < 0 || _value > 359)
  {
    return -3;
  }
  return 1;
}

  /**
   * Validates the cloud cover. The value shall be between 0 and
   * 8 octa (8 inclusive)
   * @param _value The value to be validated
   * @return {@code 1} if the entered value is within the valid range, {@code -4} if not within the valid range
   */

public static int isValid_CloudCover(int _value)
{
  // Octas run from 0 to 8 inclusive.
  if(_value < 0 || _value > 8)
  {
    return -4;
  }
  return 1;
}

// TODO: some of the following have magic numbers. These are changeable based on the units, so for example F/min or KM/H,
// so we will have to take a look how to do this better. 


  /**
   * Validates the maximum vario value.<br>
   * The max vario value shall be greater than or equal to {@code 0}, so negative values are NOT accepted.
   * @param _value The value to be validated
   * @return {@code 1} if the value is valid, {@code -6} if not
   */
public static int isValid_MaxVario(float _value)
{
  // Zero is accepted. NaN also passes, because every comparison with NaN is false, and the same
  // holds for isValid_MinVario.
  if(_value < 0)
  {
    return -6;
  }
  return 1;
}

  /**
   * Validates the minimum vario value. <br>
   * The minimum vario value shall be equal or less than {@code 0}, so positive values are not accepted.
   * @param _value The value to be checked
   * @return {@code 1} if the value is valid, {@code -7} if not
   */
public static int isValid_MinVario(float _value)
{
  if(_value > 0)
  {
    return -7;
  }
  return 1;
}
/**
 * Validates all mandatory attributes in a given {@code _flight} object, namely<br>
 * <ul>
 * <li>starting location
 * <li>wing
 * <li>wind direction
 * <li>cloud cover
 * <li>max vario
 * <li>min vario
 * </ul><br>
 * For each of the attributes that fails validation, the message for that
 * particular validation result is appended, followed by a line break.
 * @param _flight the flight object to be validated
 * @return the collected failure messages, or an empty string if all attributes are valid or {@code _flight} is null
 */
public static String isValid(Flight _flight)
{
  // Every check runs, even after one fails, so all failures are reported in this fixed order, one
  // message per line. An empty result means valid. A null flight also returns empty, so callers
  // must check for null themselves.
  int resultCode;
  StringBuilder message = new StringBuilder();
  
  if(_flight != null)
  {
    resultCode = isValid_StartLocation(_flight.startLocation);
    if(resultCode < 0)
    {
      message.append(getResultMessage(resultCode));
      message.append("\n"); 
    }
    
    resultCode = isValid_Wing(_flight.wing);
    if(resultCode < 0)
    {
      message.append(getResultMessage(resultCode));
      message.append("\n"); 
    }

    resultCode = isValid_WindDirection(_flight.windDirection);
    if(resultCode < 0)
    {
      message.append(getResultMessage(resultCode));
      message.append("\n"); 
    }
    
    resultCode = isValid_CloudCover(_flight.cloudCover);
    if(resultCode < 0)
    {
      message.append(getResultMessage(resultCode));
      message.append("\n"); 
    }
    
    resultCode = isValid_MaxVario(_flight.maxVario);
    if(resultCode < 0)
    {
      message.append(getResultMessage(resultCode));
      message.append("\n"); 
    }
    
    resultCode = isValid_MinVario(_flight.minVario);
    if(resultCode < 0)
    {
      message.append(getResultMessage(resultCode));
      message.append("\n"); 
    }
  }
  return message.toString();
}

/**
 * Used by the validation methods to map error codes to messages.<br>
 * <table>
 * <tr>
 * <td>ERROR</td>
 * <td>MESSAGE</td>
 * </tr>
 * <tr>
 * <td>-1</td>
 * <td>Start location is empty</td>
 * </tr>
 * <tr>
 * <td>-2</td>
 * <td>You have not specified a wing</td>
 * </tr>
 * <tr>
 * <td>-3</td>
 * <td>Wind direction must be a value from 0 to 360</td>
 * </tr>
 * <tr>
 * <td>-4</td>
 * <td>Cloud cover must be a value between 0 and 8</td>
 * </tr>
 * <tr>
 * <td>-5</td>
 * <td>Flight duration must be provided</td>
 * </tr>
 * <tr>
 * <td>-6</td>
 * <td>Max climb must be a positive value or 0</td>
 * </tr>
 * <tr>
 * <td>-7</td>
 * <td>Max sink must be a negative value</td>
 * </tr>
 * </table>
 * 
 * @param _i the error code
 * @return the message related to the list of possible error returned by flight validation
 * 
 */
public static String getResultMessage(int _i)
{
  // No validator in this class returns -5, and isValid never passes 1 here. Unknown codes map to
  // "Result code not found".
  String s = "";
  switch(_i)
  {
  case 1:
    s = "Success";
    break;
    
  case -1:
    s = "Start location is empty";
    break;
    
  case -2:
    s = "You have not specified a wing";
    break;
    
  case -3:
    s = "Wind direction must be a value form 0 to 360";
    break;
    
  case -4:
    s = "Cloud cover must be a value between 0 and 8";
    break;
    
  case -5:
    s = "Flight duration must be provided";
    break;
    
  case -6:
    s = "Max climb must be a positive value, or 0";
    break;
    
  case -7:
    s = "Max sink must be a negative value";
    break;
    
  default:
    s = "Result code not found";
    break;
  }
  return s;
}
}
