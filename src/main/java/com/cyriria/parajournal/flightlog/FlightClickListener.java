/*
 * Opens the detail screen for a tapped flight, unless the flight's stored state is non-zero; then
 * a long toast with the processing message is shown and nothing opens.
 */
package com.cyriria.parajournal.flightlog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cyriria.parajournal.R;

class FlightClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    FlightClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item id from the list is used as the flight id for the database lookup.
        boolean isGettingProcessed = this.activity.database.getFlight(id).state != 0;
        if (isGettingProcessed) {
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.processingInProgress), Toast.LENGTH_LONG).show();
            return;
        }
        this.activity.openFlightDetail(id);
    }
}
