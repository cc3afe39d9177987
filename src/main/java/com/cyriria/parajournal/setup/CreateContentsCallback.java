/*
 * Receives the result of a request for new, empty Drive contents. On failure it logs an error
 * through AnalyticsLogger and stops. On success it starts a CreateFileThread, so the contents are
 * written and the file is created on a separate thread.
 */
package com.cyriria.parajournal.setup;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

class CreateContentsCallback implements ResultCallback<DriveApi.DriveContentsResult> {
    /**
     * CreateFileThread reads this field to reach the API client and the callback for the file
     * creation.
     */
    final SetupActivity activity;

    CreateContentsCallback(SetupActivity setupActivity) {
        this.activity = setupActivity;
    }

    @Override
    public void onResult(DriveApi.DriveContentsResult result) {
        if (!result.getStatus().isSuccess()) {
            AnalyticsLogger.logError("SetupActivity", "Error while trying to create new file contents",
                    activity.getBaseContext());
            return;
        }
        DriveContents driveContents = result.getDriveContents();
        (new CreateFileThread(this, driveContents)).start();
    }
}
