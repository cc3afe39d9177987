package com.cyriria.parajournal.flightdetail;

import android.view.View;

class FocusLostSaveListener implements View.OnFocusChangeListener {
	
	final FlightDetailLeftFragment owner;
	
	FocusLostSaveListener( FlightDetailLeftFragment owner ) {
		this.owner = owner;
	}

	@Override
    public void onFocusChange(View v, boolean hasFocus) {
    	// Runs only when auto-fetch is set to 1, and only when the entered start location differs
    	// from the stored one or none is stored, so unchanged text triggers no lookup.
    	if ( !hasFocus && owner.settings.flightAutoFetchAlt == 1 ) {
            // Fetch start altitude for the location once the field loses focus
    		
            if ( owner.flightLog.startLocation == null || !owner.flightLog.startLocation.equals( owner.startLocationField.getTextString())) {
            	
            	// First save, so flightLog holds the entered start location
                owner.saveToHost();               
                
                // Retrieve maximum of initial readings at this location
                owner.flightLog.startAltitude = owner.database.getMaxStartAltitudeAt( owner.flightLog.startLocation );           
               
                // Refresh fragments with the updated flight
                owner.host.refreshPages(); 
            } 
        }
    }
}
