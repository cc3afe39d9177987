/*
 * Fits MapViewActivity's map camera to the track bounds once the map has finished loading. It
 * builds a LatLngBounds from the minimum and maximum corners and applies 50 pixels of padding.
 */
package com.cyriria.parajournal.flightdetail;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

class MapBoundsCameraListener implements GoogleMap.OnMapLoadedCallback {
    final MapViewActivity activity;
    final MapViewActivity.MapBounds bounds;

    MapBoundsCameraListener(MapViewActivity activity, MapViewActivity.MapBounds bounds) {
        this.activity = activity;
        this.bounds = bounds;
    }

    //Set camera zoom to the track bounds
    @Override
    public void onMapLoaded() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The builder grows to cover every included point, so the two corners can be added in
        // either order.
        builder.include(new LatLng(bounds.minLatitude, bounds.minLongitude));
        builder.include(new LatLng(bounds.maxLatitude, bounds.maxLongitude));
        activity.map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }
}
