package com.cyriria.parajournal.flightdetail;

import android.content.DialogInterface;

/**
 * Shared by both dialog buttons, so the button code decides what happens.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final FlightDetailActivity activity;

	DeleteConfirmListener(FlightDetailActivity _activity){
		activity = _activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch(which){
			case DialogInterface.BUTTON_POSITIVE:
				// After deleting, showNextFlight(true) moves to a neighbor, trying both
				// directions; negative only closes the dialog.
				activity.repository.deleteFlight(activity.currentFlight.rowId);
				activity.showNextFlight(true);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
		}
	}
}
