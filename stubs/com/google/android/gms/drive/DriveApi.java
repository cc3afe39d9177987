/*
 * Stand-in for Google Drive's DriveApi. The "drive" is the folder files/drive of the app; a file
 * is known by its title there.
 */
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public class DriveApi {
    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    static File folder(Context context) {
        File folder = new File(context.getFilesDir(), "drive");
        folder.mkdirs();
        return folder;
    }

    static PendingResult<DriveContentsResult> result(final Status status, final DriveContents contents) {
        return new PendingResult<DriveContentsResult>(new DriveContentsResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public DriveContents getDriveContents() {
                return contents;
            }
        });
    }

    /** New, empty contents, written to a scratch file until a file is created from them. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        try {
            File scratch = File.createTempFile("contents", ".tmp", client.getContext().getCacheDir());
            return result(Status.SUCCESS, new DriveContents(scratch, null));
        } catch (IOException e) {
            return result(new Status(false, e.getMessage()), null);
        }
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    public CreateFileActivityBuilder newCreateFileActivityBuilder() {
        return new CreateFileActivityBuilder();
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder();
    }
}
