package com.cyriria.parajournal.utilities;

import android.view.View;

/**
 * Starts the recalculation of the screen's flight with the ticked options, in the background,
 * and closes the screen.
 */
class RecalculateClickListener implements View.OnClickListener {
    final RecalculationActivity activity;

    RecalculateClickListener(RecalculationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        FlightComputer.RecalcOptions options = new FlightComputer.RecalcOptions();
        options.startDateTime = activity.startDateTimeBox.isChecked();
        options.startLandingAltitude = activity.startLandingAltitudeBox.isChecked();
        options.minMaxAltitude = activity.minMaxAltitudeBox.isChecked();
        options.varioRate = activity.varioRateBox.isChecked();
        options.duration = activity.durationBox.isChecked();
        options.weather = activity.weatherBox.isChecked();
        options.distance = activity.distanceBox.isChecked();

        RecalculationActivity.RecalculationTask task = activity.new RecalculationTask(activity);
        task.setOptions(options);
        // Set before execute: onPreExecute reads the flight id.
        task.setFlightId(activity.flightId);
        task.execute(activity.flightId);

        // The recalculation runs on in the background.
        activity.finish();
    }
}
