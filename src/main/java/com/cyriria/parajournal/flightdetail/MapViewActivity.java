/*
 * Draws one stored flight on a Google map: its track between start and landing markers, and a blue
 * turnpoint line with markers. onCreate loads the repository and settings, reads the flight id
 * from the intent, then binds the buttons and asks the map fragment for its map through
 * getMapAsync with a MapViewReadyListener. drawRoute and cycleMapType dereference map, so they can
 * run only once map holds the GoogleMap. drawRoute applies the map type from settings and clears
 * earlier overlays. It then builds the overlays in buildRoute and registers a
 * MapBoundsCameraListener with the resulting bounds as the map-loaded callback.
 */
package com.cyriria.parajournal.flightdetail;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.AnalyticsLogger;
import com.cyriria.parajournal.utilities.UnitConverter;

public class MapViewActivity extends FragmentActivity {
    private Button mapTypeButton;
    private Button exportButton;
    /**
     * Stays 0, the field default, unless the intent carries ACTION 200; it is also passed back
     * when returning to FlightDetailActivity.
     */
    long flightId;

    private FlightLogDatabase repository;
    private SettingsRow settings;

    /**
     * Package-visible and null until set from outside this class; setupMap asks for a map only
     * while it is null.
     */
    GoogleMap map;


    private void readIntent() {
        Intent _intent = getIntent();
        int _action = _intent.getIntExtra("ACTION", 0);

        switch(_action) {
        case 200:
            flightId = _intent.getLongExtra("_id", -1);
            break;
        }
    }

    private void bindViews(){
        mapTypeButton 	= findViewById(R.id.mapType);
        exportButton 	= findViewById(R.id.exportKML);

        setupMap();
        setClickListeners();
    }

    private void setupMap() {
        if(map == null) {
          SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
              .findFragmentById(R.id.map);
          mapFragment.getMapAsync(new MapViewReadyListener(this));
        }
    }

    private void setClickListeners(){
        mapTypeButton.setOnClickListener(clickListener);
        exportButton.setOnClickListener(clickListener);
    }

    /**
     * Built at field initialization, before onCreate, and shared by both buttons.
     */
    private View.OnClickListener clickListener = new MapClickListener(this);

    // Cycles the map type through normal, satellite and terrain
    final void cycleMapType(){
        // Example: terrain, or hybrid set from the settings, wraps to normal.
        int _type = map.getMapType();
        ++_type;
        if(_type > GoogleMap.MAP_TYPE_TERRAIN)
            _type = GoogleMap.MAP_TYPE_NORMAL;
        map.setMapType(_type);
    }

    final void drawRoute(){
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setAllGesturesEnabled(true);


        // mapViewType values 0..3 select normal, satellite, hybrid and terrain; any other value
        // skips the call.
        switch(settings.mapViewType){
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

        // Clears markers and lines from any earlier draw, so calling drawRoute again does not
        // duplicate them.
        map.clear();

        MapBounds _bounds = buildRoute(flightId);

        // The bounds go to a MapBoundsCameraListener that the map calls once it has loaded.
        map.setOnMapLoadedCallback(new MapBoundsCameraListener(this, _bounds));
    }

    private MapBounds buildRoute(long _flightId){
        // Also stores the id it is given, so the field matches what was drawn.
        this.flightId = _flightId;
        // Track rows come from the query with argument 0; turnpoint rows come later from argument
        // 2.
        Cursor cursor = repository.queryTrackPoints(flightId, 0);
        PolylineOptions polylineOptions = new PolylineOptions();
        PolylineOptions turnpointLine = new PolylineOptions();

        MapBounds _bounds = new MapBounds();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            TrackPoint trackPoint = null;
            TrackPoint landingPoint = null;
            boolean first = true;
            // Coordinates are stored in millionths of a degree
            double _minLatitude = 9E7;
            // The start values are the opposite extremes, ±90 and ±180 degrees in millionths, so
            // any point inside that range replaces them.
            double _maxLatitude = -9E7;
            double _minLongitude = 1.8E8;
            double _maxLongitude = -1.8E8;

            while (!cursor.isAfterLast()) {
                trackPoint = TrackPoint.fromCursor(cursor);

                // A row with latitude or longitude exactly 0 is left out of the line, the markers
                // and the bounds.
                if (trackPoint.latitude != 0 && trackPoint.longitude != 0) {
                    landingPoint = trackPoint;
                    if (first) {
                        MarkerOptions startMarker = new MarkerOptions();
                        // Stored values are divided by 1E6 for LatLng: 46500000 becomes 46.5
                        // degrees.
                        startMarker.position(new LatLng(trackPoint.latitude/1E6, trackPoint.longitude/1E6));
                        startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.flightstart));
                        startMarker.title("Start");
                        startMarker.snippet("Altitude: " + Integer.toString(UnitConverter.convertMetersToFeetRounded(trackPoint.altitudeGps, settings.unitAltitude)));
                        map.addMarker(startMarker);
                        first = false;
                    }

                    polylineOptions.add(new LatLng(trackPoint.latitude/1E6, trackPoint.longitude/1E6));
                    if (trackPoint.latitude < _minLatitude)
                        _minLatitude = trackPoint.latitude;
                    if (trackPoint.latitude > _maxLatitude)
                        _maxLatitude = trackPoint.latitude;
                    if (trackPoint.longitude < _minLongitude)
                        _minLongitude = trackPoint.longitude;
                    if (trackPoint.longitude > _maxLongitude)
                        _maxLongitude = trackPoint.longitude;
                }
                cursor.moveToNext();
            }

            // The same options produce two polylines over identical points: one added after
            // setting black and width 9, the next after switching to red and width 5.
            polylineOptions.color(Color.BLACK);
            polylineOptions.width(9.0f);
            polylineOptions.geodesic(true);
            map.addPolyline(polylineOptions);
            polylineOptions.color(Color.RED);
            polylineOptions.width(5.0f);
            polylineOptions.geodesic(true);
            map.addPolyline(polylineOptions);

            // landingPoint is the last row that passed the 0/0 test above; null when none did.
            if (landingPoint != null) {
                trackPoint = landingPoint;
                MarkerOptions endMarker = new MarkerOptions();
                endMarker.position(new LatLng(trackPoint.latitude/1E6, trackPoint.longitude/1E6));
                endMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.flightend));
                endMarker.title("Landing");
                endMarker.snippet("Altitude: " + Integer.toString(UnitConverter.convertMetersToFeetRounded(trackPoint.altitudeGps, settings.unitAltitude)));
                map.addMarker(endMarker);
            }

            // If rows exist but none passed the 0 test, the starting extremes remain: minLatitude
            // becomes 90 and maxLatitude -90.
            _bounds.maxLatitude = _maxLatitude / 1E6;
            _bounds.maxLongitude = _maxLongitude / 1E6;
            _bounds.minLatitude = _minLatitude / 1E6;
            _bounds.minLongitude = _minLongitude / 1E6;
        } else {
            // Default bounds when the flight has no track points
            _bounds.maxLatitude = 58.475827;
            _bounds.maxLongitude = 43.193359;
            _bounds.minLatitude = 34.893941;
            _bounds.minLongitude = -14.067383;
        }
        cursor.close();

        cursor = repository.queryTrackPoints(flightId, 2);
        // The turnpoint line is added only when that query returns rows.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                TrackPoint trackPoint = TrackPoint.fromCursor(cursor);

                // Turnpoint rows are not filtered for 0 coordinates; every row joins the blue
                // line.
                turnpointLine.add(new LatLng(trackPoint.latitude/1E6, trackPoint.longitude/1E6));

                // The first and last rows get no marker; the others are named by cursor position,
                // so four rows give TP1 and TP2.
                if(!(cursor.isFirst() || cursor.isLast())) {
                    MarkerOptions tpMarker = new MarkerOptions();
                    tpMarker.position(new LatLng(trackPoint.latitude/1E6, trackPoint.longitude/1E6));
                    tpMarker.anchor(0.5f, 0.5f);
                    tpMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_tp));
                    tpMarker.title("TP" + Integer.toString(cursor.getPosition()));
                    map.addMarker(tpMarker);
                }

                cursor.moveToNext();
            }

            turnpointLine.color(Color.BLUE);
            turnpointLine.width(3.0f);
            turnpointLine.geodesic(true);
            map.addPolyline(turnpointLine);
        }
        // Each query's cursor is closed once read, including empty ones.
        cursor.close();
        return _bounds;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);

        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        repository = FlightLogDatabase.getInstance(this);
        settings = repository.getSettings();
        // The id is read before bindViews, so it is set before the map request is made.
        readIntent();
        bindViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_map_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int _id = item.getItemId();
        // Home and the back-to-flight item both reopen FlightDetailActivity with ACTION 200 and
        // this flightId, which its handleIntent shows.
        if (_id == android.R.id.home 
                || _id == R.id.menu_backToFlight) {
            Intent _intent = new Intent(this, FlightDetailActivity.class);
            _intent.putExtra("ACTION", 200);
            _intent.putExtra("_id", flightId);
            startActivity(_intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.trackScreen(this, "MapViewActivity");
    }

    @Override
    public void onStart() {
       super.onStart();
       repository.ensureOpen();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Bounds in degrees, filled by buildRoute after dividing the stored millionths by 1E6.
     */
    public static class MapBounds{
        public double minLatitude;
        public double minLongitude;
        public double maxLatitude;
        public double maxLongitude;

    }
}
