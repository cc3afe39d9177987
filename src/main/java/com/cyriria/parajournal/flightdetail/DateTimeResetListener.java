/*
 * Button handler that resets the picker in place. The dialog stays open, and the owner's
 * dateTimeMillis is untouched until the confirm listener runs.
 */
package com.cyriria.parajournal.flightdetail;

import android.view.View;

import com.cyriria.parajournal.custom.DateTimePickerCustom;

// Resets the date time picker
class DateTimeResetListener implements View.OnClickListener{
	
	final FlightDetailLeftFragment owner;
	final DateTimePickerCustom picker;
	
	DateTimeResetListener( FlightDetailLeftFragment flightDetailLeftFragment, DateTimePickerCustom picker ) {
		this.owner = flightDetailLeftFragment;
		this.picker = picker;
	}
	
	@Override
    public void onClick(View v) {
		picker.reset();
    }
}
