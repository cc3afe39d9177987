/*
 * Confirm button handler for the date-time dialog. It clears the picker's focus before reading the
 * picked time in milliseconds, copies that time into the owning fragment, has the owner redraw its
 * date and time fields, and then dismisses the dialog.
 */
package com.cyriria.parajournal.flightdetail;

import android.app.Dialog;
import android.view.View;

import com.cyriria.parajournal.custom.DateTimePickerCustom;

// Persists date and time changes
class DateTimeConfirmListener implements View.OnClickListener{
    
	final FlightDetailLeftFragment owner;
	final DateTimePickerCustom picker; 
	final Dialog dialog;
		
    DateTimeConfirmListener(FlightDetailLeftFragment flightDetailLeftFragment, DateTimePickerCustom picker, Dialog dialog) {
    	this.owner = flightDetailLeftFragment;
    	this.picker = picker;
    	this.dialog = dialog;
	}

	@Override
    public void onClick(View v) {
		picker.clearFocus();
        owner.dateTimeMillis = picker.getDateTimeMillis();            
        owner.updateDateTimeFields();
        dialog.dismiss();
    }
  
}
