/*
 * Progress listener for Drive downloads started from the import activity; it ignores every
 * progress update.
 */
package com.cyriria.parajournal.igc;

class DriveTransferListener implements com.google.android.gms.drive.DriveFile.DownloadProgressListener {

    final ImportIGCActivity activity;

    DriveTransferListener(ImportIGCActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onProgress(long bytesDownloaded, long bytesExpected) {
    }
}
