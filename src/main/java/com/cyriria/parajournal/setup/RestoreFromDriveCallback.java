/*
 * Restores the local database from opened Drive file contents. It suspends the database, deletes
 * the current file, copies the Drive stream into its place, then resumes and reopens the database.
 * It reports success or the exception text in a toast. Once the copy has been attempted, the
 * contents are discarded and the settings views and billing state are refreshed, whether or not
 * the copy succeeded.
 */
package com.cyriria.parajournal.setup;

import android.database.sqlite.SQLiteException;
import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

import java.io.File;

class RestoreFromDriveCallback implements ResultCallback<DriveApi.DriveContentsResult> {
    final SetupActivity activity;

    RestoreFromDriveCallback(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(DriveApi.DriveContentsResult result) {
        if (!result.getStatus().isSuccess()) {
            AnalyticsLogger.logError("SetupActivity", "Error while opening the file contents", activity.getBaseContext());
            return;
        }
        DriveContents fileContents = result.getDriveContents();
        // The target is the path of the activity's own database file, so the restored copy
        // replaces it under the same name.
        File target = activity.getDatabasePath(activity.database.getDatabaseName());

        // Suspension comes before the delete and is lifted only after the copy, so the file is
        // swapped while the database is marked suspended.
        activity.database.setSuspended(true);
        if (target.canWrite()) {
            target.delete();
        } else {
            Toast.makeText(activity.getBaseContext(),
                    R.string.restoreSDCannotRemoveCurrentDB, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            activity.copyStream(fileContents.getInputStream(), target);

            try {
                // Errors while reopening are caught apart from copy errors; in both cases the
                // exception text is toasted and logged.
                activity.database.setSuspended(false);
                activity.database.ensureOpen();
                Toast.makeText(activity.getBaseContext(),
                        R.string.restoreSDDone, Toast.LENGTH_LONG).show();
            } catch (SQLiteException ex) {
                Toast.makeText(activity.getBaseContext(),
                        ex.toString(), Toast.LENGTH_LONG).show();
                AnalyticsLogger.logError("SetupActivity", ex.getMessage(), activity.getApplicationContext());
            }
        } catch (Exception e) {
            Toast.makeText(activity.getBaseContext(),
                    e.toString(), Toast.LENGTH_LONG).show();
            AnalyticsLogger.logError("SetupActivity", e.getMessage(), activity.getApplicationContext());
        }

        // This point is reached after a success or a caught error; the contents were only read, so
        // they are discarded rather than committed.
        fileContents.discard(activity.getApiClient());
        activity.loadSettingsToViews();
        activity.billingInventoryUpdated();
    }
}
