/*
 * Keeps the start-method and powered switches mutually exclusive: switching either one on switches
 * the other off. Switching one off changes nothing, so both may be off together.
 */
package com.cyriria.parajournal.flightdetail;

import android.widget.CompoundButton;

import com.cyriria.parajournal.R;

class ExclusiveSwitchListener implements CompoundButton.OnCheckedChangeListener {
	
	final FlightDetailLeftFragment owner;
	
	ExclusiveSwitchListener( FlightDetailLeftFragment owner ) {
		this.owner = owner;
	}

	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	// make sure that swStartMethod and swPowered are mutually exclusive
    	if ( isChecked ) {
    		(buttonView.getId() == R.id.swStartMethod ? owner.poweredToggle : owner.startMethodToggle ).setChecked(false);
    	}
    }   	
}
