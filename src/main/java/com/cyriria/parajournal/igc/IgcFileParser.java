package com.cyriria.parajournal.igc;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.flightdetail.TrackPoint;
import com.cyriria.parajournal.flightlog.FlightLog;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.AnalyticsLogger;
import com.cyriria.parajournal.utilities.FlightComputer;
import com.cyriria.parajournal.utilities.ResultCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses an IGC track into a FlightLog row plus TrackPoints. The context must implement
 * ResultCallback, or the progress calls in importFile throw ClassCastException.
 */
public class IgcFileParser 	{

	private Context 		context;
	private ArrayList<String> lines;
	private FlightLogDatabase repository;
	private BufferedReader 	reader;
	private List<TrackPoint> trackPoints		 = new ArrayList<>();
	private long 			flightDate;
	private SettingsRow 	settings;
	private int 			lineCount;
	private FlightLog 		flightLog;
	private FlightComputer	flightStats;
	
	/**
	 * Both formats are switched to UTC in the constructor, so a parsed value is milliseconds from
	 * 1970-01-01 UTC.
	 */
	private DateFormat 		timeFormat	= new SimpleDateFormat("HHmmss", Locale.getDefault());
	private DateFormat 		dateFormat	= new SimpleDateFormat("ddMMyy", Locale.getDefault());

	public IgcFileParser(Context cx, InputStream inputStream)
	{
		this.lines = new ArrayList<>();
		
		context = cx;
		flightStats = new FlightComputer(context);

		// Every line is buffered up front; importFile walks this list, not the stream.
		lineCount = loadLines(inputStream);

		try {
			// loadLines has read the stream to its end, so the header check reads the buffered lines.
			reader  = new BufferedReader(new StringReader(TextUtils.join("\n", lines)));

			reader.mark(10000000);
		} catch (Exception e) {
			AnalyticsLogger.logError("IGCINTERFACE", e.getMessage(), context);
			return;
		}
		// If building the reader failed above, this is never reached and repository and settings
		// stay null.
		repository	= FlightLogDatabase.getInstance(context);
		settings 	= repository.getSettings();

		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

	}

	/**
	 * A null stream gives 0 lines. On IOException the lines read so far are kept.
	 */
	private int loadLines(InputStream inputStream)
	{
		int lineCount = 0; String line;
		if (inputStream != null)
		{
			//We have a valid resource
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 10000000); //10mb buffer
			try {
				//Go through the whole file
				while ((line = reader.readLine()) != null)
				{
					lines.add(line);
					lineCount += 1;
				}
				reader.close();
			}
			catch (IOException e) {
				AnalyticsLogger.logError("IGCINTERFACE", e.getMessage(), context);
			}
		}
		return lineCount;
	}

	/**
	 * This method updates the phase of the flight log.
	 * @param phase int : The value to update the phase to.
	 */
	private void setPhase(int phase)
	{
		// updateFlight writes the whole record, so this also saves any fields set on flightLog
		// before the call.
		flightLog.state = phase;
		repository.updateFlight(flightLog);
	}

	/**
	 * This method determines that type of IGC line being parsed, and calls the appropriate parse method.
	 * @param line String : The line to be parsed.
	 */
	private void parseLine(String line)
	{
		// Only H, B and L records are used; other record types are skipped. An empty line throws
		// here, and importFile then returns -1.
		if (line.charAt(0) == 'H')		//Header
		{
			parseHeader(line);
		}
		else if (line.charAt(0) == 'B')	//Fix Record
		{
			parseFixRecord(line);
		}
		else if (line.charAt(0) == 'L')	//Special Extension
		{
			parseExtension(line);
		}
	}

	/**
	 * This method parses a flight track point from the IGC fix record line.
	 * @param fixLine String : The line to be parsed.
	 */
	private void parseFixRecord(String fixLine)
	{
		TrackPoint tp = new TrackPoint();

		tp.flightId = flightLog.rowId;
		//Extract timeStamp
		try
		{
			// "HHmmss" parses as a time on 1970-01-01 UTC. For example, 103015 gives 37815000 ms,
			// and flightDate adds midnight of the DTE date.
			tp.timeStamp = timeFormat.parse(fixLine.substring(1,7)).getTime() + flightDate;

			//If this timestamp is smaller than the start then it's probably the next day...
			if (trackPoints.size() > 0 && (tp.timeStamp < trackPoints.get(0).timeStamp))
			{
				//Add 24h worth of ms
				tp.timeStamp += 86400000;
			}
		}
		catch (Exception e)
		{
			// If the time cannot be parsed, the point is still kept with its default timestamp.
			AnalyticsLogger.logError("IGCINTERFACE", e.getMessage(), context);
		}
		//Extract Latitude
		int latDeg		= Integer.parseInt(fixLine.substring(7,9));
		// The layout is DDMMmmm then N or S. For example, 4728123N gives 47 + 28.123/60 =
		// 47.468717, which is stored as 47468716.
		int latMin		= Integer.parseInt(fixLine.substring(9,11));
		double latitude	= Integer.parseInt(fixLine.substring(11,14));
		latitude		= ((latitude/1000)+latMin)/60;
		latitude 		= latitude + latDeg;
		latitude		= (fixLine.charAt(14) == 'N'? 1: -1) * latitude;
		// Coordinates are stored as degrees times 1e6, truncated toward zero.
		tp.latitude 	= (int) (latitude * 1E6);
		//Extract Longitude
		int lonDeg		= Integer.parseInt(fixLine.substring(15,18));
		// Longitude has three degree digits. For example, 00835500E gives 8 + 35.5/60 = 8.591667,
		// stored as 8591666.
		int lonMin		= Integer.parseInt(fixLine.substring(18,20));
		double longitude	= Integer.parseInt(fixLine.substring(20,23));
		longitude		= ((longitude/1000)+lonMin)/60;
		longitude 		= longitude + lonDeg;
		longitude 		= (fixLine.charAt(23) == 'E'? 1: -1) * longitude;
		tp.longitude 	= (int) (longitude * 1E6);
		//Grab only the altitude records from the line
		if (fixLine.charAt(24) == 'A')
		{
			// The altitudes are read only when the fix validity flag is 'A'. Otherwise they keep
			// their defaults.
			tp.altitudeBaro = Integer.valueOf(fixLine.substring(25,30));
			tp.altitudeGps 	= Integer.valueOf(fixLine.substring(30,35));
		}
		//Set the type
		tp.pointType = 0;
		// Type 0 marks a recorded fix. Map points saved later use type 2.
		tp.cylinderRadius = 0;
		//Keep the point and feed it to the flight statistics
		trackPoints.add(tp);
		// A non-numeric or too-short fix line throws before this point, and importFile returns -1.
		flightStats.addSample(tp);
	}

	/**
	 * This method creates a new FlightLog object, with default values. 
	 * This object is the main internal representation of a flight.
	 */
	private void createFlightLog()
	{
		//We have to create a new flight log record. Settings MUST be already loaded
		this.flightLog 			= FlightLog.createFromSettings(settings, repository);
		// Phase 1 is set while the import is running. importFile sets 2 and then 0.
		this.flightLog.state 	= 1;
		this.flightLog.startLocation = "";
		//Add the flight to the database to get a rowId to allocate points to
		this.flightLog.rowId	= repository.addFlight(flightLog);
	}

	/**
	 * This method parses an IGC header line to determine values for the FlightLog object.
	 * @param headerLine String : The IGC header line to parse.
	 */
	private void parseHeader(String headerLine)
	{
		// Offset 2 skips the 'H' and the source character, so HFGTY and HOGTY both match.
		if (headerLine.toUpperCase().startsWith("GTYGLIDERTYPE:", 2))
		{
			if (headerLine.length() > headerLine.indexOf(":") +1)
			{
				// A glider type with nothing after the colon falls back to the localized "unknown"
				// string.
				flightLog.wing = headerLine.substring(headerLine.indexOf(":") +1 , headerLine.length()).trim();
			}
			else
			{
				flightLog.wing = context.getResources().getString(R.string.unknown);
			}
		}
		else if (headerLine.toUpperCase().startsWith("SITSITE:", 2))
		{
			if (headerLine.length() > headerLine.indexOf(":") +1)
			{
				// A blank site name is filled later from flightStats.
				flightLog.startLocation = headerLine.substring(headerLine.indexOf(":") +1 , headerLine.length()).trim();
			}
		}
		else if (headerLine.toUpperCase().startsWith("DTE", 2))
		{
			try
			{
				if (headerLine.contains("DATE"))
				{
					// For "HFDTEDATE:ddMMyy,..." the date starts at index 10. The older
					// "HFDTEddMMyy" form has it at index 5.
					flightDate 			= dateFormat.parse(headerLine.substring(10,16)).getTime();
				}
				else
				{
					// The date must come before the B records, because each fix adds flightDate
					// when it is parsed.
					flightDate 			= dateFormat.parse(headerLine.substring(5,11)).getTime();
				}
			}
			catch (ParseException e)
			{
				AnalyticsLogger.logError("IGCINTERFACE", e.getMessage(), context);
			}
		}
	}

	/**
	 * This method generates, and saves the map points of the flight as track points.
	 */
	private void saveMapPoints()
	{
		//Remove all earlier copies of map points from the repository
		repository.deleteTrackPointsByType(this.flightLog.rowId, 2);
		//Go through each point in the map points list...
		for (LatLng point : this.flightStats.getTurnpoints())
		{
			TrackPoint tp 		= new TrackPoint();
			tp.pointType 		= 2;
			tp.latitude 	= (int) (point.latitude * 1E6);
			tp.longitude 	= (int) (point.longitude * 1E6);
			tp.flightId			= this.flightLog.rowId;
			repository.addTrackPoint(tp);
		}
	}

	/**
	 * This method parses a 'special extensions' record line to determine certain 
	 * additional properties: the maximum and minimum vario, and the distance.
	 * @param extensionLine String : The IGC extension line to parse.
	 */
	private void parseExtension(String extensionLine)
	{
		if (extensionLine.startsWith("XSX;", 1))
		{
			//Parse the max, min vario, distance...
			this.flightLog.minVario 		= Float.valueOf(extensionLine.substring(extensionLine.indexOf("MS:")+3, extensionLine.indexOf(';', extensionLine.indexOf("MS:"))));
			// Each value runs from its tag to the next ';'. Dist may end at the end of the line
			// instead.
			this.flightLog.maxVario 		= Float.valueOf(extensionLine.substring(extensionLine.indexOf("MC:")+3, extensionLine.indexOf(';', extensionLine.indexOf("MC:"))));
			this.flightLog.distance 		= Float.valueOf(extensionLine.substring(extensionLine.indexOf("Dist:")+5,(extensionLine.indexOf(';', extensionLine.indexOf("Dist:"))== -1)? extensionLine.length() : extensionLine.indexOf(';', extensionLine.indexOf("Dist:"))));
		}
	}

	/**
	 * This method writes fixes to the local database.
	 */
	private void saveFixes()
	{
		//Add the track points to the database
		repository.addTrackPoints(trackPoints);
	}
	
	/**
	 * This method imports and the IGC file, and saves the appropriate flight information to the local database.
	 * @return the id of the flight that was imported.
	 */
	public long importFile()
	{
		int count = 0;

		//Initialise data structures
		this.trackPoints.clear();
		
		//Create this flight log object
		this.createFlightLog();
		((ResultCallback)context).onResult(lineCount, count, "Reading file", false, this.flightLog.rowId);
		
		//Parse the file
		if (this.flightLog != null)
		{
			String line;

			try {
				Iterator<String> itr = lines.iterator();
				while(itr.hasNext())
				{	
					line = itr.next();
					parseLine( line );
					count = count +1;
					// Progress is reported every 600 lines. Only the first report carries the
					// rowId.
					if (count % 600 == 0)
					{
						((ResultCallback)context).onResult(lineCount, count, "Reading file", false, 0);
					}
				}
			}
			catch (Exception e) {
				AnalyticsLogger.logError("IGCINTERFACE", e.getMessage(), context);
				// Any parse failure aborts the import with -1. The flight row added in
				// createFlightLog is removed again, so no half-imported flight is left behind.
				repository.deleteFlight(this.flightLog.rowId);
				return -1L;
			}
			((ResultCallback)context).onResult(lineCount, count, "Processing file", false, 0);
			saveFixes();
			//Update and save the new records
			flightLog.startLocation 			= flightLog.startLocation.isEmpty()?flightStats.getSiteName():flightLog.startLocation;
			flightLog.maxAltitude	 	= flightStats.getMaxAltitude();
			flightLog.minAltitude 		= flightStats.getMinAltitude();
			flightLog.startAltitude 	= flightStats.getStartAltitude();
			flightLog.endAltitude 	= flightStats.getLandingAltitude();
			// Vario values from an LXSX record win; the computed ones are used only when the
			// stored value is 0.
			flightLog.maxVario 			= (flightLog.maxVario == 0)?flightStats.getMaxVario():flightLog.maxVario;
			flightLog.minVario 			= (flightLog.minVario == 0)?flightStats.getMinVario():flightLog.minVario;
			flightLog.startDateTime 		= flightStats.getStartTime();
			flightLog.duration 			= flightStats.getDuration();
			flightLog.windDirection		= flightStats.getWindBearing();
			flightLog.windSpeed			= flightStats.getWindSpeed();
			flightLog.cloudCover		= flightStats.getCloudCover();

			// This write saves all the statistics assigned above.
			setPhase(2);
			// This replaces any distance read from an LXSX record. It is saved by setPhase(0).
			flightLog.distance 			= flightStats.getDistance();
			saveMapPoints();//Generates the map points

			setPhase(0);
		}
		return flightLog.rowId;
	}

	/**
	 * This method parses the minimum set of tags needed to identify a flight log.
	 * @return Boolean: whether a flight with the file's start time is already stored
	 */
	public boolean flightExists()
	{
		FlightLog fl = new FlightLog();
		
		fl.startDateTime = 0;
		
		//Parse the file
		long date = 0;
		String line;
		try {
			// Scanning stops at the first fix that yields a nonzero start time. The date header
			// must precede that fix for the date to be included.
			while(((line =reader.readLine()) != null) && (fl.startDateTime == 0)) {
				if (line.charAt(0) == 'B')				//Fix Record
				{
					try
					{
						fl.startDateTime = timeFormat.parse(line.substring(1,7)).getTime() + date;
					}
					catch (Exception e)
					{
						AnalyticsLogger.logError("IGCINTERFACE", e.getMessage(), context);
					}
				}
				else if (line.charAt(0) == 'H')			//Header
				{
					//Get the date
					if (line.startsWith("DTE", 2))
					{
						try 
						{
							if (line.contains("DATE"))
							{
								date 			= dateFormat.parse(line.substring(10,16)).getTime();
							}
							else
							{
								date 			= dateFormat.parse(line.substring(5,11)).getTime();
							}
							
						}
						catch (Exception e)
						{
							AnalyticsLogger.logError("IGCINTERFACE", e.getMessage(), context);
						}
					}							
				}
			}
		}
		catch (Exception e) {
			AnalyticsLogger.logError("IGCINTERFACE", e.getMessage(), context);
		}
		
		// Uniqueness is judged on the start time found here only.
		return repository.flightExists(fl);
	}
}
