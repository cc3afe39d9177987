package com.cyriria.parajournal;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * This activity displays Google map as an overlay view.
 * The flight track can also be exported as KML from here.
 */
public class MapViewActivity extends FragmentActivity {

	/**
	 * Bounds in degrees, already divided by 10^6 from the stored integer coordinates.
	 */
	public static class FlightBounds {
		public double maxLat;
		public double maxLon;
		public double minLat;
		public double minLon;
	}

	// Private Properties
	private Button btnMapTypeChange;
	private Button btnExportKML;

	/** Is the database open and ready to accept data requests, set within onStart(). */
	private FlightLogDatabase dbFlightLog;

	/** Contains the active settings for the application. */
	private Setup setup;

	/** Defines the current flight under analysis. */
	private long flightId;

	/** In app Google maps. Will be used to plot the flight track overlays if the application has been configured to show this view. */
	private GoogleMap map;

	// ---------------------------
	// ---- Activity Overrides ---
	// ---------------------------
	

	/**
	* On start the database must be explicitly opened.
	*/
	@Override
	public void onStart() {
	   super.onStart();
	   dbFlightLog.openIfClosed();

		// setup google analytics as required
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/**
	* Data source is closed on stop, standard Android lifecycle design.
	*/
	@Override
	public void onStop() {
	    super.onStop();

	   // The database is closed on every stop and reopened in onStart.
	   dbFlightLog.close();

	   // close the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_view);		

		// init Google analytics
	    ((ParaJournalApp) getApplication()).getTracker();
	    
		// Show the Up button in the action bar.
		if (getActionBar() != null) { getActionBar().setDisplayHomeAsUpEnabled(true); }

		// The settings must load before init, because setUpMap reads setup.mapViewType.
		dbFlightLog = FlightLogDatabase.construct(this);
		setup = dbFlightLog.fetchOrCreateSettings();

		// applyIntent must run before init, because loadFlightTrack reads flightId.
		applyIntent();
		init();
	}
	
	// Initialisation
	
	private void init() {
		this.btnMapTypeChange = findViewById(R.id.mapType);
		this.btnExportKML = findViewById(R.id.exportKML);
		initMap();
		setListeners();
	}

	/**
	 * Initialises the listeners associated with this activities various controls.
	 */
	private void setListeners() {
		// Google map
		this.btnMapTypeChange.setOnClickListener(mapButtonClicked);
		this.btnExportKML.setOnClickListener(mapButtonClicked);
	}

	/**
	 * Assigned to both the various buttons for the map view.
	 */
	private View.OnClickListener mapButtonClicked = new View.OnClickListener() {
	    public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mapType:
					setMapType();
					break;
				case R.id.exportKML:
					// The export gets only the flight id and the application context.
					com.cyriria.parajournal.utilities.KmlExporter.exportKml(getApplicationContext(), com.cyriria.parajournal.database.FlightLogDatabase.getInstance(getApplicationContext()).getFlight(flightId));
					break;
			}
	    }
	};

	/**
	 * Changes the map type to be displayed, cycles through the possible types.
	 */
	private void setMapType() {
		// Without a map (not available on this device) there is nothing to change.
		if (map == null) { return; }
		int mapType = map.getMapType();
		mapType++;
		// This cycles NORMAL(1) to SATELLITE(2) to TERRAIN(3), then back to NORMAL. HYBRID(4) is
		// reached only from settings and steps to NORMAL.
		if (mapType > GoogleMap.MAP_TYPE_TERRAIN) { mapType = GoogleMap.MAP_TYPE_NORMAL; }
		this.map.setMapType(mapType);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_map_view, menu);
		return true;
	}

	/**
	 * Handles various actions available from the toolbar / action bar. Will navigate back to the flight shown on this map.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case R.id.menu_backToFlight:
			// Both the menu item and Up start a new FlightDetailActivity for this flight, using
			// ACTION 200 and "_id".
			case android.R.id.home:
				// Show the current flight details
				intent = new Intent(this, FlightDetailActivity.class);
				intent.putExtra("ACTION", 200);
		    	intent.putExtra("_id", flightId);
		    	startActivity(intent);
		        return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The intent defines if this activity is called to show a flight (currently the only option available).
	 * Also contains the ID of the flight to view. Note that the flight details are loaded from the database by the activity itself.
	 */
	private void applyIntent() {
		// examine the intent
		Intent intent = getIntent();
		switch (intent.getIntExtra("ACTION", 0)) {
			case 200:
				// A missing "_id" gives -1. Any ACTION other than 200 leaves flightId at 0.
				flightId = intent.getLongExtra("_id", -1);
				break;
	
			}
	}

	private void initMap() {
		// getMap can return null, for example when Play services are unavailable. In that case
		// nothing is drawn.
		if (map == null) {
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
					.getMap();
			if (map != null) { setUpMap(); }
		}
	}

	/**
	 * Intialises the map object. Sets the correct view type for the map as per user settings.
	 */
	private void setUpMap() {
		// map properties
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setCompassEnabled(true);
		map.getUiSettings().setAllGesturesEnabled(true);
		// set map type, convert from settings type
		switch (setup.mapViewType) {
			// Settings values 0 to 3 map to map types. Any other value keeps the map's default
			// type.
			case 0:
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
			case 1:
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				break;
			case 2:
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;
			case 3:
				map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				break;
		}

		// Existing overlays are cleared before the track and markers are drawn again.
		map.clear();
		final FlightBounds flightBounds = loadFlightTrack(flightId);
		final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
		if (mapView != null &&
				mapView.getViewTreeObserver() != null &&
				mapView.getViewTreeObserver().isAlive()) {
				// newLatLngBounds with padding needs the map to have a size, so the camera move
				// waits for the first layout pass.
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								LatLngBounds.Builder bld = new LatLngBounds.Builder();
								// The two corners are enough for the builder to span the whole
								// track. 50 is the padding in pixels.
								bld.include(new LatLng(flightBounds.maxLat, flightBounds.maxLon));
								bld.include(new LatLng(flightBounds.minLat, flightBounds.minLon));
								LatLngBounds bounds = bld.build();
								map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
								// Remove listener to prevent position reset on camera move.
								mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
				});
		}
	}

	/**
	 * Converts lat / long points into a flight track.
	 * Draws the flight track start mark, end mark and the actual track itself.
	 */
	private FlightBounds loadFlightTrack(long _flightId) {
		flightId = _flightId;
		Cursor c = dbFlightLog.fetchAllFlightTrackPoints(flightId, 0);
		FlightTrackPoint flightTrackPoint = null;
		PolylineOptions flightTrack = new PolylineOptions();
		PolylineOptions flightTrack3TP = new PolylineOptions();
		boolean first = true;
		// The starting extremes are in 10^6 units: 9×10^7 is 90° and 18×10^7 is 180°, so any real
		// point replaces them.
		double minLat =  9 * Math.pow(10, 7);
		double maxLat = -9 * Math.pow(10, 7);
		double minLon =  18 * Math.pow(10, 7);
		double maxLon = -18 * Math.pow(10, 7);
		FlightBounds returnValue = new FlightBounds();
		// test for flight data
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			while (!c.isAfterLast()) {
				flightTrackPoint = FlightTrackPoint.createFromCursor(c);
				// add a marker for the take off point and set altitude
				if (first) {
					// The barometric altitude is used unless it is 0, in which case the GPS
					// altitude is used.
					map.addMarker(new MarkerOptions().position(new LatLng(flightTrackPoint.lat / Math.pow(10, 6), flightTrackPoint.lon / Math.pow(10, 6))).icon(BitmapDescriptorFactory.fromResource(R.drawable.flightstart))
							.title("Start")
							.snippet("Altitude: " + Integer.toString(Conversion.convertAltitudeFromBase(flightTrackPoint.altB == 0 ? flightTrackPoint.altG : flightTrackPoint.altB, setup.unitAltitude)) ));
					// handled first flight trackpoint
					first = false;
				}
				// next recorded point, plot lat/long
				flightTrack.add(new LatLng(flightTrackPoint.lat / Math.pow(10, 6), flightTrackPoint.lon / Math.pow(10, 6)));
				if (flightTrackPoint.lat < minLat) { minLat = flightTrackPoint.lat; }
				if (flightTrackPoint.lat > maxLat) { maxLat = flightTrackPoint.lat; }
				if (flightTrackPoint.lon < minLon) { minLon = flightTrackPoint.lon; }
				if (flightTrackPoint.lon > maxLon) { maxLon = flightTrackPoint.lon; }
				// on to the next point
				c.moveToNext();
			}
			// draw the flight track
			flightTrack.color(Color.BLACK);
			// The same points are added twice, wide black first and then narrow red, giving the
			// red track a dark border.
			flightTrack.width(9);
			flightTrack.geodesic(true);
			map.addPolyline(flightTrack);
			flightTrack.color(Color.RED);
			flightTrack.width(5);
			flightTrack.geodesic(true);
			map.addPolyline(flightTrack);

			// add a marker for the last point
			if (flightTrackPoint != null) {
				map.addMarker(
						new MarkerOptions().position(new LatLng(flightTrackPoint.lat / Math.pow(10, 6), flightTrackPoint.lon / Math.pow(10, 6))).icon(BitmapDescriptorFactory.fromResource(R.drawable.flightend))
						.title("Landing")
						.snippet("Altitude: " + Integer.toString(Conversion.convertAltitudeFromBase(flightTrackPoint.altB == 0 ? flightTrackPoint.altG : flightTrackPoint.altB, setup.unitAltitude)) ));
			}

			returnValue.maxLat = maxLat / Math.pow(10, 6);
			returnValue.maxLon = maxLon / Math.pow(10, 6);
			returnValue.minLat = minLat / Math.pow(10, 6);
			returnValue.minLon = minLon / Math.pow(10, 6);
		} else {
			// no track points, set default coordinates
			returnValue.maxLat = 58.475827;
			returnValue.maxLon = 43.193359;
			returnValue.minLat = 34.893941;
			returnValue.minLon = -14.067383;			
		}
		// The first cursor is closed before the variable is reused for the turnpoint query.
		c.close();
		// draw the turnpoints as markers
		c = dbFlightLog.fetchAllFlightTrackPoints(flightId, 2);
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			while (!c.isAfterLast()) {
				flightTrackPoint = FlightTrackPoint.createFromCursor(c);
				flightTrack3TP.add(new LatLng(flightTrackPoint.lat / Math.pow(10, 6), flightTrackPoint.lon / Math.pow(10, 6)));
				// draw a marker when the point is neither the first point nor the final point
				if (!c.isFirst() && !c.isLast()) {
					// The anchor at 0.5, 0.5 centres the icon on the point rather than on its
					// bottom edge.
					map.addMarker(new MarkerOptions().position(new LatLng(flightTrackPoint.lat / Math.pow(10, 6), flightTrackPoint.lon / Math.pow(10, 6))).anchor((float) 0.5, (float) 0.5).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_tp))
							.title("TP" + Integer.toString(c.getPosition())));
				}
				// on to the next point
				c.moveToNext();
			}
			// draw the 3 turn point flight
			flightTrack3TP.color(Color.BLUE);
			flightTrack3TP.width(3);
			flightTrack3TP.geodesic(true);
			map.addPolyline(flightTrack3TP);
		}
		c.close();
			
		return returnValue;
	}	
}
