/*
 * Handles the Cancel button of the change-serial dialog in ReserveActivity; it does nothing, so
 * the stored serial stays unchanged.
 */
package com.cyriria.parajournal.reserve;

import android.content.DialogInterface;

class CancelSerialListener implements DialogInterface.OnClickListener {

    final ReserveActivity activity;

    CancelSerialListener(ReserveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Canceled.
    }
}
