/*
 * Handles OK in the change-serial dialog: writes the typed serial for the captured reserve, then
 * reloads the tabs and their pages.
 */
package com.cyriria.parajournal.reserve;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameSerialListener implements DialogInterface.OnClickListener {
    final ReserveActivity activity;
    final EditText input;
    final Reserve reserve;

    RenameSerialListener(ReserveActivity activity, EditText input, Reserve reserve) {
        this.activity = activity;
        this.input = input;
        this.reserve = reserve;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No check runs on the text, so an empty serial is stored as is.
        String newSerial = input.getText().toString();
        activity.store.setReserveSerial(reserve.id, newSerial);
        activity.reloadReserves();
    }
}
