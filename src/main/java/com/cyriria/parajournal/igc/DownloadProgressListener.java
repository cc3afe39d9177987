/*
 * Forwards Drive download progress to the import service as a progress report that is not marked
 * final.
 */
package com.cyriria.parajournal.igc;

class DownloadProgressListener  implements com.google.android.gms.drive.DriveFile.DownloadProgressListener {
	
	final ImportIGCIntentService service;
	
	DownloadProgressListener(ImportIGCIntentService service){
		
		this.service 	= service;
	}

	@Override
	public void onProgress(long bytesDownloaded, long bytesExpected) {
		// Both counts are divided by ten before the int cast, so 5000 of 20000 bytes is reported
		// as 500 of 2000.
		service.onResult((int)(bytesExpected/10), (int)(bytesDownloaded/10), "Downloading file from Google Drive", false, 0);
	}
}
