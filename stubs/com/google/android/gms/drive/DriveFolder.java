/*
 * Stand-in for Google Drive's DriveFolder: the local drive folder itself.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveFolder {
    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    /**
     * A file with the same title is replaced here, whereas real Drive keeps files with equal
     * titles apart.
     */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet metadata,
                                                     DriveContents contents) {
        final DriveId driveId = CreateFileActivityBuilder.store(client, metadata, contents);
        final Status status = driveId != null ? Status.SUCCESS : new Status(false, "File not created");
        return new PendingResult<DriveFileResult>(new DriveFileResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public DriveFile getDriveFile() {
                return driveId != null ? driveId.asDriveFile() : null;
            }
        });
    }
}
