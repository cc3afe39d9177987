/*
 * Handles new, empty Drive contents for a backup. It copies the database file into them. If the
 * copy succeeds, it opens the Drive create-file screen with a file titled ParaJournal.db and the
 * SQLite mime type already filled in. A failed contents request or a failed copy ends without any
 * message, while a failure to launch the screen is logged.
 */
package com.cyriria.parajournal.setup;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.CreateFileActivityBuilder;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataChangeSet;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

import java.io.File;
import java.io.OutputStream;

class SaveToDriveCallback implements ResultCallback<DriveApi.DriveContentsResult> {
    final SetupActivity activity;
    /**
     * The database file that copyDatabaseTo reads; the caller supplies it when creating this
     * callback.
     */
    final File file;

    SaveToDriveCallback(SetupActivity activity, File dbFile) {
        this.activity = activity;
        file = dbFile;
    }

    @Override
    public void onResult(DriveApi.DriveContentsResult result) {
        if (!result.getStatus().isSuccess()) {
            return;
        }
        // Copy the database into the new contents and let the user pick where to save it on Drive
        DriveContents driveContents = result.getDriveContents();
        if (driveContents != null) {
            OutputStream outputStream = driveContents.getOutputStream();
            if (SetupActivity.copyDatabaseTo(outputStream, file)) {
                MetadataChangeSet.Builder changeSet = new MetadataChangeSet.Builder();
                changeSet.setTitle("ParaJournal.db");
                changeSet.setMimeType("application/x-sqlite3");
                MetadataChangeSet metadata = changeSet.build();

                CreateFileActivityBuilder intentBuilder = Drive.DriveApi.newCreateFileActivityBuilder();
                intentBuilder.setInitialMetadata(metadata);
                intentBuilder.setInitialDriveContents(driveContents);
                IntentSender sender = intentBuilder.build(activity.getApiClient());

                try {
                    // The outcome comes back to the activity's onActivityResult with request code
                    // 1; the null fill-in intent and zero flags send the intent as built.
                    activity.startIntentSenderForResult(sender, 1, null, 0, 0, 0);
                    // Runs only if the launch succeeded; a SendIntentException skips it.
                    activity.database.ensureOpen();
                } catch (IntentSender.SendIntentException e) {
                    AnalyticsLogger.logError("SetupActivity", e.getMessage(), activity.getBaseContext());
                }
            }
        }
    }
}
