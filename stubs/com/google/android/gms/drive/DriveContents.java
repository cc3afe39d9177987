/*
 * Stand-in for Google Drive's DriveContents: the bytes of a file, read from or written to a
 * local file.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final File file;
    private final DriveId driveId;

    DriveContents(File file, DriveId driveId) {
        this.file = file;
        this.driveId = driveId;
    }

    /** The file these contents were opened from; null for new contents. */
    public DriveId getDriveId() {
        return driveId;
    }

    public InputStream getInputStream() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public OutputStream getOutputStream() {
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** New contents that no file was created from are thrown away. */
    public void discard(GoogleApiClient client) {
        if (driveId == null) {
            file.delete();
        }
    }
}
