/*
 * Stand-in for Google Maps' MapFragment: a plain grey area and a GoogleMap stand-in.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View area = new FrameLayout(inflater.getContext());
        area.setBackgroundColor(Color.rgb(170, 190, 160));
        return area;
    }

    /**
     * Calls back at once, inside this call; the real fragment calls back later, on the main
     * thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    public GoogleMap getMap() {
        return map;
    }
}
