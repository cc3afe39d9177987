/*
 * Acts when the start location field loses focus, auto-fetch is on (flightAutoFetchAlt is 1) and
 * the typed text differs from the stored location. It then saves the fragment, sets startAltitude
 * to the highest start altitude the database holds for that location, and refreshes the host's
 * pages.
 */
package com.cyriria.parajournal.flightdetail;

import android.view.View;

class LocationFocusListener implements View.OnFocusChangeListener {
    final FlightDetailFragmentSingle mainFragment;

    LocationFocusListener(FlightDetailFragmentSingle main) {
        this.mainFragment = main;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && mainFragment.settings.flightAutoFetchAlt == 1) {
            // A null stored location counts as changed. Unchanged text skips both the save and the
            // database query, and saveToHost runs first so the lookup uses the newly saved
            // location.
            if (mainFragment.flightLog.startLocation == null || !mainFragment.flightLog.startLocation.equals(mainFragment.startLocationField.getTextString())) {

                //First save location to host
                mainFragment.saveToHost();

                //Update the max start altitude and refresh the host
                mainFragment.flightLog.startAltitude = mainFragment.database.getMaxStartAltitudeAt(mainFragment.flightLog.startLocation);
                mainFragment.host.refreshPages();
            }
        }
    }
}
