package com.cyriria.parajournal.utilities;

/**
 * Holds the vertical count and five frequency counters, all starting at zero.
 */
class SampleBuffer {
    final FlightComputer mFlightComputer;
    float nVertical;
    int [] vFreq;

    SampleBuffer(FlightComputer flightComputer) {
        this.mFlightComputer = flightComputer;
        this.nVertical = 0;
        this.vFreq = new int[5];
    }
}
