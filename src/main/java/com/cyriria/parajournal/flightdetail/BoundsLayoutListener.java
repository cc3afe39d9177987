/*
 * Fits the flight detail map's camera to a track's bounding box once the given view has been laid
 * out. It runs as a global layout listener, builds the box from the two corners in
 * MapViewActivity.MapBounds, and moves mainFragment.map with 50 pixels of padding. It then
 * unregisters itself, so the fit happens once.
 */
package com.cyriria.parajournal.flightdetail;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

class BoundsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FlightDetailFragmentSingle mainFragment;
    final MapViewActivity.MapBounds bounds;
    final View view;

    BoundsLayoutListener(FlightDetailFragmentSingle main, MapViewActivity.MapBounds bounds, View view) {
        this.mainFragment = main;
        this.bounds = bounds;
        this.view = view;
    }

    //Set camera zoom to the track bounds
    @Override
    public void onGlobalLayout() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(this.bounds.maxLatitude, this.bounds.maxLongitude));
        builder.include(new LatLng(this.bounds.minLatitude, this.bounds.minLongitude));
        // This runs on layout because newLatLngBounds needs the map view to have a size.
        // mainFragment.map must already be set by this point.
        this.mainFragment.map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));

        //Remove listener to prevent it from being called again.
        this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
