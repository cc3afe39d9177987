/*
 * Routes each touch on the view it is attached to into a GestureDetector.
 */
package com.cyriria.parajournal.flightdetail;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {
    final FlightDetailFragmentSingle mainFragment;
    final GestureDetector gestureDetector;

    GestureTouchListener(FlightDetailFragmentSingle main, GestureDetector detector) {
        this.mainFragment = main;
        this.gestureDetector = detector;
    }

    //Passes touch events to the gesture detector
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true whatever the detector does, so the touch is consumed and the view's own
        // touch handling is not reached.
        this.gestureDetector.onTouchEvent(event);
        return true;
    }
}
