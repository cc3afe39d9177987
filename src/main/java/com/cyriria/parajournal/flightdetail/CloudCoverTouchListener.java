/*
 * Forwards every touch on the cloud cover image to its gesture detector and returns true, so the
 * view keeps receiving the rest of the gesture and flings and taps can be recognised.
 */
package com.cyriria.parajournal.flightdetail;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// OnTouchListener used to catch gesture events for cloud cover detection
class CloudCoverTouchListener implements View.OnTouchListener {
    
    final FlightDetailCenterFragment owner;
    final GestureDetector detector;

    CloudCoverTouchListener( FlightDetailCenterFragment owner, GestureDetector detector ) {
        this.owner = owner;
        this.detector = detector;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
