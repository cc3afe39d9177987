/*
 * Stand-in for Google Drive's create-file picker. There is no folder to choose in the local drive
 * folder, so build() stores the contents under the title at once; the returned sender carries the
 * new file's DriveId under EXTRA_RESPONSE_DRIVE_ID.
 */
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;

public class CreateFileActivityBuilder {
    private MetadataChangeSet metadata;
    private DriveContents contents;

    public CreateFileActivityBuilder setInitialMetadata(MetadataChangeSet metadata) {
        this.metadata = metadata;
        return this;
    }

    public CreateFileActivityBuilder setInitialDriveContents(DriveContents contents) {
        this.contents = contents;
        return this;
    }

    static DriveId store(GoogleApiClient client, MetadataChangeSet metadata, DriveContents contents) {
        File target = new File(DriveApi.folder(client.getContext()), metadata.getTitle());
        target.delete();
        return contents.file.renameTo(target) ? new DriveId(metadata.getTitle()) : null;
    }

    public IntentSender build(GoogleApiClient client) {
        Intent intent = new Intent("com.google.android.gms.drive.action.CREATE_FILE");
        intent.putExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, store(client, metadata, contents));
        return PendingIntent.getActivity(client.getContext(), 1, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
    }
}
