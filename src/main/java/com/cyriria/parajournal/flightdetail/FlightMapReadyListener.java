/*
 * Receives the Google map for FlightDetailFragmentSingle when it is ready, stores it on the
 * fragment and then calls configureMap, so configureMap runs with map already set.
 */
package com.cyriria.parajournal.flightdetail;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

class FlightMapReadyListener implements OnMapReadyCallback {
    final FlightDetailFragmentSingle mainFragment;

    FlightMapReadyListener(FlightDetailFragmentSingle main) {
        this.mainFragment = main;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mainFragment.map = googleMap;
        this.mainFragment.configureMap();
    }
}
