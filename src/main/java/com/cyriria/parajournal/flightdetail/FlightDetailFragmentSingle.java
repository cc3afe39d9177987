/*
 * Shows and edits a single flight log. registerFragment binds the layout's views and autocomplete
 * adapters, and loadFlightLog copies the log into them, converting each value with the unit
 * settings. saveToHost converts the edited values back onto the inherited flightLog before the
 * base class save runs. Cloud cover and wind direction live as Integer tags on their image views;
 * gesture listeners change them and saveToHost reads them back. When the flight has track points,
 * the map is requested asynchronously, and configureMap then draws the track with its start and
 * landing markers and hands its bounds to a layout listener. updateFromFlight rewrites only the
 * field groups chosen in the recalculation options.
 */
package com.cyriria.parajournal.flightdetail;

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
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.custom.AutoCompleteEditTextCustom;
import com.cyriria.parajournal.custom.EditTextCustom;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.flightlog.FlightLog;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.AnalyticsLogger;
import com.cyriria.parajournal.utilities.FlightComputer;
import com.cyriria.parajournal.utilities.UnitConverter;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/* Detail page showing all fields of a single flight log together with its track map */
public class FlightDetailFragmentSingle extends AbstractFlightDetailFragment {

    /**
     * Its tag holds the wind direction as an int in degrees. The tag is set on load, on update and
     * by dragging, and saveToHost reads it back, saving a null tag as 0.
     */
    private ImageView windDirectionView;
    /**
     * Its tag holds the cloud cover as an Integer index into cloudIcons, from 0 to 8. Taps and
     * swipes step it, and saveToHost reads it back, saving a null tag as 0.
     */
    private ImageView cloudCoverView;

    /**
     * Set by newInstance. registerFragment finishes the activity when this is still null. It
     * supplies the autocomplete lists, the track points, the settings fallback and the track
     * check.
     */
    FlightLogDatabase database;

    //Row 1
    public AutoCompleteEditTextCustom startLocationField;
    /**
     * Created on the first loadSpinnerAdapters call and refilled in place on later calls, so the
     * field it is attached to keeps the same adapter object.
     */
    private ArrayAdapter<String> startLocationAdapter;
    private AutoCompleteEditTextCustom wingField;
    private ArrayAdapter<String> wingAdapter;

    /**
     * The date and time pickers are filled in UTC by loadFlightLog and read back in UTC by
     * saveToHost, so a stored start time round-trips unchanged whatever the device time zone is.
     */
    private DatePicker startDatePicker;
    private TimePicker startTimePicker;

    /**
     * Shares checkedChangeListener with poweredToggle. On save, a checked poweredToggle sets start
     * method 2, which overrides the 1 that this toggle sets.
     */
    ToggleButton startMethodToggle;
    ToggleButton poweredToggle;
    private ToggleButton typeToggle;
    private ToggleButton hikeToggle;
    private ToggleButton tandemToggle;
    private ToggleButton outlandingToggle;
    private ToggleButton competitionToggle;
    private ToggleButton reserveToggle;
    private ToggleButton toplandingToggle;
    private EditTextCustom windSpeedField;
    private EditTextCustom temperatureField;
    private EditTextCustom startAltitudeField;
    private EditTextCustom endAltitudeField;
    private EditTextCustom maxAltitudeField;
    private EditTextCustom minAltitudeField;
    private EditTextCustom maxVarioField;
    private EditTextCustom minVarioField;
    private EditTextCustom durationHourField;
    private EditTextCustom durationMinuteField;
    private EditTextCustom distanceField;

    /**
     * Unit labels beside the numeric fields, filled from settings by updateUnitLabels. Any label
     * whose lookup returned null is skipped there.
     */
    private TextView unitWindSpeedView;
    private TextView unitTemperatureView;
    private TextView unitDistanceView;
    private TextView unitStartAltitudeView;
    private TextView unitEndAltitudeView;
    private TextView unitMaxAltitudeView;
    private TextView unitMinAltitudeView;
    private TextView unitMaxVarioView;
    private TextView unitMinVarioView;

    private EditTextCustom notesField;

    /**
     * Shows no text in either state and is given a PremiumCheckListener2 in registerFragment. Its
     * checked state is saved as isFavourite 1 or 0.
     */
    ToggleButton favouriteToggle;

    /**
     * Indexed directly by cloud cover 0 to 8, hence nine entries. Neighbouring values share an
     * image: 1 and 2, 3 to 5, and 6 and 7. A stored cover outside 0 to 8 throws
     * ArrayIndexOutOfBoundsException wherever the icon is looked up.
     */
    private static final Integer[] cloudIcons= {
            R.drawable.cloud0,
            R.drawable.cloud12,
            R.drawable.cloud12,
            R.drawable.cloud345,
            R.drawable.cloud345,
            R.drawable.cloud345,
            R.drawable.cloud67,
            R.drawable.cloud67,
            R.drawable.cloud8
    };

    //Map
    GoogleMap map;

    //Listeners
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new ExclusiveToggleListener(this);

    /**
     * Settings and database are passed through setters on the new instance rather than through a
     * Bundle of arguments, so the caller must supply both here.
     */
    public static FlightDetailFragmentSingle newInstance(SettingsRow settings, FlightLogDatabase database) {

        FlightDetailFragmentSingle fragment = new FlightDetailFragmentSingle();

        fragment.setSettings(settings);
        fragment.setDatabase(database);

        return fragment;

    }

    private void setDatabase (FlightLogDatabase database) {
        this.database = database;
    }

    /**
     * Whole hours only, truncated: 5,400,000 ms (90 minutes) gives "1".
     */
    private String formatHours (long duration) {
        return String.valueOf(TimeUnit.MILLISECONDS.toHours(duration));
    }

    private String formatMinutes (long duration) {

        // Subtracts the whole hours' worth of minutes from the total minutes. For example,
        // 3,900,000 ms is 65 minutes, less 60, which gives 5 and returns "05". 5,400,000 ms gives
        // 30 and returns "30".
        long minutes = (TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.MILLISECONDS.toHours(duration) * 60);

        if (minutes > 9) {
            return String.valueOf(minutes);
        } else {
            return "0" + String.valueOf(minutes);
        }

    }

    /**
     * Nothing is loaded if the fragment has no manager or the layout has no map fragment. The map
     * fragment of this page's layout belongs to the page's child manager. The map arrives
     * asynchronously through FlightMapReadyListener.
     */
    private void initMap() {

        if (getChildFragmentManager() != null) {

            if (getChildFragmentManager().findFragmentById(R.id.mapView) != null) {

                // The cast assumes the fragment registered under R.id.mapView is a MapFragment.
                MapFragment mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);

                mapFragment.getMapAsync(new FlightMapReadyListener(this));
            }
        }
    }

    /**
     * Draws the flight's track and its start and landing markers on map. Returns the latitude and
     * longitude box, in degrees, that holds every track point. Stored coordinates are divided by
     * 1E6 to give degrees. The cursor is closed on both the empty and the non-empty path.
     */
    private MapViewActivity.MapBounds buildTrackBounds() {

        Cursor trackCursor = database.queryTrackPoints(flightLog.rowId, 0);

        PolylineOptions trackLine = new PolylineOptions();

        // The bounds start at opposite extremes in the same scaled units as the stored points, so
        // the first point replaces all four. Points stored as 46,500,000 and 47,100,000 end as a
        // minimum of 46.5 and a maximum of 47.1 after the division below.
        double maxBoundLat = -90000000;
        double minBoundLat = 90000000;
        double minBoundLong = 180000000;
        double maxBoundLong = -180000000;

        // After the loop this holds the last point read, which becomes the landing marker.
        TrackPoint point = null;

        MapViewActivity.MapBounds mapBounds = new MapViewActivity.MapBounds();

        boolean firstTrackpoint = true;

        if (trackCursor.getCount() > 0) {

            trackCursor.moveToFirst();

            while (!trackCursor.isAfterLast()) {

                point = TrackPoint.fromCursor(trackCursor);

                // Only the first point gets the start marker.
                if (firstTrackpoint) {
                    //Set Start Marker
                    MarkerOptions startMarker = new MarkerOptions();

                    startMarker.position(new LatLng((point.latitude / 1E6), (point.longitude / 1E6)));
                    startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.flightstart));
                    startMarker.title("Start");
                    // Shows the barometric altitude unless it is 0, in which case it shows the GPS
                    // altitude. Either is converted with the altitude unit setting.
                    startMarker.snippet("Altitude: " + Integer.toString(UnitConverter.convertMetersToFeetRounded(((point.altitudeBaro != 0) ? point.altitudeBaro : point.altitudeGps), settings.unitAltitude)));

                    map.addMarker(startMarker);

                    firstTrackpoint = false;
                }

                //Draw line on map
                trackLine.add(new LatLng((point.latitude / 1E6), (point.longitude / 1E6)));

                //Calculate bounds for zoom
                if (point.latitude < minBoundLat) {
                    minBoundLat = point.latitude;
                }
                if (point.latitude > maxBoundLat) {
                    maxBoundLat = point.latitude;
                }
                if (point.longitude < minBoundLong) {
                    minBoundLong = point.longitude;
                }
                if (point.longitude > maxBoundLong) {
                    maxBoundLong = point.longitude;
                }

                trackCursor.moveToNext();
            }

            // When fast drawing is set to 1, the wider black outline is skipped and only the red
            // line is added.
            if (settings.useFastDrawRoute != 1) {
                //Draw black line for better contrast of red line
                trackLine.color(Color.BLACK);
                trackLine.width(9.0F);
                trackLine.geodesic(true);

                map.addPolyline(trackLine);
            }

            //Draw red line
            trackLine.color(Color.RED);
            // The same options object is recoloured and narrowed, then added after the black line
            // so the red line lies on top of it.
            trackLine.width(5.0F);
            trackLine.geodesic(true);

            map.addPolyline(trackLine);

            //Set Landing Marker
            if (point != null) {

                MarkerOptions landingMarker = new MarkerOptions();

                landingMarker.position(new LatLng((point.latitude / 1E6), (point.longitude / 1E6)));
                landingMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.flightend));
                landingMarker.title("Landing");
                landingMarker.snippet("Altitude: " + Integer.toString(UnitConverter.convertMetersToFeetRounded(((point.altitudeBaro != 0) ? point.altitudeBaro : point.altitudeGps), settings.unitAltitude)));

                map.addMarker(landingMarker);
            }

            // Converts the scaled extremes back into degrees for the camera.
            mapBounds.maxLatitude = maxBoundLat / 1E6;
            mapBounds.maxLongitude = maxBoundLong / 1E6;
            mapBounds.minLatitude = minBoundLat / 1E6;
            mapBounds.minLongitude = minBoundLong / 1E6;

            //If no track then use a fixed default area
        } else {

            // With no track points, this fixed box is returned and no line or marker is drawn.
            mapBounds.maxLatitude = 58.475827;
            mapBounds.maxLongitude = 43.193359;
            mapBounds.minLatitude = 34.893941;
            mapBounds.minLongitude = -14.067383;

        }

        trackCursor.close();

        return mapBounds;
    }

    /**
     * Each view gets its own GestureDetector wrapped in a GestureTouchListener. Both views must
     * already be bound by registerFragment when this runs.
     */
    private void setupGestures() {

        //Cloud cover
        GestureDetector gestureDetector = new GestureDetector(new CloudCoverGestureListener());

        cloudCoverView.setOnTouchListener(new GestureTouchListener(this, gestureDetector));

        //Wind Direction
        gestureDetector = new GestureDetector(new WindDirectionGestureListener());

        windDirectionView.setOnTouchListener(new GestureTouchListener(this, gestureDetector));
    }

    /**
     * Draws the pointer image rotated about its centre into a new bitmap and shows it. With
     * downwind dragging set to 1 the angle is used as given; otherwise 180 is added, so 90 draws
     * the pointer at 270. The image is decoded again on every call, including every scroll event
     * while dragging.
     */
    private void rotateWindPointer (float degrees) {
        // Get the source image's dimensions
        Bitmap pointer = BitmapFactory.decodeResource(getResources(), R.drawable
                .wind_pointer);
        int width = pointer.getWidth();
        int height = pointer.getHeight();

        // The result has the source's width and height, so any part of the image rotated beyond
        // those bounds is not drawn.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);


        if (settings.useDownwindDrag == 1) {
            canvas.rotate(degrees, width/2, height/2);
        } else {
            canvas.rotate(degrees + 180, width/2, height/2);
        }

        canvas.drawBitmap(pointer, 0, 0, null);

        windDirectionView.setImageBitmap(result);
    }

    /**
     * Altitude labels all use the same altitude unit, and both vario labels use the vertical speed
     * unit.
     */
    private void updateUnitLabels() {
        if (unitWindSpeedView != null) {
            unitWindSpeedView.setText(UnitConverter.getWindSpeedUnitLabel(settings.unitWindSpeed, context));
        }
        if (unitTemperatureView != null) {
            unitTemperatureView.setText(UnitConverter.getTemperatureUnitLabel(settings.unitTemperature, context));
        }
        if (unitDistanceView != null) {
            unitDistanceView.setText(UnitConverter.getDistanceUnitLabel(settings.unitDistance, context));
        }
        if (unitStartAltitudeView != null) {
            unitStartAltitudeView.setText(UnitConverter.getAltitudeUnitLabel(settings.unitAltitude, context));
        }
        if (unitEndAltitudeView != null) {
            unitEndAltitudeView.setText(UnitConverter.getAltitudeUnitLabel(settings.unitAltitude, context));
        }
        if (unitMaxAltitudeView != null) {
            unitMaxAltitudeView.setText(UnitConverter.getAltitudeUnitLabel(settings.unitAltitude, context));
        }
        if (unitMinAltitudeView != null) {
            unitMinAltitudeView.setText(UnitConverter.getAltitudeUnitLabel(settings.unitAltitude, context));
        }
        if (unitMaxVarioView != null) {
            unitMaxVarioView.setText(UnitConverter.getSpeedUnitLabel(settings.unitVerticalSpeed, context));
        }
        if (unitMinVarioView != null) {
            unitMinVarioView.setText(UnitConverter.getSpeedUnitLabel(settings.unitVerticalSpeed, context));
        }
    }

    //Inner Classes
    final class CloudCoverGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Any exception raised by the steps below, such as a tag that is not an Integer, is
         * rethrown as a RuntimeException with a fixed message. The method returns the base
         * listener's result rather than true.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try {

                // A left swipe of more than 25 px with horizontal speed above 75 steps up by 2 and
                // wraps past 8 to 0. A matching right swipe below steps down and wraps below 0 to
                // 8, so an odd cover such as 7 or 1 stays an index into cloudIcons. The tag
                // must already hold an Integer, set by loadFlightLog or updateFromFlight.
                if ((e1.getX() - e2.getX() > 25) && (Math.abs(velocityX) > 75)) {

                    // Left swipe: 4 becomes 6, 6 becomes 8, and both 7 and 8 become 0.
                    cloudCoverView.setTag((((Integer) (cloudCoverView.getTag())) > 6) ? 0 :
                            ((Integer) (cloudCoverView.getTag())) + 2);

                    cloudCoverView.setImageDrawable(getResources().getDrawable(cloudIcons[((Integer) cloudCoverView.getTag())]));

                } else if ((e2.getX() - e1.getX() > 25) && (Math.abs(velocityX) > 75)) {

                    // Right swipe: 3 becomes 1, and both 1 and 0 become 8.
                    cloudCoverView.setTag((((Integer) (cloudCoverView.getTag())) < 2) ? 8 :
                            ((Integer) (cloudCoverView.getTag())) - 2);

                    cloudCoverView.setImageDrawable(getResources().getDrawable(cloudIcons[((Integer) cloudCoverView.getTag())]));

                }
            } catch (Exception e) {
                throw new RuntimeException("OnFling gesture crashed on cloud cover element");
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        /**
         * A confirmed single tap steps the cover exactly like a left swipe: 6 becomes 8, and 7 or
         * 8 become 0. It is not inside a try block, so a tag that is not an Integer throws
         * ClassCastException here. The method returns the base onSingleTapUp result.
         */
        @Override
        public boolean onSingleTapConfirmed (MotionEvent e1){

            cloudCoverView.setTag((((Integer) (cloudCoverView.getTag())) > 6) ? 0 :
                    ((Integer) (cloudCoverView.getTag())) + 2);

            cloudCoverView.setImageDrawable(getResources().getDrawable(cloudIcons[((Integer) cloudCoverView.getTag())]));

            return super.onSingleTapUp(e1);
        }
    }

    /**
     * Turns a drag on the wind direction view into a pointer angle and stores that angle as the
     * view's tag.
     */
    final class WindDirectionGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){

            // Uses raw screen coordinates, measured from the current touch back to the first
            // touch.
            float y = e1.getRawY() - e2.getRawY();
            float x = e1.getRawX() - e2.getRawX();

            // atan2 gives -180 to 180, and subtracting 90 shifts the range to -270 to 90. Dragging
            // straight down gives y negative and x 0, so atan2 is -90 and the angle is -180.
            // Dragging right gives x negative and y 0, so atan2 is 180 and the angle is 90.
            float angle = (float) Math.toDegrees(Math.atan2(y, x)) - 90;

            // The pointer is drawn from the angle before it is normalised; a canvas rotation by
            // -180 or by 180 looks the same.
            rotateWindPointer(angle);

            // After the shift only negative values need wrapping, which brings every angle into 90
            // to 360; -180 is stored as 180. The int cast drops the fraction.
            if (angle < 0) angle += 360;
            if (angle > 360) angle -= 360;

            windDirectionView.setTag((int) angle);

            // Returning true consumes the scroll.
            return true;
        }
    }

    /**
     * Requires map to be set. Applies the UI settings and map type, removes everything drawn
     * earlier so repeated calls don't stack tracks or markers, and redraws through
     * buildTrackBounds. It then gives the bounds to a global layout listener on the map's view.
     */
    final void configureMap() {
        UiSettings uiSettings = map.getUiSettings();

        uiSettings.setZoomControlsEnabled(true);

        uiSettings.setCompassEnabled(true);
        uiSettings.setAllGesturesEnabled(true);

        // Setting 0 selects normal, 1 satellite, 2 hybrid and 3 terrain. Any other value keeps the
        // current type.
        if (settings.useSatelliteMap == 0) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (settings.useSatelliteMap == 1) {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (settings.useSatelliteMap == 2) {
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (settings.useSatelliteMap == 3) {
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }

        // Must run before buildTrackBounds, which adds the new lines and markers.
        map.clear();

        final MapViewActivity.MapBounds trackBounds = buildTrackBounds();

        // The map fragment is looked up again, so the layout must still hold R.id.mapView. The
        // bounds listener is only added when that view exists and its view tree observer is alive.
        View mapView = getChildFragmentManager().findFragmentById(R.id.mapView).getView();

        if (mapView != null && mapView.getViewTreeObserver() != null && mapView.getViewTreeObserver().isAlive()) {

            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new BoundsLayoutListener(this, trackBounds, mapView));

        }
    }

    private void loadSpinnerAdapters() {

        // Makes sure the database is open before either list is read.
        database.ensureOpen();

        // Refilling the existing adapter keeps the one already attached to startLocationField. A
        // new adapter is built only on the first call.
        if (startLocationAdapter != null) {
            startLocationAdapter.clear();
            startLocationAdapter.addAll(database.getStartLocations());
        } else {
            startLocationAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, database.getStartLocations());
        }

        if (wingAdapter != null) {
            wingAdapter.clear();
            wingAdapter.addAll(database.getWings());
        } else {
            wingAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, database.getWings());
        }
    }

    @Override
    public void loadFlightLog () {

        // The base class runs first; if flightLog is still null afterwards, no view is filled.
        super.loadFlightLog();

        if (flightLog != null) {

            //Row 1

            startLocationField.setText(((flightLog.startLocation == null) || (flightLog.startLocation.isEmpty())) ? getString(R.string.unknown) : flightLog.startLocation);
            // The wing is shown as stored, with no "unknown" substitute.
            wingField.setText(flightLog.wing);

            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(flightLog.startDateTime);

            // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so the value is
            // passed unchanged.
            startDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                    .get(Calendar.DAY_OF_MONTH));
            startTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            startTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            // A stored 0 shows as an empty field rather than "0", so on screen a zero looks the
            // same as an unset value. Each value is converted with its own unit setting.
            temperatureField.setText((flightLog.temperature == 0) ? "" : Integer.toString(UnitConverter.convertCelsiusToFahrenheit(flightLog.temperature, settings.unitTemperature)));
            startAltitudeField.setText((flightLog.startAltitude == 0) ? "" : Integer.toString(UnitConverter.convertMetersToFeetRounded(flightLog.startAltitude, settings.unitAltitude)));
            endAltitudeField.setText((flightLog.endAltitude == 0) ? "" : Integer.toString(UnitConverter.convertMetersToFeetRounded(flightLog.endAltitude, settings.unitAltitude)));
            maxAltitudeField.setText((flightLog.maxAltitude == 0) ? "" : Integer.toString(UnitConverter.convertMetersToFeetRounded(flightLog.maxAltitude, settings.unitAltitude)));
            minAltitudeField.setText((flightLog.minAltitude == 0) ? "" : Integer.toString(UnitConverter.convertMetersToFeetRounded(flightLog.minAltitude, settings.unitAltitude)));
            windSpeedField.setText((flightLog.windSpeed == 0) ? "" : Float.toString(UnitConverter.convertWindSpeed(flightLog.windSpeed, settings.unitWindSpeed)));
            maxVarioField.setText((flightLog.maxVario == 0) ? "" : Float.toString(UnitConverter.convertMetersToFeetDecimal(flightLog.maxVario, settings.unitVerticalSpeed)));
            minVarioField.setText((flightLog.minVario == 0) ? "" : Float.toString(UnitConverter.convertMetersToFeetDecimal(flightLog.minVario, settings.unitVerticalSpeed)));
            distanceField.setText((flightLog.distance == 0) ? "" : Float.toString(UnitConverter.convertKilometersToMiles(flightLog.distance, settings.unitDistance)));
            // Shown as whole hours plus a two-digit minute remainder.
            durationHourField.setText(formatHours(flightLog.duration));
            durationMinuteField.setText(formatMinutes(flightLog.duration));
            notesField.setText(flightLog.notes);

            // The icon and the tag come from the same cover value, so gestures step from the shown
            // state.
            cloudCoverView.setImageDrawable(getResources().getDrawable(cloudIcons[flightLog.cloudCover]));
            cloudCoverView.setTag(flightLog.cloudCover);
            // The tag is set so saveToHost writes the same direction back even if the pointer is
            // never dragged.
            windDirectionView.setTag(flightLog.windDirection);
            rotateWindPointer(flightLog.windDirection);

            // Start method 1 checks the start method toggle and 2 checks the powered toggle. Any
            // other value, such as 0, leaves both unchecked.
            startMethodToggle.setChecked((flightLog.startMethod == 1));
            poweredToggle.setChecked((flightLog.startMethod == 2));
            typeToggle.setChecked((flightLog.isSoar == 1));
            hikeToggle.setChecked((flightLog.isHikeFly == 1));
            tandemToggle.setChecked((flightLog.isTandem == 1));
            outlandingToggle.setChecked((flightLog.isOutLanding == 1));
            competitionToggle.setChecked((flightLog.isCompetition == 1));
            reserveToggle.setChecked((flightLog.isReserve == 1));
            toplandingToggle.setChecked((flightLog.isTopLanding == 1));

            favouriteToggle.setChecked((flightLog.isFavourite == 1));

            // The map is only requested when the flight has track points.
            if (database.hasTrackPointsForFlight(flightLog.rowId)) {
                initMap();
            }
        }
    }

    //Callbacks
    @Override
    protected void registerFragment(View view) {

        // Without a database the page can't work, so the error is logged, the hosting activity is
        // finished and no view is bound.
        if (database == null) {

            AnalyticsLogger.logError("FlightDetailFragmentSingle", "Called registerFragment() with" +
                    " database null", getActivity().getApplicationContext());
            getActivity().finish();
            return;
        }

        // Settings fall back to the database copy when none were supplied through newInstance.
        if (settings == null) {
            database.ensureOpen();
            settings = database.getSettings();
        }

        // Builds the adapters before the views are bound so they exist when attached below. This
        // runs even when view is null.
        loadSpinnerAdapters();

        // With a null view only settings and adapters are prepared.
        if (view != null) {

            //Row 1
            startLocationField = view.findViewById(R.id.startLocation);
            wingField = view.findViewById(R.id.wing);

            startDatePicker = view.findViewById(R.id.startDate);
            startTimePicker = view.findViewById(R.id.startTime);

            windSpeedField = view.findViewById(R.id.windSpeed);
            temperatureField = view.findViewById(R.id.temperature);
            startAltitudeField = view.findViewById(R.id.startAltitude);
            endAltitudeField = view.findViewById(R.id.endAltitude);
            maxAltitudeField = view.findViewById(R.id.maxAltitude);
            minAltitudeField = view.findViewById(R.id.minAltitude);
            maxVarioField = view.findViewById(R.id.maxVario);
            minVarioField = view.findViewById(R.id.minVario);
            durationHourField = view.findViewById(R.id.durationHour);
            durationMinuteField = view.findViewById(R.id.durationMinute);
            distanceField = view.findViewById(R.id.distance);
            unitWindSpeedView = view.findViewById(R.id.unitWindSpeed);
            unitTemperatureView = view.findViewById(R.id.unitTemperature);
            unitDistanceView = view.findViewById(R.id.unitDistance);
            unitStartAltitudeView = view.findViewById(R.id.unitStartAltitude);
            unitEndAltitudeView = view.findViewById(R.id.unitEndAltitude);
            unitMaxAltitudeView = view.findViewById(R.id.unitMaxAltitude);
            unitMinAltitudeView = view.findViewById(R.id.unitMinAltitude);
            unitMaxVarioView = view.findViewById(R.id.unitMaxVario);
            unitMinVarioView = view.findViewById(R.id.unitMinVario);

            windDirectionView = view.findViewById(R.id.weatherWindDirection);
            cloudCoverView = view.findViewById(R.id.weatherCloudCover);

            notesField = view.findViewById(R.id.notes);

            startMethodToggle = view.findViewById(R.id.swStartMethod);
            typeToggle = view.findViewById(R.id.swType);
            hikeToggle = view.findViewById(R.id.swHike);
            tandemToggle = view.findViewById(R.id.swTandem);
            outlandingToggle = view.findViewById(R.id.swOutlanding);
            competitionToggle = view.findViewById(R.id.swComp);
            reserveToggle = view.findViewById(R.id.swReserve);
            toplandingToggle = view.findViewById(R.id.swToplanding);
            poweredToggle = view.findViewById(R.id.swPowered);

            favouriteToggle = view.findViewById(R.id.setFavourite);
            // Clearing the text and both state texts leaves the button with no label in either
            // state.
            favouriteToggle.setText(null);
            favouriteToggle.setTextOn(null);
            favouriteToggle.setTextOff(null);
            favouriteToggle.setOnCheckedChangeListener(new PremiumCheckListener2(this));

            startTimePicker.setIs24HourView(true);

            //Set adapters for the autocomplete fields
            startLocationField.setAdapter(startLocationAdapter);
            // A threshold of 1 shows suggestions after the first typed character.
            startLocationField.setThreshold(1);

            wingField.setAdapter(wingAdapter);
            wingField.setThreshold(1);

            //Set font
            startLocationField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            // Every text field uses the font path chosen by settings.useStandardFont, so that
            // value must be a valid index into SettingsRow.fontPaths.
            wingField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            windSpeedField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            temperatureField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            startAltitudeField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            endAltitudeField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            maxAltitudeField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            minAltitudeField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            maxVarioField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            minVarioField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            durationHourField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            durationMinuteField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            distanceField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            notesField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            updateUnitLabels();

            // The base registration runs only after every field is bound. The location focus
            // listener and the start method listeners are attached after it.
            super.registerFragment(view);

            //Row 1
            startLocationField.setOnFocusChangeListener(new LocationFocusListener(this));

            //Start method toggles
            startMethodToggle.setOnCheckedChangeListener(checkedChangeListener);
            // Both toggles share the single checkedChangeListener instance.
            poweredToggle.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    /**
     * Refreshes only the groups whose flag in options is set, using the same conversions and
     * zero-as-empty rule as loadFlightLog. Unflagged fields keep whatever the user typed. Only the
     * views change; flightLog is updated later by saveToHost.
     */
    @Override
    public void updateFromFlight(FlightLog log, FlightComputer.RecalcOptions options) {

        //Recalculate fields
        if (options.startLandingAltitude) {

            startAltitudeField.setText((log.startAltitude == 0) ? "" : Integer.toString(UnitConverter.convertMetersToFeetRounded(log.startAltitude, settings.unitAltitude)));
            endAltitudeField.setText((log.endAltitude == 0) ? "" : Integer.toString(UnitConverter.convertMetersToFeetRounded(log.endAltitude, settings.unitAltitude)));

        }

        if (options.minMaxAltitude) {

            maxAltitudeField.setText((log.maxAltitude == 0) ? "" : Integer.toString(UnitConverter.convertMetersToFeetRounded(log.maxAltitude, settings.unitAltitude)));
            minAltitudeField.setText((log.minAltitude == 0) ? "" : Integer.toString(UnitConverter.convertMetersToFeetRounded(log.minAltitude, settings.unitAltitude)));

        }

        if (options.varioRate) {

            maxVarioField.setText((log.maxVario == 0) ? "" : Float.toString(UnitConverter.convertMetersToFeetDecimal(log.maxVario, settings.unitVerticalSpeed)));
            minVarioField.setText((log.minVario == 0) ? "" : Float.toString(UnitConverter.convertMetersToFeetDecimal(log.minVario, settings.unitVerticalSpeed)));

        }

        if (options.distance) {

            distanceField.setText((log.distance == 0) ? "" : Float.toString(UnitConverter.convertKilometersToMiles(log.distance, settings.unitDistance)));

        }

        if (options.weather) {
            temperatureField.setText((log.temperature == 0) ? "" : Integer.toString(UnitConverter.convertCelsiusToFahrenheit(log.temperature, settings.unitTemperature)));
            windSpeedField.setText((log.windSpeed == 0) ? "" : Float.toString(UnitConverter.convertWindSpeed(log.windSpeed, settings.unitWindSpeed)));
            // The weather group also resets both tags, so a later save picks up the recalculated
            // cover and direction. The cover must be 0 to 8 for the icon lookup.
            cloudCoverView.setImageDrawable(getResources().getDrawable(cloudIcons[log.cloudCover]));
            cloudCoverView.setTag(log.cloudCover);
            windDirectionView.setTag(log.windDirection);
            rotateWindPointer(log.windDirection);

        }

        if (options.duration) {

            durationHourField.setText(formatHours(log.duration));
            durationMinuteField.setText(formatMinutes(log.duration));

        }

    }

    /**
     * Returns without change when flightLog is null. Otherwise it reads every field into flightLog
     * and only then calls the base saveToHost, so the base sees the updated values.
     */
    @Override
    public void saveToHost() {

        if (flightLog == null) {
            return;
        }

        //Core detail fields
        // The "unknown" text shown for a missing location is not stored in its place.
        flightLog.startLocation = ((startLocationField.getTextString().equals(getString(R.string.unknown))) ? flightLog.startLocation :
                startLocationField.getTextString());
        flightLog.wing = wingField.getTextString();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Only the date, hour and minute are set; seconds and milliseconds are zero.
        calendar.clear();
        calendar.set(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker
                .getDayOfMonth(), startTimePicker.getCurrentHour(), startTimePicker
                .getCurrentMinute());

        // Stored as UTC epoch milliseconds with seconds and milliseconds cleared.
        flightLog.startDateTime = calendar.getTimeInMillis();

        //Clear incomplete vario entries
        if (maxVarioField != null && maxVarioField.getText() != null && maxVarioField.getText()
                .toString().matches("\\.")) {
            maxVarioField.setText("");
        }

        if (minVarioField != null && minVarioField.getText() != null && (minVarioField.getText().toString().matches
                ("-") || minVarioField.getText().toString().matches("\\.") || minVarioField.getText().toString().matches
                ("-\\."))) {
            minVarioField.setText("");
        }

        // Each value is converted back with the same unit setting that was used to display it.
        flightLog.temperature = UnitConverter.convertFahrenheitToCelsius(temperatureField.getTextInt(), settings.unitTemperature);
        flightLog.startAltitude = UnitConverter.convertFeetToMetersRounded(startAltitudeField.getTextInt(), settings.unitAltitude);
        flightLog.endAltitude = UnitConverter.convertFeetToMetersRounded(endAltitudeField.getTextInt(), settings.unitAltitude);
        flightLog.maxAltitude = UnitConverter.convertFeetToMetersRounded(maxAltitudeField.getTextInt(), settings.unitAltitude);
        flightLog.minAltitude = UnitConverter.convertFeetToMetersRounded(minAltitudeField.getTextInt(), settings.unitAltitude);
        flightLog.windSpeed = UnitConverter.convertWindSpeedToKnots(windSpeedField.getTextFloat(), settings.unitWindSpeed);
        flightLog.maxVario = UnitConverter.convertFeetToMetersDecimal(maxVarioField.getTextFloat(), settings.unitVerticalSpeed);
        flightLog.minVario = UnitConverter.convertFeetToMetersDecimal(minVarioField.getTextFloat(), settings.unitVerticalSpeed);
        flightLog.distance = UnitConverter.convertMilesToKilometers(distanceField.getTextFloat(), settings.unitDistance);

        // Removes each literal "-:" pair from both duration texts before they are read as numbers.
        durationHourField.setText(durationHourField.getTextString().replaceAll("-:", ""));
        durationMinuteField.setText(durationMinuteField.getTextString().replaceAll("-:", ""));

        int hours = durationHourField.getTextInt();
        int minutes = durationMinuteField.getTextInt();

        // Computed in int arithmetic: 2 hours 15 minutes gives 7,200,000 + 900,000 = 8,100,000 ms.
        flightLog.duration = (hours * 3600000 + minutes * 60000);

        // A tag that is not an Integer would throw ClassCastException on these casts.
        flightLog.cloudCover = (cloudCoverView.getTag() == null) ? 0 :
                (Integer) cloudCoverView.getTag();
        flightLog.windDirection = (windDirectionView.getTag() == null) ? 0 :
                (Integer) windDirectionView.getTag();

        flightLog.notes = notesField.getTextString();

        flightLog.startMethod = (startMethodToggle.isChecked() ? 1 : 0);
        // Powered takes priority: with both toggles checked the result is 2, with only the start
        // method toggle checked it is 1, and with neither it is 0.
        flightLog.startMethod = (poweredToggle.isChecked() ? 2 : flightLog.startMethod);

        flightLog.isSoar = (typeToggle.isChecked() ? 1 : 0);
        flightLog.isHikeFly = (hikeToggle.isChecked() ? 1 : 0);
        flightLog.isTandem = (tandemToggle.isChecked() ? 1 : 0);
        flightLog.isOutLanding = (outlandingToggle.isChecked() ? 1 : 0);
        flightLog.isCompetition = (competitionToggle.isChecked() ? 1 : 0);
        flightLog.isReserve = (reserveToggle.isChecked() ? 1 : 0);
        flightLog.isTopLanding = (toplandingToggle.isChecked() ? 1 : 0);

        flightLog.isFavourite = ((favouriteToggle.isChecked()) ? 1 : 0);

        super.saveToHost();
    }

    /**
     * The order matters. registerFragment binds the views, setupGestures needs the cloud and wind
     * views already bound, and setRetainInstance keeps this instance, with the database and
     * settings set by newInstance, across activity recreation. The base onCreateView result is
     * ignored and the inflated view is returned.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_flight_details_single, container, false);

        registerFragment(view);

        setupGestures();

        setRetainInstance(true);

        super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }
}
