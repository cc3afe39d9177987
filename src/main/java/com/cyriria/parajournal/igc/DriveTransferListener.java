package com.cyriria.parajournal.igc;

class DriveTransferListener implements com.google.android.gms.drive.f.a_2 {

    final ImportIGCActivity activity;

    DriveTransferListener(ImportIGCActivity a) {

        activity = a;
    }

    /**
     * The byte counts reported here are ignored.
     */
    @Override
    public void a(long bytesDownloaded, long bytesExpected) {
    }
}
