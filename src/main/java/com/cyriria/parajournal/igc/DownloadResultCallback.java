package com.cyriria.parajournal.igc;

import com.google.android.gms.common.api.j;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

class DownloadResultCallback implements j<com.google.android.gms.drive.d.a_2> {
	
	final ImportIGCIntentService service;
	
	DownloadResultCallback(ImportIGCIntentService a){
		
		service 	= a;
	}

	@Override
	public void a(com.google.android.gms.drive.d.a_2 result) {
		// On failure, 100 of 100 is reported with the error flag set, and parsing is skipped.
		if (!result.a().e()) 
		{
			//Couldn't open the file. 
			service.onResult(100, 100, service.getString(R.string.errorIGCImport), true, 0);
            AnalyticsLogger.logError("ImportIGCIntentServiceClass", "Error while opening the file contents", service.getBaseContext());
			return;
		}
		AnalyticsLogger.trackEvent(service.getApplicationContext(), "ImportIGCIntentServiceClass", "IGC Import", "Google Drive file");

		com.google.android.gms.drive.e driveContents = result.b();

		service.parseFile(driveContents.j());

		// This runs only after parseFile returns normally.
		driveContents.a(service.getDriveClient());
	}
}
