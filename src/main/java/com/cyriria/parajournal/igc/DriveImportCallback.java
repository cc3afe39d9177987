package com.cyriria.parajournal.igc;

import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

class DriveImportCallback implements ResultCallback<DriveApi.DriveContentsResult> {

    final ImportIGCActivity activity;

    DriveImportCallback(ImportIGCActivity activity){

        this.activity 	= activity;
    }

    @Override
    public void onResult(DriveApi.DriveContentsResult result) {
        // On this failure path only a log entry is made; no import is queued.
        if (!result.getStatus().isSuccess()) {
            // Handle error
            AnalyticsLogger.logError("IGCImportActivity", "Error while opening the file contents", activity.getBaseContext());
            return;
        }
        DriveContents driveContents = result.getDriveContents();

        try
        {
            // Exceptions from queuing the import are shown to the user as a toast and logged, so the call
            // below still runs.
            activity.startDriveImport(driveContents.getDriveId());
        }
        catch (Exception e)
        {
            Toast toast = Toast.makeText(activity.getBaseContext(), e.toString(), Toast.LENGTH_LONG);
            toast.show();
            AnalyticsLogger.logError("IGCImportActivity", e.getMessage(), activity.getApplicationContext());
        }
        // This runs after both successful and failed parsing.
        driveContents.discard(activity.getDriveClient());
    }
}
