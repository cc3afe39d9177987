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
				// The neighbour is looked up while the flight still exists, trying both
				// directions, then the flight is deleted; negative only closes the dialog.
				long deletedId = activity.currentFlight.rowId;
				activity.showNextFlight(true);
				activity.repository.deleteFlight(deletedId);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
		}
	}
}
