/*
 * Handles the delete-confirmation buttons: the positive button deletes the flight with this id
 * through the activity's database and reloads the list, while the negative button does nothing.
 */
package com.cyriria.parajournal.flightlog;

import android.content.DialogInterface;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final FlightLongClickListener owner;
    final long flightId;

    DeleteClickListener(FlightLongClickListener owner, long flightId) {
        this.owner = owner;
        this.flightId = flightId;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                owner.activity.database.deleteFlight(this.flightId);
                owner.activity.reloadFlights();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
