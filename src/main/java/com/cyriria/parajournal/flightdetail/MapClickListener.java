/*
 * Handles the map screen's buttons by view id. exportKML loads the activity's flight from the
 * shared database and passes it to KmlExporter, and mapType asks the activity to cycle its map
 * type. Clicks from any other view do nothing.
 */
package com.cyriria.parajournal.flightdetail;

import android.view.View;

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.utilities.KmlExporter;

class MapClickListener implements View.OnClickListener {
    final MapViewActivity activity;

    MapClickListener(MapViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exportKML:
                KmlExporter.exportKml(activity.getApplicationContext(), FlightLogDatabase.getInstance(activity).getFlight(this.activity.flightId));
                break;
            case R.id.mapType:
                activity.cycleMapType();
                break;
        }
    }
}
