/*
 * A dialog button listener whose click does nothing, so pressing the button only lets the dialog
 * close as usual.
 */
package com.cyriria.parajournal.setup;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    final SetupActivity activity;

    EmptyClickListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Nothing to do
    }
}
