package com.cyriria.parajournal.utilities;

/**
 * Progress and outcome of a long job (IGC import, recalculation), reported by IgcFileParser and
 * FlightComputer to the context that runs the job.
 */
public interface ResultCallback {
    void onResult(int current, int max, String message, boolean completed, long flightId);
}
