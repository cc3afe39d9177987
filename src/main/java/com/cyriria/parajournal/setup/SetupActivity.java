/*
 * Runs the settings screen. onCreate builds a Google Drive client, loads the layout and gets the
 * shared flight log database; bindViews then finds the controls and loadSettingsToViews copies the
 * stored settings row into them. saveSettings copies the controls back into that row and writes it
 * on back, on up navigation and on every stop. The subscription state reported by Billing decides
 * in billingInventoryUpdated which paid options can be used. Backup and restore go through Drive,
 * need the client connected in onStart, and use request code 100 to link the picker and connection
 * fixes to onActivityResult.
 */
package com.cyriria.parajournal.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.cyriria.parajournal.ParaJournalApp;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.billing.Billing;
import com.cyriria.parajournal.billing.BillingInterface;
import com.cyriria.parajournal.custom.EditTextCustom;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.statistics.StatisticsActivity;
import com.cyriria.parajournal.utilities.AnalyticsLogger;
import com.cyriria.parajournal.wing.WingActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SetupActivity extends Activity implements BillingInterface, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Built in onCreate and connected in onStart. The Drive operations check its state each time
	 * they run.
	 */
	private GoogleApiClient apiClient;
	/**
	 * Obtained in onCreate before bindViews, because bindViews and loadSettingsToViews both read
	 * the settings row from it.
	 */
	FlightLogDatabase database;
	private Billing billingHelper;
	private CheckBox localTimeZoneCheckBox;
	private CheckBox downwindDragCheckBox;
	private CheckBox lastFlightInitCheckBox;
	private CheckBox satelliteMapCheckBox;
	private CheckBox fastDrawRouteCheckBox;
	private CheckBox igcOverwriteCheckBox;
	private Spinner sortFlightSpinner;
	private Spinner distanceSpinner;
	private Spinner altitudeSpinner;
	private Spinner verticalSpeedSpinner;
	private Spinner windSpeedSpinner;
	private Spinner temperatureSpinner;
	private Spinner mapViewTypeSpinner;
	private Spinner fontSpinner;
	private Button subscriptionButton;
	private EditTextCustom startDurationEdit;
	private EditTextCustom startFlightCountEdit;
	private CheckBox autoAltitudeCheckBox;
	private EditTextCustom xcLeoUserEdit;
	private EditTextCustom xcLeoPasswordEdit;
	private CheckBox gamificationCheckBox;
	private TextView subscriptionStatusView;

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	/**
	 * Suspension and connection need no action here, because backupToDrive and pickDriveFile check
	 * isConnected() at the moment they are used.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	/**
	 * If Play services cannot fix the failure, an error dialog is shown. Otherwise the fix is
	 * started with request code 100, and a successful result comes back to onActivityResult, which
	 * calls connect() again when the client is neither connecting nor connected.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (!result.hasResolution()) {
			GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 0).show();
		} else {
			try {
				result.startResolutionForResult(this, 100);
			} catch (IntentSender.SendIntentException ex) {
				AnalyticsLogger.logError("SetupActivity", ex.getMessage(), this);
			}
		}
	}

	@Override
	public void billingInventoryUpdated() {
		// A null helper means bindViews has not run yet, or onDestroy dropped the helper after
		// disposal failed. In that case the app-wide subscription status is set to 0 and the
		// controls show as unavailable.
		Billing billingHelper = this.billingHelper;
		if (billingHelper == null) {
			((ParaJournalApp) getApplicationContext()).setSubscriptionStatus(0);
			subscriptionButton.setText(R.string.subscriptionStatusUnavailable);
			subscriptionButton.setEnabled(false);
			subscriptionStatusView.setText(R.string.subscriptionStatusUnavailable);
		} else {
			// Status 0 shows unavailable, 10 means not subscribed and 20 means active. Any other
			// code leaves the labels and paid options as they were.
			switch (billingHelper.getPaymentStatus()) {
			case 0:
				subscriptionButton.setText(R.string.subscriptionStatusUnavailable);
				subscriptionButton.setEnabled(false);
				subscriptionStatusView.setText(R.string.subscriptionStatusUnavailable);
				break;
			case 10:
				subscriptionButton.setText(R.string.subscriptionStatusUnavailable);
				subscriptionButton.setEnabled(true);
				subscriptionStatusView.setText(R.string.subscriptionStatusNonActive);
				// Unchecking the paid options here means the next saveSettings stores them as off,
				// for example flightAutoFetchAlt becomes 0.
				autoAltitudeCheckBox.setChecked(false);
				autoAltitudeCheckBox.setEnabled(false);
				xcLeoUserEdit.setEnabled(false);
				xcLeoPasswordEdit.setEnabled(false);
				gamificationCheckBox.setChecked(false);
				gamificationCheckBox.setEnabled(false);
				break;
			case 20:
				subscriptionButton.setText(R.string.subscriptionStatusActive);
				subscriptionButton.setEnabled(false);
				subscriptionStatusView.setText(R.string.subscriptionStatusActive);
				// Re-enables the paid options but does not restore their checked state. That state
				// comes from loadSettingsToViews unless the status-10 branch cleared it earlier.
				autoAltitudeCheckBox.setEnabled(true);
				xcLeoUserEdit.setEnabled(true);
				xcLeoPasswordEdit.setEnabled(true);
				gamificationCheckBox.setEnabled(true);
				break;
			}
		}
		subscriptionButton.setEnabled(true);
	}

	public void onSubscriptionChangeFailed() {
		// Refreshes the controls from the current billing status first, so the button leaves its
		// buying state before the failure toast appears.
		billingInventoryUpdated();
		Toast.makeText(getApplicationContext(), R.string.subscriptionChangeFailed, Toast.LENGTH_LONG).show();
	}

	private void backupDatabase() {
		// The database backup menu item only ever goes to Drive.
		backupToDrive();
	}

	/**
	 * Copies the stream into the file in 8192-byte chunks until read returns 0 or -1. Failures are
	 * only printed, so the caller gets no result.
	 */
	void copyStream(InputStream input, File destinationFile) {
		try {
			BufferedInputStream in = new BufferedInputStream(input);

			FileOutputStream fo = new FileOutputStream(destinationFile);
			BufferedOutputStream out = new BufferedOutputStream(fo);

			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	static boolean copyDatabaseTo(OutputStream output, File sourceFile) {
		boolean ret = false;
		FileInputStream input = null;
		if (sourceFile == null || output == null) {
			return false;
		}
		try {

			byte[] buffer = new byte[4096];
			int length;
			input = new FileInputStream(sourceFile);
			while ((length = input.read(buffer, 0, buffer.length)) > 0) {
				output.write(buffer, 0, length);
			}
			ret = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				output.flush();
				output.close();
				if (input != null) {
					input.close();
				}
			} catch (Exception exin) {
				exin.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Returns without action when there is no api client or its isConnected() check fails. Errors in
	 * starting the save are only printed.
	 */
	private void backupToDrive() {
		// The path is resolved from the open database's name, so a backup sends the live database
		// file.
		File sourceFile = getDatabasePath(database.getDatabaseName());
		if (getApiClient() == null || !getApiClient().isConnected()) {
			return;
		}
		if (sourceFile != null) {
			try {
				// The request is asynchronous: SaveToDriveCallback receives the new contents
				// together with this activity and the source file, and this method returns before
				// any save happens.
				Drive.DriveApi.newDriveContents(getApiClient()).setResultCallback(new SaveToDriveCallback(this, sourceFile));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the current row first so that any fields not on this screen keep their stored values.
	 * Each control then overwrites its field, and the row is written back. Checkboxes store 1 or 0
	 * and spinners store their position index. The method can run more than once when leaving the
	 * screen, and each run writes the same values.
	 */
	private void saveSettings() {
		SettingsRow settingsRow = database.getSettings();
		settingsRow.rowId = 1L;
		settingsRow.useLocalTimeZone = localTimeZoneCheckBox.isChecked() ? 1 : 0;
		settingsRow.useDownwindDrag = downwindDragCheckBox.isChecked() ? 1 : 0;
		settingsRow.useLastFlightInitValues = lastFlightInitCheckBox.isChecked() ? 1 : 0;
		settingsRow.useSatelliteMap = satelliteMapCheckBox.isChecked() ? 1 : 0;
		settingsRow.useFastDrawRoute = fastDrawRouteCheckBox.isChecked() ? 1 : 0;
		settingsRow.igcDefOverwrite = igcOverwriteCheckBox.isChecked() ? 1 : 0;
		settingsRow.sortFlightMethod = sortFlightSpinner.getSelectedItemPosition();
		settingsRow.unitDistance = distanceSpinner.getSelectedItemPosition();
		settingsRow.unitAltitude = altitudeSpinner.getSelectedItemPosition();
		settingsRow.unitVerticalSpeed = verticalSpeedSpinner.getSelectedItemPosition();
		settingsRow.unitWindSpeed = windSpeedSpinner.getSelectedItemPosition();
		settingsRow.unitTemperature = temperatureSpinner.getSelectedItemPosition();
		settingsRow.mapViewType = mapViewTypeSpinner.getSelectedItemPosition();
		// This position becomes the index into SettingsRow.fontPaths used by bindViews and the
		// list adapters, so the spinner's entries must line up with that array.
		settingsRow.useStandardFont = fontSpinner.getSelectedItemPosition();
		settingsRow.statsStartDuration = startDurationEdit.getTextInt();
		settingsRow.statsStartFlightCount = startFlightCountEdit.getTextInt();
		settingsRow.flightAutoFetchAlt = autoAltitudeCheckBox.isChecked() ? 1 : 0;
		settingsRow.xcServerLeoUser = xcLeoUserEdit.getTextString();
		settingsRow.xcServerLeoPass = xcLeoPasswordEdit.getTextString();
		settingsRow.gamificationEnabled = gamificationCheckBox.isChecked() ? 1 : 0;
		database.updateSettings(settingsRow);
	}

	/**
	 * Must run after setContentView and after database is set, because the font index comes from
	 * the settings row. The billing helper is created last.
	 */
	final void bindViews() {
		SettingsRow settingsRow = database.getSettings();
		localTimeZoneCheckBox = findViewById(R.id.useLocalTimeZoneICG);
		downwindDragCheckBox = findViewById(R.id.useDownwindDrag);
		lastFlightInitCheckBox = findViewById(R.id.useLastFlightInitValues);
		satelliteMapCheckBox = findViewById(R.id.useSatelliteMap);
		fastDrawRouteCheckBox = findViewById(R.id.useFastDrawRoute);
		igcOverwriteCheckBox = findViewById(R.id.igcDefOverwrite);
		sortFlightSpinner = findViewById(R.id.sortFlightMethod);
		distanceSpinner = findViewById(R.id.unitDistance);
		altitudeSpinner = findViewById(R.id.unitAltitude);
		verticalSpeedSpinner = findViewById(R.id.unitVerticalSpeed);
		windSpeedSpinner = findViewById(R.id.unitWindSpeed);
		temperatureSpinner = findViewById(R.id.unitTemperature);
		mapViewTypeSpinner = findViewById(R.id.mapViewType);
		fontSpinner = findViewById(R.id.useStandardFont);
		subscriptionButton = findViewById(R.id.subscriptionBuyCancel);
		subscriptionStatusView = findViewById(R.id.subscriptionStatus);

		startDurationEdit = findViewById(R.id.setupStatStartValueDuration);
		// The font index comes from the stored row and not from the spinner, so a font change
		// shows on these fields only the next time the screen is created.
		startDurationEdit.setCustomFont(getApplicationContext(), SettingsRow.fontPaths[settingsRow.useStandardFont]);

		startFlightCountEdit = findViewById(R.id.setupStatStartValueFlightCount);
		startFlightCountEdit.setCustomFont(getApplicationContext(), SettingsRow.fontPaths[settingsRow.useStandardFont]);

		autoAltitudeCheckBox = findViewById(R.id.setupAutoAltitude);

		xcLeoUserEdit = findViewById(R.id.setupXCLeoUser);
		xcLeoUserEdit.setCustomFont(getApplicationContext(), SettingsRow.fontPaths[settingsRow.useStandardFont]);

		xcLeoPasswordEdit = findViewById(R.id.setupXCLeoPassword);
		xcLeoPasswordEdit.setCustomFont(getApplicationContext(), SettingsRow.fontPaths[settingsRow.useStandardFont]);

		gamificationCheckBox = findViewById(R.id.setupGamification);
		// Until this line billingHelper is null, a case that billingInventoryUpdated and
		// onActivityResult both allow for.
		billingHelper = new Billing(this);
	}

	/**
	 * The reverse of saveSettings. It must run after bindViews, because every control field is
	 * null before that. Any stored flag other than 1 shows as unchecked.
	 */
	final void loadSettingsToViews() {
		SettingsRow settingsRow = database.getSettings();
		localTimeZoneCheckBox.setChecked(settingsRow.useLocalTimeZone == 1);
		downwindDragCheckBox.setChecked(settingsRow.useDownwindDrag == 1);
		lastFlightInitCheckBox.setChecked(settingsRow.useLastFlightInitValues == 1);
		satelliteMapCheckBox.setChecked(settingsRow.useSatelliteMap == 1);
		fastDrawRouteCheckBox.setChecked(settingsRow.useFastDrawRoute == 1);
		igcOverwriteCheckBox.setChecked(settingsRow.igcDefOverwrite == 1);
		sortFlightSpinner.setSelection(settingsRow.sortFlightMethod);
		distanceSpinner.setSelection(settingsRow.unitDistance);
		altitudeSpinner.setSelection(settingsRow.unitAltitude);
		verticalSpeedSpinner.setSelection(settingsRow.unitVerticalSpeed);
		windSpeedSpinner.setSelection(settingsRow.unitWindSpeed);
		temperatureSpinner.setSelection(settingsRow.unitTemperature);
		mapViewTypeSpinner.setSelection(settingsRow.mapViewType);
		fontSpinner.setSelection(settingsRow.useStandardFont);
		startDurationEdit.setText(String.valueOf(settingsRow.statsStartDuration));
		startFlightCountEdit.setText(String.valueOf(settingsRow.statsStartFlightCount));
		autoAltitudeCheckBox.setChecked(settingsRow.flightAutoFetchAlt == 1);
		xcLeoUserEdit.setText(settingsRow.xcServerLeoUser);
		xcLeoPasswordEdit.setText(settingsRow.xcServerLeoPass);
		gamificationCheckBox.setChecked(settingsRow.gamificationEnabled == 1);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Code 100 comes from the Drive picker and from the connection result handler. When both
		// isConnecting() and isConnected() are false, only connect() is called and any picked file is ignored.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				if (!apiClient.isConnecting() && !apiClient.isConnected()) {
					apiClient.connect();
				} else {
					DriveProgressListener listener = new DriveProgressListener(this);
					if (data != null) {
						// The Drive picker returns the chosen file's DriveId under this extra key.
						DriveId selectedFileDriveId = data.getParcelableExtra("response_drive_id");
						AnalyticsLogger.logDebug("SetupActivity", "Selected file's ID: " + selectedFileDriveId);
						// Opens the file read-only with DriveProgressListener reporting download
						// progress, and restoreCallback receives the contents.
						selectedFileDriveId.asDriveFile().open(getApiClient(), DriveFile.MODE_READ_ONLY, listener).setResultCallback(restoreCallback);
						// The activity finishes right after the open is requested, so
						// restoreCallback completes after this screen has started closing.
						finish();
						// Reopens the database after the restore has been started.
						database.ensureOpen();
					}
				}
			} else {
				GooglePlayServicesUtil.getErrorDialog(requestCode, this, 0).show();
			}
		}
		// Every result, including code 100, is offered to the billing helper. If the helper
		// handles it, the subscription controls are refreshed; otherwise the default handling
		// runs.
		if (billingHelper == null || !billingHelper.getHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			billingInventoryUpdated();
		}
	}

	@Override
	public void onBackPressed() {
		// Saves before the default back handling, so the row is written before the activity
		// finishes.
		saveSettings();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client asks for per-file access and the app folder scope. It is only built here and
		// connects later in onStart.
		GoogleApiClient.Builder setupBuilder = new GoogleApiClient.Builder(this);
		setupBuilder.addApi(Drive.API);
		setupBuilder.addScope(Drive.SCOPE_FILE);
		setupBuilder.addScope(Drive.SCOPE_APPFOLDER);
		setupBuilder.addConnectionCallbacks(this);
		setupBuilder.addOnConnectionFailedListener(this);
		apiClient = setupBuilder.build();
		setContentView(R.layout.activity_settings);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		database = FlightLogDatabase.getInstance(this);
		// bindViews has to follow both setContentView and the database lookup, and
		// loadSettingsToViews has to follow bindViews.
		bindViews();
		loadSettingsToViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_settings, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// If disposal throws, the helper is dropped so that later calls see no helper.
		try {
			if (billingHelper != null) {
				billingHelper.disposeBillingHelper();
			}
		} catch (Exception ex) {
			billingHelper = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_backupSD:
			backupDatabase();
			break;
		case R.id.menu_restoreSD:
			showRestoreConfirmation();
			break;
		case R.id.menu_summary:
			openStatistics();
			break;
		case R.id.menu_wings:
			openWings();
			break;
		// Up navigation saves and returns true itself. The other items break and return the
		// default result from super.
		case android.R.id.home:
			saveSettings();
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * Opens the Google Drive file picker to choose a database file.
	 */
	@SuppressWarnings("deprecation")
	final void pickDriveFile() {
		// The picker needs the api client and its isConnected() check; otherwise this returns silently.
		if (getApiClient() == null || !getApiClient().isConnected()) {
			return;
		}
		try {
			OpenFileActivityBuilder openerBuilder = Drive.DriveApi.newOpenFileActivityBuilder();
			// The picker lists only files of these two MIME types.
			openerBuilder.setMimeType(new String[] { "application/x-sqlite3", "application/octet-stream" });
			IntentSender intentSender = openerBuilder.build(getApiClient());
			try {
				// Request code 100 routes the picked file to onActivityResult.
				startIntentSenderForResult(intentSender, 100, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException ex) {
				AnalyticsLogger.logError("SetupActivity", ex.getMessage(), this.getBaseContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void showRestoreConfirmation() {
		// Nothing is restored unless the user taps Yes, which goes to SetupDialogClickListener; No
		// goes to EmptyClickListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.restoreSD);
		builder.setMessage(R.string.restoreSDConfirmation);
		builder.setNegativeButton(R.string.no, new EmptyClickListener(this));
		builder.setPositiveButton(R.string.yes, new SetupDialogClickListener(this));
		builder.show();
	}

	private void openStatistics() {
		Intent i = new Intent(this, StatisticsActivity.class);
		i.putExtra("ACTION", 300);
		startActivity(i);
	}

	private void openWings() {
		Intent i = new Intent(this, WingActivity.class);
		i.putExtra("ACTION", 400);
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The database is checked here as well as in onStart, and the Drive restore path also
		// reopens it.
		database.ensureOpen();
		AnalyticsLogger.trackScreen(this, "SetupActivity");
	}

	@Override
	public void onStart() {
		super.onStart();
		database.ensureOpen();
		// Connects on every start; backup and the picker return early until the client passes its
		// isConnected() check.
		apiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saving on stop also covers leaving the screen by routes other than back or up.
		saveSettings();
	}

	public void subscriptionBuyOnClick(View v) {
		// The button stays disabled during the purchase until billingInventoryUpdated runs again.
		subscriptionButton.setEnabled(false);
		subscriptionButton.setText(R.string.subscriptionBuying);
		// Uses the helper created in bindViews, so this requires onCreate to have run.
		billingHelper.subscribe();
	}

	/**
	 * Built at field initialisation with this activity, and passed to the file open in
	 * onActivityResult.
	 */
	private ResultCallback<DriveApi.DriveContentsResult> restoreCallback = new RestoreFromDriveCallback(this);

	private final ResultCallback<DriveApi.DriveContentsResult> createContentsCallback = new CreateContentsCallback(this);

	final ResultCallback<DriveFolder.DriveFileResult> createFileCallback = new CreateFileResultCallback(this);

}
