package com.cyriria.parajournal;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Imports one IGC file from a stream into a new flight row plus its track points.
 */
public class IGCInterface {

	private static final String LOGTAG = "IGCINTERFACE";
	
	private FlightLogDatabase dbFlightLog ;
	private Setup setup;
	private Context context;
	private BufferedReader reader;
	private DateFormat sdfTimeStamp;
	private DateFormat sdfDateStamp;
	private long startDate;
	private Flight flight;
	private FlightComputer flightComputer;
	private List<FlightTrackPoint> flightTrackPoints = new ArrayList<FlightTrackPoint>();
	
	// Constructor for importing flight
	public IGCInterface(Context _context, InputStream _inputStream) {
		context = _context;
		flightComputer = new FlightComputer(context);
		// Open reader for input stream
		try {
		reader = new BufferedReader(new InputStreamReader(_inputStream));
		// Set mark so we can reset the reader back to the top later
		reader.mark(10000000);
		} catch (Exception e) {
			Debug.e(LOGTAG, e.getMessage(), context);
		}
		// Parsed in UTC, HHmmss gives milliseconds since midnight; for example, "093000" gives
		// 34200000. Adding the DTE midnight gives the epoch time.
		sdfTimeStamp = new SimpleDateFormat("HHmmss", Locale.getDefault());
		sdfDateStamp = new SimpleDateFormat("ddMMyy", Locale.getDefault());
		
		// Get setup
		dbFlightLog = FlightLogDatabase.construct(context);
		setup = dbFlightLog.fetchOrCreateSettings();
		
		// All date/time will be stored in UTC only
		sdfTimeStamp.setTimeZone(TimeZone.getTimeZone("UTC"));
		sdfDateStamp.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * Consumes the reader, so importIGC must reset before reading. startDateTime stays 0 if no B
	 * record follows a DTE header. An empty line throws in charAt and ends the scan.
	 */
	public boolean isPossibleDuplicate() {
		Flight flightToImport = new Flight();
		long dateToImport = 0;
		flightToImport.startDateTime = 0;
		try {
			String recordLine = "";
			while ((recordLine = reader.readLine()) != null) {
				
				// Checked on the line after the first B record, which stops the scan.
				if (flightToImport.startDateTime != 0) break;
				// Read records until the first B record gives the start date/time
				if (recordLine.charAt(0) == 'B') {
					// B point
					try {
						Date myDate = sdfTimeStamp.parse(recordLine.substring(1, 7));
						flightToImport.startDateTime = myDate.getTime() + dateToImport;
					} catch (Exception e) {
						Debug.e(LOGTAG, e.getMessage(), context);
					}
				} else if (recordLine.charAt(0) == 'H') {
					// Offset 2 skips the "H" and the source letter. Characters 5 to 10 are the six
					// ddMMyy digits.
					if (recordLine.startsWith("DTE", 2)) {
						try {
							Date myDate = sdfDateStamp.parse(recordLine.substring(5, 11));
							dateToImport = myDate.getTime();
						} catch (Exception e) {
							Debug.e(LOGTAG, e.getMessage(), context);
						}
					}
				}
			}
		} catch (Exception e) {
			Debug.e(LOGTAG, e.getMessage(), context);
		}
		
		// Check if the proposed flight will make a unique database entry.
		return dbFlightLog.isPossibleDuplicateFlight(flightToImport);
	}

	// Import single flight into database from IGC
	public long importIGC() {
		flightTrackPoints.clear();
		int numPoints = 0;
		// The flight row is inserted first so its id exists for the track points.
		createFlight();
		if (flight != null) {
			try {	
				// Reset the reader
				reader.reset();
				// Process the IGC lines and create a flight object with the file data
				String recordLine = "";
				while ((recordLine = reader.readLine()) != null) {
					processRecord(recordLine);
					// Counts every line, not only B records.
					numPoints++;
				}
				// Close the reader
				reader.close();
			} catch (Exception e) {
				Debug.e(LOGTAG, e.getMessage(), context);
				// The flight row inserted above is removed again, and the reader and the database
				// are closed, so a failed import leaves nothing behind.
				dbFlightLog.deleteFlight(flight.id);
				try { reader.close(); } catch (java.io.IOException ignored) { }
				dbFlightLog.close();
				return -1;
			}
			// A site name from the file header wins over the computed start location.
			flight.startLocation = flight.startLocation.isEmpty() ? flightComputer.getStartLocation() : flight.startLocation;
			flight.maxAltitude = flightComputer.getMaxAltitude();
			flight.minAltitude = flightComputer.getMinAltitude();
			flight.startAltitude = flightComputer.getStartAltitude();
			flight.endAltitude = flightComputer.getEndAltitude();
			// Values already set from an XSX L record take priority over computed ones.
			if (flight.maxVario == 0) flight.maxVario =flightComputer.getMaxVario();
			if (flight.minVario == 0) flight.minVario = flightComputer.getMinVario();
			flight.startDateTime = flightComputer.getStartDateTime();
			flight.duration = flightComputer.getDuration();
			// Turnpoints are searched only for files under 1000 lines. Larger files keep any
			// distance the XSX record set.
			if (numPoints < 1000) {
				flight.distance = flightComputer.getDistance3TP();
				// Create the TP's										
				createTurnPoints();
			}
			updateFlight();
	
		}
		dbFlightLog.close();
		return flight.id;
	}
	
	// Store the turnpoints
	private void createTurnPoints() {
		// Create the TP's										
		LatLng tps[] = flightComputer.getTPFreeFlight();
		// Old OLC3TP points are removed first so a repeat run does not duplicate them.
		dbFlightLog.deleteFlightTrackPoints(flight.id, FlightTrackPoint.TYPE_OLC3TP);
		for (int x=0; x<tps.length; x++) {
			FlightTrackPoint ft = new FlightTrackPoint();
			ft.type = FlightTrackPoint.TYPE_OLC3TP;
			ft.lat = (int)(tps[x].latitude * 1E6);
			ft.lon = (int)(tps[x].longitude * 1E6);
			ft.flightId = flight.id;
			dbFlightLog.insertFlightTrackPoint(ft);
		}
	}
	
	
	public void createFlight() {
		// Create new flight entry in database
		flight = Flight.initValues(setup, dbFlightLog);
		flight.startLocation = "";
		flight.id = dbFlightLog.insertFlight(flight);
	}

	public void updateFlight() {
		dbFlightLog.updateFlight(flight);
		dbFlightLog.insertFlightTrackPoints(flightTrackPoints);
	}
	
	private void processRecord(String recordLine) {
		if (recordLine.charAt(0) == 'H') {
			// H line
			readH(recordLine);
			
		} else if (recordLine.charAt(0) == 'B') {
			// B point
			readB(recordLine);
			
		} else if (recordLine.charAt(0) == 'L') {
			// L - Possible XSX data
			readL(recordLine);
		}
	}
	
	private void readH(String recordLine) {
		// H Lines
		if (recordLine.toUpperCase().startsWith("GTYGLIDERTYPE:", 2)) {
			// Text after the colon, trimmed. If nothing follows the colon, the glider type becomes
			// the localized "unknown", while the site is left unchanged.
			if (recordLine.length() > (recordLine.indexOf(":")+1)) {
				flight.wing = recordLine.substring(recordLine.indexOf(":")+1).trim();
			} else {
				flight.wing = context.getResources().getString(R.string.unknown);
			}
		} else if (recordLine.toUpperCase().startsWith("SITSITE:", 2)) {
			if (recordLine.length() > (recordLine.indexOf(":")+1)) {
				flight.startLocation = recordLine.substring(recordLine.indexOf(":")+1).trim();
			}
		} else if (recordLine.toUpperCase().startsWith("DTE", 2)) {
			try {
				Date myDate = sdfDateStamp.parse(recordLine.substring(5, 11));
				startDate = myDate.getTime();
			} catch (Exception e) {
				Debug.e(LOGTAG, e.getMessage(), context);
			}
		}
	}
	
	private void readB(String recordLine) {
		FlightTrackPoint _flightTrackPoint = new FlightTrackPoint(); 
		_flightTrackPoint.flightId = flight.id;
		try {
			Date myDate = sdfTimeStamp.parse(recordLine.substring(1, 7));
			_flightTrackPoint.timeStamp = myDate.getTime() + startDate;
			// Only from the third sample on: a time earlier than the first sample is taken as past
			// midnight and gets one day added (86400000 ms), once.
			if ((flightTrackPoints.size() > 1) && (_flightTrackPoint.timeStamp < flightTrackPoints.get(0).timeStamp)) {
				// point added after midnight, add one day
				_flightTrackPoint.timeStamp += (1000*60*60*24); 
			}
		} catch (Exception e) {
			Debug.e(LOGTAG, e.getMessage(), context);
		}
		// Fixed B layout: time 1-6, latitude DDMMmmm plus N/S, longitude DDDMMmmm plus E/W,
		// validity at 24. For example, "4712345N" gives 47 + 12.345/60 = 47.20575, stored as
		// 47205750. Parse errors here are not caught in this method and abort the import.
		int latDD = Integer.parseInt(recordLine.substring(7, 9));
		int latMM = Integer.parseInt(recordLine.substring(9, 11));
		double latMMM = Integer.parseInt(recordLine.substring(11, 14));
		int lonDDD = Integer.parseInt(recordLine.substring(15, 18));
		int lonMM = Integer.parseInt(recordLine.substring(18, 20));
		double lonMMM = Integer.parseInt(recordLine.substring(20, 23));
		_flightTrackPoint.lat = (int)((latDD + ((latMM + (latMMM)/1000) / 60)) * ((recordLine.charAt(14) == 'N') ? 1 : -1) * 1E6);
		_flightTrackPoint.lon = (int)((lonDDD + ((lonMM + (lonMMM)/1000) / 60)) * ((recordLine.charAt(23) == 'E') ? 1 : -1) * 1E6);
		// Altitudes are read only for a valid 'A' fix; otherwise both stay 0.
		if (recordLine.charAt(24) == 'A') {
			_flightTrackPoint.altB = Integer.valueOf(recordLine.substring(25, 30));
			_flightTrackPoint.altG = Integer.valueOf(recordLine.substring(30, 35));
		}
		_flightTrackPoint.type = FlightTrackPoint.TYPE_FLIGHTPATH;
		_flightTrackPoint.cylRadius = 0;
		flightTrackPoints.add(_flightTrackPoint);
		flightComputer.addSample(_flightTrackPoint);
	}
	
	private void readL(String recordLine) {
		// If present XSX data is the only L record we are interested in
		if (recordLine.startsWith("XSX;", 1)) {
			// Each value is the text between its tag and the next ';'. Dist may instead end the
			// line.
			flight.minVario = Float.valueOf(recordLine.substring(recordLine.indexOf("MS:")+3, recordLine.indexOf(';', recordLine.indexOf("MS:"))));
			flight.maxVario = Float.valueOf(recordLine.substring(recordLine.indexOf("MC:")+3, recordLine.indexOf(';', recordLine.indexOf("MC:"))));
			flight.distance = Float.valueOf(recordLine.substring(recordLine.indexOf("Dist:")+5, (recordLine.indexOf(';', recordLine.indexOf("Dist:")) == -1) ? recordLine.length() : recordLine.indexOf(';', recordLine.indexOf("Dist:"))));
		}
	}
}
