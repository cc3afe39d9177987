package com.cyriria.parajournal.flightdetail;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

class MapViewReadyListener implements OnMapReadyCallback {
    final MapViewActivity activity;

    MapViewReadyListener(MapViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored first so it is set when drawRoute runs.
        activity.map = googleMap;
        activity.drawRoute();
    }
}
