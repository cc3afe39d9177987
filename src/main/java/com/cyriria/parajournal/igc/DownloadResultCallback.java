/*
 * Handles the result of opening a Drive file's contents. On failure it sends the service a final
 * error report and logs it. On success it records an analytics event, passes the content stream to
 * the service's importStream, and then discards the contents through the service's Drive client.
 */
package com.cyriria.parajournal.igc;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

class DownloadResultCallback implements ResultCallback<DriveApi.DriveContentsResult> {
	
	final ImportIGCIntentService service;
	
	DownloadResultCallback(ImportIGCIntentService service){
		
		this.service 	= service;
	}

	@Override
	public void onResult(DriveApi.DriveContentsResult result) {
		if (!result.getStatus().isSuccess()) 
		{
			//Couldn't open the file. 
			service.onResult(100, 100, service.getString(R.string.errorIGCImport), true, 0);
            AnalyticsLogger.logError("ImportIGCIntentServiceClass", "Error while opening the file contents", service.getBaseContext());
			// Returning here skips the analytics event and the import, so the contents of a failed
			// result are never read.
			return;
		}
		AnalyticsLogger.trackEvent(service.getApplicationContext(), "ImportIGCIntentServiceClass", "IGC Import", "Google Drive file");

		DriveContents driveContents = result.getDriveContents();

		service.importStream(driveContents.getInputStream());

		// This runs only after importStream returns normally.
		driveContents.discard(service.getDriveClient());
	}
}
