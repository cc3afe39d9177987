/*
 * Stand-in for Google Drive's DriveFile: opens a file of the local drive folder.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    /**
     * The mode is ignored here, unlike the real API.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
                                                            DownloadProgressListener listener) {
        File file = new File(DriveApi.folder(client.getContext()), driveId.title);
        if (!file.isFile()) {
            return DriveApi.result(new Status(false, "No such file: " + driveId.title), null);
        }
        if (listener != null) {
            listener.onProgress(file.length(), file.length());
        }
        return DriveApi.result(Status.SUCCESS, new DriveContents(file, driveId));
    }
}
