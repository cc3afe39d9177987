/*
 * Cancel button handler. Cancelling, unlike dismissing, also fires any cancel listener set on the
 * dialog, and the owner's fields are left unchanged.
 */
package com.cyriria.parajournal.flightdetail;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {
	
	final FlightDetailLeftFragment owner;
	final Dialog dialog;
		
	DialogCancelListener(FlightDetailLeftFragment flightDetailLeftFragment, Dialog dialog) {
		this.owner = flightDetailLeftFragment;
		this.dialog = dialog;
	}

	@Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
