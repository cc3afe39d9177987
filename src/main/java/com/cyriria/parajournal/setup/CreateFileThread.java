/*
 * Runs on its own thread, started by CreateContentsCallback. It fills a fresh DriveContents with a
 * short text, describes it as a plain-text file titled ParaJournalDB.db and creates it in the
 * Drive root folder. The API client and the callback for the creation both come from the activity
 * held by the callback. The write and close must finish before createFile is called, because the
 * contents are handed over as they stand.
 */
package com.cyriria.parajournal.setup;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataChangeSet;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

class CreateFileThread extends Thread {
    final CreateContentsCallback callback;
    final DriveContents driveContents;

    CreateFileThread(CreateContentsCallback createContentsCallback, DriveContents driveContents) {
        callback = createContentsCallback;
        this.driveContents = driveContents;
    }

    @Override
    public void run() {
        // write content to DriveContents
        OutputStream outputStream = driveContents.getOutputStream();
        Writer writer = new OutputStreamWriter(outputStream);
        try {
            writer.write("Hello World!");
            // Closing the writer flushes its buffered characters into the Drive output stream;
            // without it the created file could be missing the text.
            writer.close();
        } catch (IOException e) {
            AnalyticsLogger.logError("SetupActivity", e.getMessage(),
                    callback.activity.getBaseContext());
            // Without its contents no file is created and no success is reported.
            return;
        }

        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                .setTitle("ParaJournalDB.db")
                .setMimeType("text/plain")
                .build();

        // create a file on root folder
        Drive.DriveApi.getRootFolder(callback.activity.getApiClient())
                .createFile(callback.activity.getApiClient(), metadataChangeSet, driveContents)
                .setResultCallback(callback.activity.createFileCallback);
    }
}
