/*
 * Shows and edits one flight on a single page, with text fields, date and time pickers, option
 * toggles, a cloud-cover icon you can tap, a wind arrow you can drag and, when the flight has a
 * track, a map of it. onCreateView binds the views in init, attaches the touch handlers and shows
 * the current coach-mark step. flightToGUI copies the shared flight into the views, converting
 * stored base-unit values into the units chosen in setup, and guiToFlight converts them back. Most
 * numeric fields show a stored 0 as empty. The cloud and wind widgets keep their current values in
 * their view tags, and guiToFlight reads those tags back into the flight.
 */
package com.cyriria.parajournal.flightDetail;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cyriria.parajournal.Conversion;
import com.cyriria.parajournal.Debug;
import com.cyriria.parajournal.Flight;
import com.cyriria.parajournal.FlightComputer;
import com.cyriria.parajournal.FlightLogDatabase;
import com.cyriria.parajournal.FlightTrackPoint;
import com.cyriria.parajournal.MapViewActivity;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.Setup;
import com.cyriria.parajournal.custom.AutoCompleteEditTextCustom;
import com.cyriria.parajournal.custom.EditTextCustom;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ActionViewTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The views bound in init are held in fields. flight, setup, context, showcaseView and
 * activityCommunicator are used here but are not declared in this class, so they come from
 * FlightDetailFragment.
 */
public class FlightDetailFragment_Single extends FlightDetailFragment {

	private static final String LOGTAG = "FLIGHTDETAILFRAGMENT_SINGLE";

	/**
	 * Nine entries, indexed by cloud cover value 0 to 8. Neighbouring values share icons, so 1 and
	 * 2 both show cloud12. The gesture handlers step the index by 2 and wrap between 0 and 8.
	 */
	private static final Integer[] cloudIconDrawables = {
            R.drawable.cloud0, R.drawable.cloud12, R.drawable.cloud12,
            R.drawable.cloud345, R.drawable.cloud345, R.drawable.cloud345,
            R.drawable.cloud67, R.drawable.cloud67, R.drawable.cloud8};

	/**
	 * Bound in init, filled by flightToGUI and updateFlightFromBackground, and read back by
	 * guiToFlight.
	 */
	private EditTextCustom edtStartAltitude, edtEndAltitude, edtMaxAltitude,
                            edtMinAltitude, edtTemperature, edtWindSpeed,
                            edtMaxVario, edtMinVario, edtDistance, edtDurationHour,
                            edtDurationMinute, edtNotes;
	/**
	 * Offers suggestions from adapterStartLocations. Its focus listener may fetch a new start
	 * altitude from the database.
	 */
	public AutoCompleteEditTextCustom edtStartLocation;
	private AutoCompleteEditTextCustom edtWing;
	/**
	 * btnTow and btnPowered map to startMethod 1 and 2, and onCheckedChangeListenerStartMethod
	 * keeps them from both being checked. The other toggles each map to a 0/1 flag on the flight.
	 */
	private ToggleButton btnTow, btnPowered, btnType, btnTandem, btnHike,
                            btnOutLanding, btnComp, btnReserve, btnToplanding;
    /**
     * Hidden in init, yet its checked state is still set from isFavourite and copied back to it.
     */
    private ToggleButton btnSetFavourite;
	private DatePicker dtStartDate;
	private TimePicker dtStartTime;
	/**
	 * Filled from database lists in updateAutoCompleteAdapters. Later calls reuse these adapters.
	 */
	private ArrayAdapter<String> adapterStartLocations, adapterWings;

	private FlightLogDatabase dbFlightLog;
	/**
	 * imgCloud's tag holds the cloud cover index and imgWind's tag holds the wind direction in
	 * whole degrees. guiToFlight reads these tags, not the images.
	 */
	private ImageView imgCloud, imgWind;
	private TextView lblUnitTemperature, lblUnitMaxAltitude, lblUnitMinAltitude,
                        lblUnitWindSpeed, lblUnitMaxVario, lblUnitMinVario,
                        lblUnitDistance, lblUnitStartAltitude, lblUnitEndAltitude;
	/**
     * Map showing the flight track.
     */
	private GoogleMap map;
	/**
	 * Used only to dim and undim page sections while coach marks are shown.
	 */
	private View altitudeBox, optionBox, weatherControls, startLocationWingBox;

    /**
     * Factory for this fragment.
     */
    public static FlightDetailFragment_Single newInstance(Setup _setup, FlightLogDatabase _dbFlightLog) {
        FlightDetailFragment_Single fragment = new FlightDetailFragment_Single();
        fragment.setSetup(_setup);
        fragment.setDBFlightLog(_dbFlightLog);
        return fragment;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View fragmentLayout = inflater.inflate(R.layout.fragment_flight_details_single, container, false);
	    // init must run first, because setEventHandlers and showCoachMarkQueue use the views it
	    // binds.
	    init(fragmentLayout);
	    setEventHandlers();
        // Keeps this instance across configuration changes, so the setup and database references
        // given to newInstance are kept as well.
        setRetainInstance(true);

        super.onCreateView(inflater, container, savedInstanceState);

		// CoachMarks
        showCoachMarkQueue();

	    return fragmentLayout;
	}

    @Override
    protected void init(View _view) {
	    if (dbFlightLog == null) {
            // Fatal error: Exit
            Debug.e(LOGTAG, "Called init() with dbFlight log null", getActivity().getApplicationContext());
            getActivity().finish();
            return;
        }
        // Settings are loaded from the database only when newInstance was given none.
        if (setup == null) {
			// Make sure the database is open before loading the settings
        	dbFlightLog.openIfClosed();
        	setup = dbFlightLog.fetchOrCreateSettings();
        }

		// The adapters must exist before the autocomplete fields below are bound, because they are
		// attached to those fields.
		updateAutoCompleteAdapters();

	    // With a null view, only the settings and the adapters are prepared.
	    if (_view != null) {
		    edtStartLocation = _view.findViewById(R.id.startLocation);
		    edtWing = _view.findViewById(R.id.wing);
		    dtStartDate = _view.findViewById(R.id.startDate);
            dtStartTime = _view.findViewById(R.id.startTime);

            edtWindSpeed = _view.findViewById(R.id.windSpeed);
		    edtTemperature = _view.findViewById(R.id.temperature);
		    edtStartAltitude = _view.findViewById(R.id.startAltitude);
		    edtEndAltitude = _view.findViewById(R.id.endAltitude);
		    edtMaxAltitude = _view.findViewById(R.id.maxAltitude);
		    edtMinAltitude = _view.findViewById(R.id.minAltitude);
		    edtMaxVario = _view.findViewById(R.id.maxVario);
		    edtMinVario = _view.findViewById(R.id.minVario);
		    edtDurationHour = _view.findViewById(R.id.durationHour);
		    edtDurationMinute = _view.findViewById(R.id.durationMinute);
		    edtDistance = _view.findViewById(R.id.distance);
		    lblUnitWindSpeed = _view.findViewById(R.id.unitWindSpeed);
		    lblUnitTemperature = _view.findViewById(R.id.unitTemperature);
		    lblUnitDistance = _view.findViewById(R.id.unitDistance);
		    lblUnitStartAltitude = _view.findViewById(R.id.unitStartAltitude);
		    lblUnitEndAltitude = _view.findViewById(R.id.unitEndAltitude);
		    lblUnitMaxAltitude = _view.findViewById(R.id.unitMaxAltitude);
		    lblUnitMinAltitude = _view.findViewById(R.id.unitMinAltitude);
		    lblUnitMaxVario = _view.findViewById(R.id.unitMaxVario);
		    lblUnitMinVario = _view.findViewById(R.id.unitMinVario);
		    imgWind = _view.findViewById(R.id.weatherWindDirection);
		    imgCloud = _view.findViewById(R.id.weatherCloudCover);
		    edtNotes = _view.findViewById(R.id.notes);
		    btnTow = _view.findViewById(R.id.swStartMethod);
		    btnType = _view.findViewById(R.id.swType);
		    btnHike = _view.findViewById(R.id.swHike);
		    btnTandem = _view.findViewById(R.id.swTandem);
		    btnOutLanding = _view.findViewById(R.id.swOutlanding);
		    btnComp = _view.findViewById(R.id.swComp);
		    btnReserve = _view.findViewById(R.id.swReserve);
		    btnToplanding = _view.findViewById(R.id.swToplanding);
            btnPowered = _view.findViewById(R.id.swPowered);
            btnSetFavourite = _view.findViewById(R.id.setFavourite);

            // The favourite toggle is hidden and has no text. Its checked state still round-trips
            // through the flight.
            btnSetFavourite.setText(null);
            btnSetFavourite.setTextOn(null);
            btnSetFavourite.setTextOff(null);
            btnSetFavourite.setVisibility(View.GONE);

		    dtStartTime.setIs24HourView(true);
            edtStartLocation.setAdapter(adapterStartLocations);
		    // Suggestions appear after one typed character.
		    edtStartLocation.setThreshold(1);
		    edtWing.setAdapter(adapterWings);
		    edtWing.setThreshold(1);

		    // setup.useStandardFont is used as an index into Setup.FONTLIST for every text field.
		    edtStartLocation.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
            edtWing.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
            edtWindSpeed.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
            edtTemperature.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
            edtStartAltitude.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
            edtEndAltitude.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
            edtMaxAltitude.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
            edtMinAltitude.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
            edtMaxVario.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
            edtMinVario.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
            edtDurationHour.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
            edtDurationMinute.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
            edtDistance.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
            edtNotes.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);

            setUnitLabels();

            // Views for coach marks
		    startLocationWingBox = _view.findViewById(R.id.startLocationWingBox);
            weatherControls = _view.findViewById(R.id.weatherControls);
            optionBox = _view.findViewById(R.id.optionBox);
            altitudeBox = _view.findViewById(R.id.altitudesBox);

            // The base init runs only after all of this class's view fields are set.
            super.init(_view);

		    // Fetch the start altitude when focus changes on the start location
		    // Update only if there really was a change
		    edtStartLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			    @Override
			    public void onFocusChange(View v, boolean hasFocus) {
					// Runs whenever focus is gained or lost. Comparing with the stored location
					// means an unchanged name doesn't overwrite a start altitude the user typed.
					if (setup.flightAutoFetchAlt == 1 && !flight.startLocation.equals(edtStartLocation.getTextString())) {
						// Update flight with new text
						guiToFlight();
						flight.startAltitude = dbFlightLog.getStartAltitudeFromStartLocation(flight.startLocation);

						// Inform answering activity to update page
						activityCommunicator.refreshPages();
					}
			    }
		    });

            // Selecting either Tow or Powered unselects the other one
            btnTow .setOnCheckedChangeListener(onCheckedChangeListenerStartMethod);
            btnPowered .setOnCheckedChangeListener(onCheckedChangeListenerStartMethod);
	    }
    }

    /**
     * Fetches the map from the map fragment and sets it up.
     */
    private void initMap() {
        // Only look up the map fragment when a fragment manager is available
        if (getFragmentManager() != null) {
            // If the fragment is not found, map keeps its earlier value, and setupMap runs only
            // when map is non-null.
            if (getFragmentManager().findFragmentById(R.id.mapView) != null) {
                map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapView)).getMap();
            }
        }
        // Check if we were successful in obtaining the map.
        if (map != null) {
            setupMap();
        }
    }

    /**
     * Sets up the map.
     */
    private void setupMap() {
        // Various UI settings to the Map
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setAllGesturesEnabled(true);

        // Set Map Type preference, defined in Setup.
        switch (setup.useSatelliteMap) {
            // Values outside 0 to 3 leave the map type as it was.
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

        // Removes markers and lines from any earlier call before the track is drawn again.
        map.clear();

        // Save the bounds of the track that we are drawing on the map
        // After map is drawn, the view has been drawn and we can find out how
        // big the map object are

        // Load and draw flight data, returns bounds for the flights
        final MapViewActivity.FlightBounds flightBounds = loadFlightTrack();

        // Uses the same fragment lookup as initMap, so the map's own view is the one watched for
        // layout.
        final View mapView = getFragmentManager().findFragmentById(R.id.mapView).getView();

        // newLatLngBounds with padding needs the map view to have a size, so the camera move waits
        // for a layout pass.
        if (mapView != null && mapView.getViewTreeObserver() != null && mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {

                        	// Take the bounds of all the track points from database loading and make sure
                        	// that the upper left corner and bottom right corner is visible on the map
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            builder.include(new LatLng(flightBounds.maxLat, flightBounds.maxLon));
                            builder.include(new LatLng(flightBounds.minLat, flightBounds.minLon));
                            // The padding of 50 pixels keeps the start and end of the track away
                            // from the map's edges.
                            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));

                            // Remove the layout listener
                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        }
                    });
        }
    }

    // Draws the flight track with start and landing marks and returns its latitude/longitude bounds
    private MapViewActivity.FlightBounds loadFlightTrack()
    {
        Cursor c;
        FlightTrackPoint flightTrackPoint = null;
        boolean first = true;

        PolylineOptions flightTrack = new PolylineOptions();

        // Define bounds
        double minLat = 90000000;
        double maxLat = -90000000;
        double minLon = 180000000;
        double maxLon = -180000000;
        MapViewActivity.FlightBounds returnValue = new MapViewActivity.FlightBounds();

        // Default region when no track points exist
        final double dfltMaxLat = 58475827;
        final double dfltMaxLon = -14067383;
        final double dfltMinLat = 34893941;
        final double dfltMinLon = 43193359;
        // Request all track points
        c = dbFlightLog.fetchAllFlightTrackPoints(flight.id, 0);


        // Draw the combined flight
        if (c.getCount() > 0) {
            // Load them one by one into arrays
            c.moveToFirst();

            while (!c.isAfterLast()) {
                flightTrackPoint = FlightTrackPoint.createFromCursor(c);

                // Only the first row gets the start marker. Its snippet shows altB, or altG when
                // altB is 0, converted to the altitude unit in setup.
                if (first) {
                	// On top the start mark
                	map.addMarker(new MarkerOptions()
                        .position(new LatLng(flightTrackPoint.lat/1E6, flightTrackPoint.lon/1E6))
                        .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.flightstart))
                        .title("Start")
                        		.snippet("Altitude: " + Integer.toString(Conversion.convertAltitudeFromBase(
                                flightTrackPoint.altB == 0 ? flightTrackPoint.altG : flightTrackPoint.altB,
                                setup.unitAltitude ))));
                    first = false;
                }

                flightTrack.add(new LatLng(flightTrackPoint.lat/1E6, flightTrackPoint.lon/1E6));

                // Update min and max coordinates
                if (flightTrackPoint.lat < minLat) {
                	minLat = flightTrackPoint.lat;
                }
                if (flightTrackPoint.lat > maxLat) {
                	maxLat = flightTrackPoint.lat;
                }
                if (flightTrackPoint.lon < minLon) {
                	minLon = flightTrackPoint.lon;
                }
                if (flightTrackPoint.lon > maxLon) {
                	maxLon = flightTrackPoint.lon;
                }

                c.moveToNext();
            }

            // Unless fast drawing is set, the same points are added twice, first 9 wide in black
            // and then 5 wide in red, which gives the red track a black border.
            if (setup.useFastDrawRoute != 1) {
                // Draw black outline
                flightTrack.color(Color.BLACK);
                flightTrack.width(9);
                flightTrack.geodesic(true);
                map.addPolyline(flightTrack);
            }
            // Draw red inline
            flightTrack.color(Color.RED);
            flightTrack.width(5);
            flightTrack.geodesic(true);
            map.addPolyline(flightTrack);
            // After the loop, flightTrackPoint holds the last row read, so the landing marker goes
            // on the final track point.
            if (flightTrackPoint != null) {
            	// On top the end mark
            	map.addMarker(new MarkerOptions()
                	.position(new LatLng(flightTrackPoint.lat/1E6, flightTrackPoint.lon/1E6))
                   	.icon(BitmapDescriptorFactory.fromResource(R.drawable.flightend))
                   		.title("Landing")
                   		.snippet("Altitude: " + Integer.toString(Conversion.convertAltitudeFromBase(
                               flightTrackPoint.altB == 0 ? flightTrackPoint.altG : flightTrackPoint.altB,
                               setup.unitAltitude ))));
            }
            // Set latitude and longitude values in the bounds, corresponding to the track points just loaded
        	returnValue.maxLat = maxLat/1E6;
        	returnValue.maxLon = maxLon/1E6;
        	returnValue.minLat = minLat/1E6;
        	returnValue.minLon = minLon/1E6;
        }
        else {
        	// If no track points exist, initialize the map to the default region
        	returnValue.maxLat = dfltMaxLat/1E6;
        	returnValue.maxLon = dfltMaxLon/1E6;
        	returnValue.minLat = dfltMinLat/1E6;
        	returnValue.minLon = dfltMinLon/1E6;
        }
        // The cursor is closed on both branches before returning.
        c.close();

        return returnValue;
    }





	/**
	 * Each label is null-checked. The four altitude labels use the altitude unit and both vario
	 * labels use the vertical speed unit.
	 */
	private void setUnitLabels() {
		if (lblUnitWindSpeed != null) {
			lblUnitWindSpeed.setText(Conversion.getWindSpeedUnitString(setup.unitWindSpeed, context));
		}
		if (lblUnitTemperature != null) {
			lblUnitTemperature.setText(Conversion.getTemperatureUnitString(setup.unitTemperature, context));
		}
		if (lblUnitDistance != null) {
			lblUnitDistance.setText(Conversion.getDistanceUnitString(setup.unitDistance, context));
		}
		if (lblUnitStartAltitude != null) {
			lblUnitStartAltitude.setText(Conversion.getAltitudeUnitString(setup.unitAltitude, context));
		}
		if (lblUnitEndAltitude != null) {
			lblUnitEndAltitude.setText(Conversion.getAltitudeUnitString(setup.unitAltitude, context));
		}
		if (lblUnitMaxAltitude != null) {
			lblUnitMaxAltitude.setText(Conversion.getAltitudeUnitString(setup.unitAltitude, context));
		}
		if (lblUnitMinAltitude != null) {
			lblUnitMinAltitude.setText(Conversion.getAltitudeUnitString(setup.unitAltitude, context));
		}
		if (lblUnitMaxVario != null) {
			lblUnitMaxVario.setText(Conversion.getVerticalSpeedUnitString(setup.unitVerticalSpeed, context));
		}
		if (lblUnitMinVario != null) {
			lblUnitMinVario.setText(Conversion.getVerticalSpeedUnitString(setup.unitVerticalSpeed, context));
		}
	}

    /**
     * Both listeners return true, so the view keeps receiving the rest of each touch sequence. The
     * gesture detectors need the whole sequence to recognise taps, flings and scrolls.
     */
    private void setEventHandlers() {
	    // Set controls for the weather portion
	    final GestureDetector gestureDetectorCloudCover = new GestureDetector(new GestureListenerCloudCover());
	    imgCloud.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
			    gestureDetectorCloudCover.onTouchEvent(event);
			    return true;
		    }
	    });
	    final GestureDetector gestureDetectorWindDirection = new GestureDetector(new GestureListenerWindDirection());
	    imgWind.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
			    gestureDetectorWindDirection.onTouchEvent(event);
			    return true;
		    }
	    });
    }





	/************************************************************************************************
	 * Gesture handling for cloud cover and wind direction
	 ************************************************************************************************/
	    class GestureListenerCloudCover extends GestureDetector.SimpleOnGestureListener {
		    @Override
		    public boolean onSingleTapConfirmed(MotionEvent event) {
				imgCloud.setTag((Integer)imgCloud.getTag() == 8 ? 0 : (Integer)imgCloud.getTag() + 2);
			    imgCloud.setImageDrawable(getResources().getDrawable(cloudIconDrawables[(Integer)imgCloud.getTag()]));
			    return super.onSingleTapUp(event);
		    }

		    @Override
		    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			    try {
				    // A fling counts only when the finger moved more than 25 pixels horizontally
				    // at over 75 pixels per second. e1 lying right of e2 means the fling went
				    // left.
				    if (e1.getX() - e2.getX() > 25 && Math.abs(velocityX) > 75) {
						imgCloud.setTag((Integer)imgCloud.getTag() == 8 ? 0 : (Integer)imgCloud.getTag() + 2);
					    imgCloud.setImageDrawable(getResources().getDrawable(cloudIconDrawables[(Integer)imgCloud.getTag()]));
				    } else if (e2.getX() - e1.getX() > 25 && Math.abs(velocityX) > 75) {
					    imgCloud.setTag((Integer)imgCloud.getTag() == 0 ? 8 : (Integer)imgCloud.getTag() - 2);
					    imgCloud.setImageDrawable(getResources().getDrawable(cloudIconDrawables[(Integer)imgCloud.getTag()]));
				    }
			    } catch (Exception e) {
				    throw new RuntimeException("OnFling gesture crashed on cloud cover element");
			    }
			    return super.onFling(e1, e2, velocityX, velocityY);
		    }
	    }
	    /**
	     * Each scroll sets the arrow to the angle from the gesture's starting touch to the current
	     * finger position, so the arrow follows the drag around that point.
	     */
	    class GestureListenerWindDirection extends GestureDetector.SimpleOnGestureListener {
		    @Override
		    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Calculate rotation from last to current coordinate
		    	// Compensate for the image offset (not centered due to arrow)
				float currentRotation = (float)Math.toDegrees(Math.atan2(e1.getRawY() - e2.getRawY(), e1.getRawX() - e2.getRawX())) - 90 ;
				// Rotate linear to let wind-dragg component calculation be done correctly in background
				rotateWind(currentRotation);
				// Only the stored value is brought into 0 to 360, by adding 360 to negative
				// angles. The arrow was already rotated by the raw angle.
				if (currentRotation < (float)0) {
					currentRotation = currentRotation + (float)360;
				}
				if (currentRotation > (float)360) {
					currentRotation = currentRotation - (float)360;
				}
				// Save in tag
				imgWind.setTag((int)currentRotation);
				return true;
		    }
	    }



	/**
	 * Writes only the groups flagged in _updateFields, converted from base values to the units in
	 * setup, with 0 shown as empty. It updates the views only; flight picks the values up on the
	 * next guiToFlight.
	 */
	@Override
	public void updateFlightFromBackground(Flight _flight, FlightComputer.UpdateFields _updateFields) {
        // Calculated values returned, filter to see which to update
        if (_updateFields.startLandingAltitude) {
			edtStartAltitude.setText(_flight.startAltitude == 0 ? "" : Integer.toString(Conversion.convertAltitudeFromBase(_flight.startAltitude, setup.unitAltitude)));
			edtEndAltitude.setText(_flight.endAltitude == 0 ? "" : Integer.toString(Conversion.convertAltitudeFromBase(_flight.endAltitude, setup.unitAltitude)));
        }
        if (_updateFields.minMaxAltitude) {
			edtMaxAltitude.setText(_flight.maxAltitude == 0 ? "" : Integer.toString(Conversion.convertAltitudeFromBase(_flight.maxAltitude, setup.unitAltitude)));
			edtMinAltitude.setText(_flight.minAltitude == 0 ? "" : Integer.toString(Conversion.convertAltitudeFromBase(_flight.minAltitude, setup.unitAltitude)));
        }
        if (_updateFields.varioRate) {
			edtMaxVario.setText(_flight.maxVario == 0 ? "" : Float.toString(Conversion.convertVerticalSpeedFromBase(_flight.maxVario, setup.unitVerticalSpeed)));
			edtMinVario.setText(_flight.minVario == 0 ? "" : Float.toString(Conversion.convertVerticalSpeedFromBase(_flight.minVario, setup.unitVerticalSpeed)));
        }
        if (_updateFields.distance) {
			edtDistance.setText(_flight.distance == 0 ? "" : Float.toString(Conversion.convertDistanceFromBase(_flight.distance, setup.unitDistance)));
        }
        if (_updateFields.duration) {
			// Duration in milliseconds is split into whole hours and the zero-padded minutes left
			// over.
			edtDurationHour.setText(getHours(_flight.duration));
			edtDurationMinute.setText(getRemainMinutes(_flight.duration));
        }
    }

	@Override
	public void flightToGUI() {
		// The base class runs first, then this class fills its own views.
		super.flightToGUI();

		if (flight != null) {
			// An empty or null location is shown as the unknown text. guiToFlight recognises that
			// text and keeps the stored value.
			edtStartLocation.setText(flight.startLocation == null || flight.startLocation.isEmpty() ? getString(R.string.unknown) : flight.startLocation);
			edtWing.setText(flight.wing);

			// Set date and time
			Calendar calendar = Calendar.getInstance();
			// UTC is used both here and in guiToFlight, so the pickers show the UTC fields of
			// startDateTime and save back the same time to the minute.
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
			calendar.setTimeInMillis(flight.startDateTime);
			dtStartDate.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dtStartTime.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			dtStartTime.setCurrentMinute(calendar.get(Calendar.MINUTE));

			edtTemperature.setText(flight.temperature == 0 ? "" : Integer.toString(Conversion.convertTemperatureFromBase(flight.temperature, setup.unitTemperature)));
			edtStartAltitude.setText(flight.startAltitude == 0 ? "" : Integer.toString(Conversion.convertAltitudeFromBase(flight.startAltitude, setup.unitAltitude)));
			edtEndAltitude.setText(flight.endAltitude == 0 ? "" : Integer.toString(Conversion.convertAltitudeFromBase(flight.endAltitude, setup.unitAltitude)));
			edtMaxAltitude.setText(flight.maxAltitude == 0 ? "" : Integer.toString(Conversion.convertAltitudeFromBase(flight.maxAltitude, setup.unitAltitude)));
			edtMinAltitude.setText(flight.minAltitude == 0 ? "" : Integer.toString(Conversion.convertAltitudeFromBase(flight.minAltitude, setup.unitAltitude)));
			edtWindSpeed.setText(flight.windSpeed == 0 ? "" : Float.toString(Conversion.convertWindSpeedFromBase(flight.windSpeed, setup.unitWindSpeed)));
			edtMaxVario.setText(flight.maxVario == 0 ? "" : Float.toString(Conversion.convertVerticalSpeedFromBase(flight.maxVario, setup.unitVerticalSpeed)));
			edtMinVario.setText(flight.minVario == 0 ? "" : Float.toString(Conversion.convertVerticalSpeedFromBase(flight.minVario, setup.unitVerticalSpeed)));
			edtDistance.setText(flight.distance == 0 ? "" : Float.toString(Conversion.convertDistanceFromBase(flight.distance, setup.unitDistance)));
			edtDurationHour.setText(getHours(flight.duration));
			edtDurationMinute.setText(getRemainMinutes(flight.duration));
			edtNotes.setText(flight.notes);
			// cloudCover is used directly as the index into cloudIconDrawables.
			imgCloud.setImageDrawable(getResources().getDrawable(cloudIconDrawables[flight.cloudCover]));
			imgCloud.setTag(flight.cloudCover);
			imgWind.setTag(flight.windDirection);
			// The tag keeps the raw direction, and rotateWind applies the downwind setting only to
			// the image.
			rotateWind(flight.windDirection);

			// startMethod 1 checks Tow and 2 checks Powered. Any other value leaves both
			// unchecked.
			btnTow.setChecked(flight.startMethod == 1);
			btnPowered.setChecked(flight.startMethod == 2);
			btnType.setChecked(flight.isSoar == 1);
			btnHike.setChecked(flight.isHikeFly == 1);
			btnTandem.setChecked(flight.isTandem == 1);
			btnOutLanding.setChecked(flight.isOutLanding == 1);
			btnComp.setChecked(flight.isCompetition == 1);
			btnReserve.setChecked(flight.isReserve == 1);
			btnToplanding.setChecked(flight.isTopLanding == 1);
            btnSetFavourite.setChecked(flight.isFavourite == 1);

			// The map is set up only for flights that have a track.
			if (dbFlightLog.flightHasTrack(flight.id)) {
				initMap();
			}

		}
	}

	@Override
	public void guiToFlight() {
		if (flight != null) {
			// An empty location is shown as the unknown string by flightToGUI; that text is not
			// stored in its place, any other text is stored as entered.
			flight.startLocation = edtStartLocation.getTextString().equals(getString(R.string.unknown)) ? flight.startLocation : edtStartLocation.getTextString();
			flight.wing = edtWing.getTextString();
			// Calculate start time
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Both the pickers and startDateTime use UTC fields, matching flightToGUI. Seconds and
			// milliseconds are cleared, so the current time leaves nothing behind.
			calendar.clear();
			calendar.set(dtStartDate.getYear(), dtStartDate.getMonth(), dtStartDate.getDayOfMonth(), dtStartTime.getCurrentHour(), dtStartTime.getCurrentMinute());
			flight.startDateTime = calendar.getTimeInMillis();

            // Clear vario fields holding only a sign or a decimal point
            if( edtMaxVario != null && edtMaxVario.getText() != null && edtMaxVario.getText().toString().matches("\\.") ){
                edtMaxVario.setText("");
            }
            if( edtMinVario != null && edtMinVario.getText() != null && (
                      edtMinVario.getText().toString().matches("-")
                   || edtMinVario.getText().toString().matches("\\.")
                   || edtMinVario.getText().toString().matches("-\\.")) ) {
                edtMinVario.setText("");
            }

			// Each value is converted from the unit chosen in setup to the base unit stored in the
			// flight.
			flight.temperature          = Conversion.convertTemperatureToBase(edtTemperature.getTextInt(), setup.unitTemperature);
            flight.startAltitude        = Conversion.convertAltitudeToBase(edtStartAltitude.getTextInt(), setup.unitAltitude);
            flight.endAltitude          = Conversion.convertAltitudeToBase(edtEndAltitude.getTextInt(), setup.unitAltitude);
            flight.maxAltitude          = Conversion.convertAltitudeToBase(edtMaxAltitude.getTextInt(), setup.unitAltitude);
            flight.minAltitude          = Conversion.convertAltitudeToBase(edtMinAltitude.getTextInt(), setup.unitAltitude);
            flight.windSpeed            = Conversion.convertWindSpeedToBase(edtWindSpeed.getTextFloat(), setup.unitWindSpeed);
            flight.maxVario             = Conversion.convertVerticalSpeedToBase(edtMaxVario.getTextFloat(), setup.unitVerticalSpeed);
            flight.minVario             = Conversion.convertVerticalSpeedToBase(edtMinVario.getTextFloat(), setup.unitVerticalSpeed);
            flight.distance             = Conversion.convertDistanceToBase(edtDistance.getTextFloat(), setup.unitDistance);

            // Duration is stored as milliseconds
            edtDurationHour.setText(edtDurationHour.getTextString().replaceAll("-:",""));
            edtDurationMinute.setText(edtDurationMinute.getTextString().replaceAll("-:",""));
            int hours       = edtDurationHour.getTextInt();
            int minutes     = edtDurationMinute.getTextInt();
            // For example, 1 hour and 30 minutes gives 3600000 + 1800000 = 5400000 ms.
            flight.duration = 3600000*hours + 60000*minutes;

            // Both tags default to 0 when unset.
            flight.cloudCover           = imgCloud.getTag() == null ? 0 : (Integer)imgCloud.getTag();
            flight.windDirection        = imgWind.getTag() == null ? 0 : (Integer)imgWind.getTag();
            flight.notes                = edtNotes.getTextString();
			// Powered overrides Tow: both checked gives 2, only Tow gives 1, and neither gives 0.
			flight.startMethod			= btnTow.isChecked() ? 1 : 0;
            flight.startMethod          = btnPowered.isChecked() ? 2 : flight.startMethod;
			flight.isSoar				= btnType.isChecked() ? 1 : 0;
			flight.isHikeFly			= btnHike.isChecked() ? 1 : 0;
			flight.isTandem				= btnTandem.isChecked() ? 1 : 0;
			flight.isOutLanding			= btnOutLanding.isChecked() ? 1 : 0;
			flight.isCompetition		= btnComp.isChecked() ? 1 : 0;
			flight.isReserve			= btnReserve.isChecked() ? 1 : 0;
			flight.isTopLanding			= btnToplanding.isChecked() ? 1 : 0;
            flight.isFavourite          = btnSetFavourite.isChecked() ? 1 : 0;
            // The base class runs last, after this class has filled its fields.
            super.guiToFlight();
		}
	}







	private void setDBFlightLog(FlightLogDatabase _dbFlightLog) {
		dbFlightLog = _dbFlightLog;
	}

	/**
	 * Clearing and refilling the existing adapters keeps the ones already attached to the fields.
	 * New adapters are created only on the first call.
	 */
	private void updateAutoCompleteAdapters() {
		// Update from database list of possible locations, quicker than looking up in db every time
		dbFlightLog.openIfClosed();
		if (adapterStartLocations != null) {
			adapterStartLocations.clear();
			adapterStartLocations.addAll(dbFlightLog.getStartLocationStrings());
		} else {
			adapterStartLocations = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, dbFlightLog.getStartLocationStrings());
		}
		if (adapterWings != null) {
			adapterWings.clear();
			adapterWings.addAll(dbFlightLog.getWingStrings());
		} else {
			adapterWings = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, dbFlightLog.getWingStrings());
		}
	}

	private String getHours(long _ms) {
		// Whole hours by integer division, so 5400000 ms gives "1".
		long hours = _ms/1000L/3600L;
		String retVal;
		retVal = String.valueOf(hours);
		return retVal;
	}

	private String getRemainMinutes(long _ms) {
		// Takes the seconds past the whole hour and divides them into minutes. 5400000 ms is 5400
		// s, 1800 s past the hour, which is 30 minutes. Single digits get a leading zero, so 5
		// gives "05".
		long minutes = (_ms/1000L % 3600L)/60L;
		// Format the string with additional zero and return
		return minutes > 9 ? String.valueOf(minutes) : "0" + String.valueOf(minutes);
	}

	/**
	 * Decodes the arrow image on each call and draws it rotated about its centre onto a new bitmap
	 * of the same size. When useDownwindDrag is not 1, 180 degrees are added, so the arrow points
	 * opposite to the given angle.
	 */
	private void rotateWind(float _angle) {
		final Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.wind_pointer);

		Bitmap bmResult = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(bmResult);
		tempCanvas.rotate(
            setup.useDownwindDrag == 1 ? _angle : _angle + 180,
            bmpOriginal.getWidth() / 2, bmpOriginal.getHeight() / 2);
        tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);

		imgWind.setImageBitmap(bmResult);
	}

    @Override
    public void showCoachMarkQueue() {

        // Runs before any step, so once the steps are exhausted every section is left fully
        // visible.
        unDimViews();
        switch (setup.cmFlightDetail) {
            case 0 :
                showcaseView = new ShowcaseView.Builder(getActivity())
                        .setContentTitle(R.string.title_activity_flightdetail)
                        .setContentText(R.string.coachMarkerFlightDetailTablet)
                        .setShowcaseEventListener(this)
                        .build();

                // Hide views until cont. marks have finished
                dimView(startLocationWingBox);
                dimView(weatherControls);
                dimView(optionBox);
                dimView(altitudeBox);
                dimView(edtNotes);
                break;

            case 1 : // Overflow
                ActionViewTarget targetView = new ActionViewTarget(getActivity(), ActionViewTarget.Type.OVERFLOW);
                showcaseView = new ShowcaseView.Builder(getActivity(), true)
                        .setTarget(targetView)
                        .setContentTitle(R.string.coachMarkerFlightDetail_OverflowTitle)
                        .setContentText(R.string.coachMarkerFlightDetail_Overflow)
                        .hideOnTouchOutside()
                        .setShowcaseEventListener(this)
                        .build();

                // Hide views until cont. marks have finished
                dimView(startLocationWingBox);
                dimView(weatherControls);
                dimView(optionBox);
                dimView(altitudeBox);
                dimView(edtNotes);
                break;

            case 2 : // Notes
                ViewTarget viewTarget = new ViewTarget(R.id.notes, getActivity());
                showcaseView = new ShowcaseView.Builder(getActivity(), true)
                        .setTarget(viewTarget)
                        .setContentTitle(R.string.coachMarkerFlightDetail_NotesTitle)
                        .setContentText(R.string.coachMarkerFlightDetail_Notes)
                        .hideOnTouchOutside()
                        .setShowcaseEventListener(this)
                        .build();

                // Hide views until cont. marks have finished
                dimView(startLocationWingBox);
                dimView(weatherControls);
                dimView(optionBox);
                dimView(altitudeBox);
                dimView(edtNotes);
                break;

            case 3 : // ToggleButtons
                // The options box is this step's target, so it is not dimmed here.
                viewTarget = new ViewTarget(R.id.optionBox, getActivity());
                showcaseView = new ShowcaseView.Builder(getActivity(), true)
                        .setTarget(viewTarget)
                        .setContentTitle(R.string.coachMarkerFlightDetail_OptionsTitle)
                        .setContentText(R.string.coachMarkerFlightDetail_Options)
                        .hideOnTouchOutside()
                        .setShowcaseEventListener(this)
                        .build();

                // Hide views until cont. marks have finished
                dimView(startLocationWingBox);
                dimView(weatherControls);
                dimView(altitudeBox);
                dimView(edtNotes);
                break;

            // Remember to restore all elements (unDimViews) on last one

        }

        // Mark done
        setup.cmFlightDetail++;
        dbFlightLog.updateSettings(setup);
    }

    private void unDimViews() {
        // Make sure all views are visible (undimmed)
        startLocationWingBox.setAlpha(1);
        weatherControls.setAlpha(1);
        optionBox.setAlpha(1);
        altitudeBox.setAlpha(1);
        edtNotes.setAlpha(1);
    }

    /**
     * An alpha of 0.1 leaves the section faintly visible behind the coach mark.
     */
    void dimView(View _view) {
        _view.setAlpha((float) 0.1);
    }

    /**
     * Checking one start method unchecks the other, and unchecking does nothing, so both may be
     * off. The other button's listener is then called with false and changes nothing, so the two
     * listeners don't loop.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListenerStartMethod = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton _toggleButton, boolean _isChecked) {
            if(_isChecked) {
                if (_toggleButton.getId() == R.id.swStartMethod) {
                    btnPowered.setChecked(false);
                } else {
                    btnTow.setChecked(false);
                }
            }
        }
    };

}
