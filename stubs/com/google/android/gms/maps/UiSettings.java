/*
 * Stand-in for Google Maps' UiSettings: the map controls switched on.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Zoom controls and the compass start off here; in Google Maps both start on.
     */
    private boolean zoomControls, compass, gestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public boolean isCompassEnabled() {
        return compass;
    }
}
