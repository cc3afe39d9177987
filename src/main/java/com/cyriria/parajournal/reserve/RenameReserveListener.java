/*
 * Handles OK in the rename dialog: writes the typed name for the captured reserve, then reloads
 * every tab so the new name shows.
 */
package com.cyriria.parajournal.reserve;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameReserveListener implements DialogInterface.OnClickListener {
    final ReserveActivity activity;
    final EditText input;
    final Reserve reserve;

    RenameReserveListener(ReserveActivity activity, EditText input, Reserve reserve) {
        this.activity = activity;
        this.input = input;
        this.reserve = reserve;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is used as typed; an empty or unchanged name is written too.
        String newName = input.getText().toString();
        activity.store.renameReserve(reserve.id, newName);
        activity.reloadReserves();
    }
}
