/*
 * Reports how a Drive file creation ended: a long toast with the backupSDDone string on success,
 * or an AnalyticsLogger entry under the SetupActivity tag on failure.
 */
package com.cyriria.parajournal.setup;

import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFolder;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

class CreateFileResultCallback implements ResultCallback<DriveFolder.DriveFileResult> {
    final SetupActivity activity;

    CreateFileResultCallback(SetupActivity setupActivity) {
        this.activity = setupActivity;
    }

    @Override
    public void onResult(DriveFolder.DriveFileResult result) {
        if (result.getStatus().isSuccess()) {
            Toast.makeText(activity.getBaseContext(),
                    activity.getString(R.string.backupSDDone), Toast.LENGTH_LONG).show();
        } else {
            // A failure shows no toast, so the user gets no feedback and the error only goes to
            // the log.
            AnalyticsLogger.logError("SetupActivity", "Error while trying to create the file",
                    activity.getBaseContext());
        }
    }
}
