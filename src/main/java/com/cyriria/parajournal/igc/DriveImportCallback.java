package com.cyriria.parajournal.igc;

import android.widget.Toast;

import com.google.android.gms.common.api.j;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

class DriveImportCallback implements j<com.google.android.gms.drive.d.a_2> {

    final ImportIGCActivity activity;

    DriveImportCallback(ImportIGCActivity a){

        activity 	= a;
    }

    @Override
    public void a(com.google.android.gms.drive.d.a_2 result) {
        // On this failure path only a log entry is made; parseFile is not called.
        if (!result.a().e()) {
            // Handle error
            AnalyticsLogger.logError("IGCImportActivity", "Error while opening the file contents", activity.getBaseContext());
            return;
        }
        com.google.android.gms.drive.e driveContents = result.b();

        try
        {
            // Exceptions from parsing are shown to the user as a toast and logged, so the call
            // below still runs.
            activity.parseFile(result.b().k());
        }
        catch (Exception e)
        {
            Toast toast = Toast.makeText(activity.getBaseContext(), e.toString(), Toast.LENGTH_LONG);
            toast.show();
            AnalyticsLogger.logError("IGCImportActivity", e.getMessage(), activity.getApplicationContext());
        }
        // This runs after both successful and failed parsing.
        driveContents.a(activity.getDriveClient());
    }
}
