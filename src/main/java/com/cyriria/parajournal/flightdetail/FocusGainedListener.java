/*
 * Opens the owner's date-time dialog each time the watched view gains focus; losing focus does
 * nothing.
 */
package com.cyriria.parajournal.flightdetail;

import android.view.View;

class FocusGainedListener implements View.OnFocusChangeListener  {
	
	final FlightDetailLeftFragment owner;
	
	FocusGainedListener( FlightDetailLeftFragment owner ) {
		this.owner = owner;
	}

	@Override
    public void onFocusChange(View v, boolean hasFocus) {
    	if ( hasFocus ) {
    		owner.showDateTimeDialog();
    	}
    }  
}
