/*
 * A download-progress listener for Drive file reads whose onProgress ignores both byte counts, so
 * no progress is shown.
 */
package com.cyriria.parajournal.setup;

import com.google.android.gms.drive.DriveFile;

class DriveProgressListener implements DriveFile.DownloadProgressListener {
    final SetupActivity activity;

    DriveProgressListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(long bytesDownloaded, long bytesExpected) {
        // Progress is not reported
    }
}
