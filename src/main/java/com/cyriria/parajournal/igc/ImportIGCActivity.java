/*
 * Lets the user browse device storage for IGC files or pick one from Google Drive, and hands the
 * choice to ImportIGCIntentService as a queued intent. onCreate builds the Drive client, which
 * onStart connects. Once storage permission is granted, either at once or in
 * onRequestPermissionsResult, loadInitialDirectory opens the saved folder and refreshEntries lists
 * it below three fixed rows. onListItemClick routes taps by position. Row 0 opens the Drive
 * picker, whose result comes back through request code 200. A file starts a local import, and a
 * directory becomes currentDir. onStop saves currentDir so the next visit reopens it.
 */
package com.cyriria.parajournal.igc;

import android.Manifest;
import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.billing.Billing;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImportIGCActivity extends ListActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created once and then reused, so each start call overwrites ACTION and sets its own extra or
     * data on the same Intent.
     */
    private Intent serviceIntent;
    private SettingsRow settings;
    private FlightLogDatabase dataManager;

    private List<String> entries;
    private File currentDir;
    private GoogleApiClient driveClient;
    /**
     * Receives the outcome of opening the Drive file picked in onActivityResult.
     */
    private ResultCallback<DriveApi.DriveContentsResult> openResultCallback = new DriveImportCallback(this);

    /**
     * Package-private. Queues ACTION 720 with the DriveId under DRIVEFILE, which the service's
     * onHandleIntent matches before it opens the file through its own client.
     */
    void startDriveImport(DriveId driveID) {
        if (serviceIntent == null)
            serviceIntent = new Intent(this, ImportIGCIntentService.class);

        Toast.makeText(this, String.format(getString(R.string.igcImportQueued), "Google Drive"), Toast.LENGTH_LONG).show();
        serviceIntent.putExtra("ACTION", 720);
        serviceIntent.putExtra("DRIVEFILE", driveID);

        startService(serviceIntent);
    }

    /**
     * Queues ACTION 710 with the path as the intent data, which the service reads back with
     * getDataString.
     */
    private void startLocalImport(String filePath) {

        if (serviceIntent == null)
            serviceIntent = new Intent(this, ImportIGCIntentService.class);

        Toast.makeText(this, String.format(getString(R.string.igcImportQueued), filePath), Toast.LENGTH_LONG).show();
        serviceIntent.putExtra("ACTION", 710);
        serviceIntent.setData(android.net.Uri.parse(filePath));

        startService(serviceIntent);
    }

    private void openDrivePicker() {

        // Does nothing unless driveClient exists and getDriveClient().isConnected() holds, so a tap
        // before that is dropped silently.
        if (getDriveClient() != null && getDriveClient().isConnected()) {
            try {
                OpenFileActivityBuilder openOptionsBuilder = Drive.DriveApi.newOpenFileActivityBuilder();
                // The picker offers only files of these two MIME types.
                openOptionsBuilder.setMimeType(new String[]{"text/plain", "application/octet-stream"});
                IntentSender intentSender = openOptionsBuilder.build(getDriveClient());

                try {
                    // Request code 200 is the one onActivityResult matches. onConnectionFailed passes
                    // the same code.
                    startIntentSenderForResult(intentSender, 200, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    AnalyticsLogger.logError("IGCImportActivity", e.getMessage(), getBaseContext());
                }
            } catch (Exception e) {
                // Any other failure while building the picker is only printed, and the tap has no
                // visible effect.
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds entries from currentDir and installs a fresh adapter. currentDir.list returns null
     * when the folder cannot be read, and that null becomes an empty array, so only the three
     * fixed rows show.
     */
    private void refreshEntries () {

        String[] result = new String[0];
        entries.clear();

        if (currentDir.exists()) {
            IgcFileFilter filter = new IgcFileFilter(this);
            result = currentDir.list(filter);
        }

        if (result==null)
            result = new String[0];

        Collections.addAll(entries,result);
        // The sort is natural String order, so it is case-sensitive. It runs before the fixed rows
        // are inserted, so those rows stay at positions 0 to 2, which onListItemClick and
        // IgcFileAdapter rely on.
        Collections.sort(entries);

        entries.add(0,"[Google Drive]");
        entries.add(1,"[Internal Storage]");
        entries.add(2,"..");

        setListAdapter(new IgcFileAdapter (this, R.layout.iconitem_row, entries, settings));

    }

    final GoogleApiClient getDriveClient() {
        return driveClient;
    }

    /**
     * Creates entries, so it must run before refreshEntries or any list tap. If the saved folder
     * no longer exists, for example after it was deleted, browsing starts at external storage
     * instead.
     */
    private void loadInitialDirectory() {

        entries = new ArrayList<String>();

        if (settings.igcLastFolderName == null || settings.igcLastFolderName.isEmpty()) {
            currentDir = Environment.getExternalStorageDirectory();
        } else {
            currentDir = new File(settings.igcLastFolderName);

            if (!currentDir.exists())
                currentDir = Environment.getExternalStorageDirectory();
        }

        refreshEntries();
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // When result.hasResolution() holds, the result is given this activity and request code
        // 200, and the method returns without showing the error dialog.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 200);
            } catch (IntentSender.SendIntentException e) {
                AnalyticsLogger.logError("IGCImportActivity", e.getMessage(), this);
            }
            return;
        }

        // Show an error dialog for the failed connection
        GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 0).show();

    }

    /**
     * If WRITE_EXTERNAL_STORAGE is missing, this starts the request with code 1 and returns false.
     * Loading then continues in onRequestPermissionsResult.
     */
    public boolean hasStoragePermission() {

        //Only the android marshmallow version of the permission scheme requires that permissions be accepted at run time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == android.content.pm.PackageManager.PERMISSION_GRANTED) {

                AnalyticsLogger.logVerbose("IGCImportActivity", "Permission is granted");
                return true;

            } else {

                AnalyticsLogger.logVerbose("IGCImportActivity", "Permission is not granted");

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;

            }
        } else { //permission is automatically granted on sdk < 23

            AnalyticsLogger.logVerbose("IGCImportActivity", "Permission is granted");
            return true;
        }

    }

    @Override
    public void onConnected(android.os.Bundle bundle) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 200:
                if (resultCode == android.app.Activity.RESULT_OK) {

                    // If neither isConnecting() nor isConnected() holds, the picked file is dropped
                    // and only getDriveClient().connect() runs.
                    if (getDriveClient().isConnecting() || getDriveClient().isConnected()) {
                        DriveTransferListener listener = new DriveTransferListener(this);

                        if (data != null) {
                            // The picker result carries the chosen file's DriveId under
                            // response_drive_id.
                            DriveId driveId = data.getParcelableExtra("response_drive_id");
                            AnalyticsLogger.logDebug("IGCImportActivity", "Selected file's ID: " + driveId);
                            driveId.asDriveFile().open(getDriveClient(), DriveFile.MODE_READ_ONLY, listener).setResultCallback(openResultCallback);
                            // The activity closes right after starting the open, and the outcome
                            // arrives through openResultCallback.
                            finish();
                        }
                    } else
                        getDriveClient().connect();

                } else {

                    // Any result other than RESULT_OK, a cancelled picker included, shows the Play
                    // services error dialog for code 200.
                    GooglePlayServicesUtil.getErrorDialog(requestCode, this, 0).show();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_igc);

        dataManager = FlightLogDatabase.getInstance(this);
        settings = dataManager.getSettings();

        // Setup Google Drive
        GoogleApiClient.Builder googleApiClientBuilder =  new GoogleApiClient.Builder(this);
        googleApiClientBuilder.addApi(Drive.API);
        googleApiClientBuilder.addScope(Drive.SCOPE_FILE);
        googleApiClientBuilder.addScope(Drive.SCOPE_APPFOLDER);
        googleApiClientBuilder.addConnectionCallbacks(this);
        googleApiClientBuilder.addOnConnectionFailedListener(this);

        // Only built here. The connection starts in onStart.
        driveClient = googleApiClientBuilder.build();

        setupActionBar();

        // When this returns false, entries and currentDir stay null until permission is granted.
        if (hasStoragePermission()) {
            loadInitialDirectory();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.import_igc, menu);
        return true;
    }

    @Override
    protected void onListItemClick(android.widget.ListView l, android.view.View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        File sel;

        // Row 0 does nothing unless premium is unlocked. Row 1 jumps back to the external storage
        // root.
        if (position == 0) {

            if (Billing.isPremiumUnlocked(this)) {
                openDrivePicker();
            }

        } else if (position == 1) {

            sel = android.os.Environment.getExternalStorageDirectory();

            if (sel.isFile()) {
                try {
                    File file = new File(entries.get(position));
                    startLocalImport(currentDir.getAbsolutePath()+"//"+file);
                } catch (Exception e) {
                    AnalyticsLogger.logError("IGCImportActivity", e.getMessage(), this.getApplicationContext());
                }
            } else {
                currentDir = sel;
                refreshEntries();
            }

        } else {

            // Row 2 ("..") also lands here. For example, currentDir /sdcard/Flights becomes
            // /sdcard/Flights/.., which lists /sdcard; the ".." stays in the path that onStop
            // saves.
            sel = new File(currentDir, entries.get(position));

            if (sel.isFile()) {
                try {
                    File file = new File(entries.get(position));
                    // The path is built as a string. For example, currentDir /sdcard/Flights and
                    // entry a.igc give /sdcard/Flights//a.igc.
                    startLocalImport(currentDir.getAbsolutePath()+"//"+file);
                } catch (Exception e) {
                    AnalyticsLogger.logError("IGCImportActivity", e.getMessage(), this.getApplicationContext());
                }
            } else {
                currentDir = sel;
                refreshEntries();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked. A denial, or an empty result, shows a toast and closes
        // the activity.
        if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            AnalyticsLogger.logVerbose("IGCImportActivity", "Permission: " + permissions[0] + "was " + grantResults[0]);
            loadInitialDirectory();
        } else {
            Toast.makeText(this, R.string.storagePermissionRequired, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        dataManager.ensureOpen();
        AnalyticsLogger.trackScreen(this, "IGCImportActivity");

    }

    @Override
    public void onStart() {
        super.onStart();

        dataManager.ensureOpen();

        // Connects on every start, so that openDrivePicker and onActivityResult can find the
        // client connected.
        driveClient.connect();
    }

    @Override
    public void onStop() {

        // currentDir is still null if no folder was ever loaded, for example while permission is
        // pending, and then nothing is saved.
        if (settings != null && currentDir != null) {
            settings.igcLastFolderName = currentDir.getAbsolutePath();
            dataManager.updateSettings(settings);
        }

        super.onStop();
    }

}
