/*
 * Stand-in for Google Drive's file picker. The picker is the user's part: the returned sender
 * asks for a file of the local drive folder, and whoever answers it puts the chosen file's
 * DriveId in the result under EXTRA_RESPONSE_DRIVE_ID.
 */
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class OpenFileActivityBuilder {
    public static final String ACTION_PICK_FILE = "com.google.android.gms.drive.action.PICK_FILE";
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    private String[] mimeTypes = new String[0];

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public IntentSender build(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_PICK_FILE);
        intent.putExtra("mimeTypes", mimeTypes);
        intent.putExtra("folder", DriveApi.folder(client.getContext()).getPath());
        return PendingIntent.getActivity(client.getContext(), 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
    }
}
