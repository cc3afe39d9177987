/*
 * Runs IGC imports off the main thread, one queued intent at a time, choosing the work by the
 * ACTION extra. Action 700 reads the intent's data through a ContentResolver or as a file path,
 * and 710 opens a local path; both pass their stream to importStream. Action 720 opens a Drive
 * file through a client built on first use, and DownloadResultCallback handles the contents.
 * Outcomes reach the user through onResult, which posts a notification keyed by the last reported
 * flight id. settings is reloaded for each intent before any import runs.
 */
package com.cyriria.parajournal.igc;

import android.app.IntentService;
import android.content.ContentResolver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.flightdetail.FlightDetailActivity;
import com.cyriria.parajournal.flightlog.MainActivity;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.AnalyticsLogger;
import com.cyriria.parajournal.utilities.ResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImportIGCIntentService extends IntentService implements ResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Shown as the notification text. Only importLocalFile sets it, so other actions show null or
     * a name left over from an earlier intent.
     */
    private String fileName;
    private SettingsRow settings;
    /**
     * Holds the last non-zero flight id. It is both the notification id and the request code of a
     * completed result, so updates for one flight replace a single notification. It starts at 0,
     * so errors reported before any flight id all share notification 0.
     */
    private long notificationId;

    private GoogleApiClient driveClient;
    private com.google.android.gms.common.api.ResultCallback<DriveApi.DriveContentsResult> openResultCallback = new DownloadResultCallback(this);

    public ImportIGCIntentService() {
        // IntentService uses this name for its worker thread.
        super("ImportIGCIntentServiceClass");
    }

    final GoogleApiClient getDriveClient() { return driveClient; }

    /**
     * Content URIs open through the ContentResolver. Any other scheme, or none, is treated as a
     * filesystem path taken from the URI. Each failure is reported as a completed error
     * notification.
     */
    private void importFromIntent(android.content.Intent intent) {

        InputStream inputStream = null;
        android.net.Uri uri = intent.getData();

        if (uri != null) {

            String scheme = uri.getScheme();

            try {
                // Determines the way in which the application was opened to import the IGC file
                if (scheme != null && ContentResolver.SCHEME_CONTENT.equals(scheme))
                    inputStream = getContentResolver().openInputStream(uri);
                else {
                    File igcFile = new File(intent.getData().getPath());
                    inputStream = new FileInputStream(igcFile);
                }

                if (inputStream != null)
                    importStream(inputStream);
                else {
                    onResult(100, 100, getString(R.string.errorIGCImport), true, 0);
                    AnalyticsLogger.logError("ImportIGCIntentServiceClass", "importFile_ExternalIntent - inputStream is null", getApplicationContext());
                }

            } catch (FileNotFoundException e) {
                onResult(100, 100, getString(R.string.errorIGCImport), true, 0);
                AnalyticsLogger.logError("ImportIGCIntentServiceClass", "importFile_ExternalIntent - File not found exception", getApplicationContext());
            } catch (Exception e) {
                onResult(100, 100, getString(R.string.errorIGCImport), true, 0);
                AnalyticsLogger.logError("ImportIGCIntentServiceClass", "importFile_ExternalIntent - Error", getApplicationContext());
            }

        }
    }

    private void importFromDrive(DriveId driveId) {
        DownloadProgressListener listener = new DownloadProgressListener (this);

        driveId.asDriveFile().open(getDriveClient(),
                DriveFile.MODE_READ_ONLY,
                listener).setResultCallback(openResultCallback);
    }

    /**
     * Package-private entry for any opened stream. One parser answers flightExists and then
     * imports. With any igcDefOverwrite value other than 1, it imports without checking for a
     * duplicate.
     */
    void importStream(InputStream igcInputStream) {

        IgcFileParser igcFileParser = new IgcFileParser(this, igcInputStream);

        // With igcDefOverwrite set to 1, an existing flight log is reported as a duplicate
        if (settings.igcDefOverwrite == 1 && igcFileParser.flightExists()) {
            showDuplicateError();
        } else {
            igcFileParser.importFile();
        }
    }

    private void importLocalFile (String filePath) {

        FileInputStream fileInputStream;

        try {

            // A null or empty path gives the same completed error notification as a missing file.
            if (filePath == null || filePath.isEmpty()) {
                onResult(100, 100, getString(R.string.errorIGCImport), true, 0);
                return;
            }

            fileInputStream = new FileInputStream(filePath);

        } catch (FileNotFoundException e) {
            onResult(100, 100, getString(R.string.errorIGCImport), true, 0);
            AnalyticsLogger.logError("ImportIGCIntentServiceClass", "Imported IGC file not found", this);
            return;
        } catch (Exception e) {
            onResult(100, 100, getString(R.string.errorIGCImport), true, 0);
            return;
        }

        // The event and fileName are recorded only after the stream has opened.
        AnalyticsLogger.trackEvent(getApplicationContext(), "ImportIGCIntentServiceClass", "IGC Import", "Local file");

        File igcFile = new File(filePath);
        fileName = igcFile.getName();
        importStream(fileInputStream);
    }

    private void showDuplicateError() {

        onResult(100, 100, getString(R.string.importIGC_error_duplicate), true, 0);

    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Builds and posts the notification for any progress or result. For example, onResult(100,
     * 100, error, true, 0) before any flight id gives an intent to FlightDetailActivity with
     * ACTION 200 and _id 0, request code 0, and notification id 0.
     */
    @Override
    public void onResult(int current, int max, String message, boolean completed, long flightID) {

        if (flightID != 0)
            notificationId = flightID;

        android.content.Intent notificationIntent;
        int requestCode = 0;

        if (completed) {

            notificationIntent = new android.content.Intent(this, FlightDetailActivity.class);
            notificationIntent.putExtra("ACTION", 200);
            notificationIntent.putExtra("_id", notificationId);
            // The cast keeps only the low 32 bits of the flight id.
            requestCode = (int) notificationId;

        } else
            notificationIntent = new android.content.Intent(this, MainActivity.class);

        android.app.PendingIntent contentIntent = android.app.PendingIntent.getActivity(this, requestCode, notificationIntent, 0);
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        if (notificationManager==null) {
            AnalyticsLogger.logError("ImportIGCIntentServiceClass", "Cannot get NOTIFICATION_SERVICE", this);
            return;
        }

        android.app.Notification.Builder notification = new android.app.Notification.Builder(this)
                .setContentTitle(message)
                .setContentText(fileName)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setProgress(current, max, false)
                .setOngoing(!completed);

        // Handles notification channel creation required for android 8.0 or higher
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The id of the channel.
            String id = "IGCIMPORTCHANNEL";

            // The user-visible name of the channel.
            CharSequence name = getString(R.string.notificationChannel_IGCImport);

            // The user-visible description of the channel.
            String description = getString(R.string.notificationChannel_IGCImportDescription);

            int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;

            // Creating a channel again with an existing id does not fail. It only updates that
            // channel's name and description.
            android.app.NotificationChannel mChannel = new android.app.NotificationChannel(id, name, importance);

            // Configure the notification channel.
            mChannel.setDescription(description);

            // No sound is set, so notifications on this channel are silent.
            mChannel.setSound(null, null);

            notification.setChannelId(id);
            notificationManager.createNotificationChannel(mChannel);

        }

        notificationManager.notify((int) notificationId, notification.build());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // A failed Drive connection is reported like any other import error, as a completed
        // notification.
        onResult(100, 100, getString(R.string.errorIGCImport), true, 0);
    }

    @Override
    public void onConnected(android.os.Bundle bundle) { }

    @Override
    protected void onHandleIntent(android.content.Intent intent) {

        settings = FlightLogDatabase.getInstance(this).getSettings();
        // A missing or unknown ACTION (default 0) matches no case, and the intent is ignored.
        int serviceAction = intent.getIntExtra("ACTION",0);

        switch (serviceAction) {

            case 700:
                importFromIntent(intent);
                break;

            case 720:
                DriveId driveId = intent.getParcelableExtra("DRIVEFILE");

                // If the extra holds no DriveId, the intent is dropped silently.
                if (driveId != null) {

                    // Built once per service instance. Later Drive intents reuse it, and connect()
                    // runs only when neither isConnecting() nor isConnected() holds.
                    if (driveClient == null) {

                        GoogleApiClient.Builder googleApiClientBuilder = new GoogleApiClient.Builder(this);
                        googleApiClientBuilder.addApi(Drive.API);
                        googleApiClientBuilder.addScope(Drive.SCOPE_FILE);
                        googleApiClientBuilder.addScope(Drive.SCOPE_APPFOLDER);
                        googleApiClientBuilder.addConnectionCallbacks(this);
                        googleApiClientBuilder.addOnConnectionFailedListener(this);

                        driveClient = googleApiClientBuilder.build();

                        if (!driveClient.isConnecting() && !driveClient.isConnected())
                            driveClient.connect();
                    }
                    // connect() is asynchronous, so the open is requested without waiting for
                    // onConnected.
                    importFromDrive(driveId);
                }
                break;

            case 710:
                importLocalFile(intent.getDataString());
                break;

        }
    }

}
