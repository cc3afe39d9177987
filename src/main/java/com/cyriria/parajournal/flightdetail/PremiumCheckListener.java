/*
 * Whenever the app's premium status differs from 20, shows the premium-only message and sets the
 * owner's favourite toggle to the opposite of the state just reported. The toggle changes nothing
 * here when the status equals 20.
 */
package com.cyriria.parajournal.flightdetail;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.cyriria.parajournal.ParaJournalApp;
import com.cyriria.parajournal.R;

class PremiumCheckListener implements CompoundButton.OnCheckedChangeListener {

	final FlightDetailLeftFragment owner;
	
	PremiumCheckListener( FlightDetailLeftFragment owner ) {
		this.owner = owner;
	}

	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	// Display message that this functionality only is available to premium service
    	if( ( (ParaJournalApp)owner.getActivity().getApplicationContext() ).getPremiumStatus() != 20 ) {
    		Toast.makeText(owner.getActivity(), R.string.premiumServiceError, Toast.LENGTH_LONG).show();
    		owner.favouriteToggle.setChecked(isChecked ? false : true);
    	}
	}
}
