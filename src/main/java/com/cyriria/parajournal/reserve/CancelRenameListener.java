/*
 * Handles the Cancel button of the rename dialog built in ReserveActivity; it does nothing, so the
 * reserve keeps its name.
 */
package com.cyriria.parajournal.reserve;

import android.content.DialogInterface;

class CancelRenameListener implements DialogInterface.OnClickListener {

    final ReserveActivity activity;

    CancelRenameListener(ReserveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Canceled.
    }
}
