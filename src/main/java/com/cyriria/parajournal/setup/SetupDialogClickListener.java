/*
 * A dialog button listener that ignores which button was pressed and always asks the activity to
 * start choosing a Drive file through pickDriveFile.
 */
package com.cyriria.parajournal.setup;

import android.content.DialogInterface;

class SetupDialogClickListener implements DialogInterface.OnClickListener {
    final SetupActivity activity;

    SetupDialogClickListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog,int id) {
        activity.pickDriveFile();
    }
}
