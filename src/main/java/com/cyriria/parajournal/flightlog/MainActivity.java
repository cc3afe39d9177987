/*
 * Runs the flight list screen. onCreate opens the database, reads the settings and wires up the
 * list. Each onStart re-reads the settings, rebuilds the FlightLogAdapter and restarts loader 100,
 * and onLoadFinished swaps in its cursor and restores the scroll position that onStop saved in the
 * application. The options menu starts other screens, each with its own ACTION code; two
 * premium-gated entries open site records or share every flight as semicolon-separated text built
 * by buildCsv. A launching intent with a data URI goes to the IGC import service once storage
 * permission is held, either at once or after the permission result.
 */
package com.cyriria.parajournal.flightlog;

import android.Manifest;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.app.NavUtils;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyriria.parajournal.ParaJournalApp;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.billing.Billing;
import com.cyriria.parajournal.billing.BillingInterface;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.flightdetail.FlightDetailActivity;
import com.cyriria.parajournal.igc.ImportIGCActivity;
import com.cyriria.parajournal.igc.ImportIGCIntentService;
import com.cyriria.parajournal.reserve.ReserveActivity;
import com.cyriria.parajournal.setup.SetupActivity;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.statistics.StatisticsActivity;
import com.cyriria.parajournal.statistics.StatisticsSiteRecordsActivity;
import com.cyriria.parajournal.utilities.AnalyticsLogger;
import com.cyriria.parajournal.utilities.UnitConverter;
import com.cyriria.parajournal.wing.WingActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lists every flight through a cursor loader, opens the other screens from the options menu, and
 * forwards an intent that carries a data URI to the IGC import service. As a BillingInterface it
 * copies the Billing state into the application.
 */
public class MainActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor>, BillingInterface {

    /**
     * Recreated with a null cursor by every initAdapter call. The cursor arrives later through
     * onLoadFinished and is removed in onLoaderReset.
     */
    private FlightLogAdapter adapter;
    /**
     * Read by billingInventoryUpdated; while it is null, the subscription status written is 0.
     */
    private Billing licenseChecker;
    private ListView listView; // Declare once so no repeated calls to getListView()
    /**
     * ensureOpen is called on it in onCreate, onStart and onResume, and buildCsv and
     * onCreateLoader query it directly.
     */
    FlightLogDatabase database;
    /**
     * Units and sort order. Replaced in onStart, so buildCsv, new loaders and a new adapter use
     * the latest values.
     */
    private SettingsRow settings;

    /**
     * Passes ACTION 200 and the flight's row id as the _id extra to the detail screen.
     */
    final void openFlightDetail(final long id) {
        final Intent intent = new Intent(this, FlightDetailActivity.class);
        intent.putExtra("ACTION", 200);
        intent.putExtra("_id", id);
        startActivity(intent);
    }

    private void importIgcFromIntent() {
        // The activity's own launching intent is retargeted in place to the service, so its data
        // URI and extras reach ImportIGCIntentService together with ACTION 700.
        final Intent startIntent = getIntent();
        final Uri inputUri = startIntent.getData();
        // The toast is shown only when there is a URI, but the service is started either way.
        if (inputUri != null) {
            Toast.makeText(this, String.format(getString(R.string.igcImportQueued), inputUri.getPath()), Toast.LENGTH_LONG).show();
        }
        startIntent.setClass(this, ImportIGCIntentService.class);
        startIntent.putExtra("ACTION", 700);
        startService(startIntent);
    }

    private String buildCsv() {
        // Units come from settings, so the export reflects the values loaded in the last onStart.
        final Cursor cursor = database.queryAllFlights();
        final Resources resources = getResources();
        StringBuilder csvBuffer = new StringBuilder();
        // The header has 28 labels, each followed by ';' (including the last), in the same order
        // as the values appended per row below. The header labels are not passed through csvText.
        csvBuffer.append(resources.getString(R.string.date)).append(";");
        csvBuffer.append(resources.getString(R.string.time)).append(";");
        csvBuffer.append(resources.getString(R.string.startlocation)).append(";");
        csvBuffer.append(resources.getString(R.string.wing)).append(";");
        csvBuffer.append(resources.getString(R.string.duration)).append(";");
        csvBuffer.append(resources.getString(R.string.distance)).append(";");
        csvBuffer.append(resources.getString(R.string.unitDistance)).append(";");
        csvBuffer.append(resources.getString(R.string.startMethod)).append(";");
        csvBuffer.append(resources.getString(R.string.maxAltitude)).append(";");
        csvBuffer.append(resources.getString(R.string.maxClimb)).append(";");
        csvBuffer.append(resources.getString(R.string.unitVerticalSpeed)).append(";");
        csvBuffer.append(resources.getString(R.string.maxSink)).append(";");
        csvBuffer.append(resources.getString(R.string.unitVerticalSpeed)).append(";");
        csvBuffer.append(resources.getString(R.string.windDirection)).append(";");
        csvBuffer.append(resources.getString(R.string.windSpeed)).append(";");
        csvBuffer.append(resources.getString(R.string.unitWindSpeed)).append(";");
        csvBuffer.append(resources.getString(R.string.cloudCover)).append(";");
        csvBuffer.append(resources.getString(R.string.temperature)).append(";");
        csvBuffer.append(resources.getString(R.string.unitTemperature)).append(";");
        csvBuffer.append(resources.getString(R.string.optionTandem)).append(";");
        csvBuffer.append(resources.getString(R.string.optionToplanding)).append(";");
        csvBuffer.append(resources.getString(R.string.optionHikeFly)).append(";");
        csvBuffer.append(resources.getString(R.string.optionOutlanding)).append(";");
        csvBuffer.append(resources.getString(R.string.optionReserveThrown)).append(";");
        csvBuffer.append(resources.getString(R.string.optionSoar)).append(";");
        csvBuffer.append(resources.getString(R.string.optionComp)).append(";");
        csvBuffer.append(resources.getString(R.string.favourite)).append(";");
        csvBuffer.append(resources.getString(R.string.notes)).append(";");
        csvBuffer.append(System.getProperty("line.separator"));
        // With no flights, only the header line is returned.
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            do {
                // Values are looked up by column name here, unlike in FlightLog.fromCursor, so the
                // column order of this cursor does not matter.
                final long startDateTime = cursor.getLong(cursor.getColumnIndex("startDateTime"));
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                calendar.setTimeInMillis(startDateTime);
                // The date part uses the device's date format, and the time part comes from
                // DateUtils with FORMAT_SHOW_TIME.
                final java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(this);
                csvBuffer.append(df.format(calendar.getTime()));
                csvBuffer.append(";");
                csvBuffer.append(DateUtils.formatDateTime(this, startDateTime, DateUtils.FORMAT_SHOW_TIME));
                csvBuffer.append(";");
                csvBuffer.append(csvText(cursor.getString(cursor.getColumnIndex("startLocation"))));
                csvBuffer.append(";");
                csvBuffer.append(csvText(cursor.getString(cursor.getColumnIndex("wing"))));
                csvBuffer.append(";");

                // Duration is a span in milliseconds, printed as a UTC time of day: 5,400,000 ms
                // gives 1:30. Hours roll over at 24, so 25 h prints as 1:00.
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm", Locale.ROOT);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));  // Every time, UTC is used
                final long csvDuration = cursor.getLong(cursor.getColumnIndex("duration"));
                csvBuffer.append(sdf.format(new Date(csvDuration)));
                csvBuffer.append(";");
                // Stored distance is converted with settings.unitDistance, and the next column
                // holds the matching unit label.
                csvBuffer.append( Float.toString(UnitConverter.convertKilometersToMiles(cursor.getFloat(cursor
                        .getColumnIndex("distance")), settings.unitDistance)) );
                csvBuffer.append(";");
                csvBuffer.append( UnitConverter.getDistanceUnitLabel(settings.unitDistance, this) );
                csvBuffer.append(";");

                int startMethod = cursor.getInt(cursor.getColumnIndex("startMethod"));
                int resourceId;
                // Codes 0, 1 and 2 map to the foot, tow and powered labels; any other code prints
                // the unknown label.
                switch (startMethod) {
                    case 0:
                        resourceId = R.string.startMethodFoot;
                        break;
                    case 1:
                        resourceId = R.string.startMethodTow;
                        break;
                    case 2:
                        resourceId = R.string.optionPowered;
                        break;
                    default:
                        resourceId = R.string.unknown;
                        break;
                }
                csvBuffer.append(getString(resourceId));
                csvBuffer.append(";");
                // Max altitude is written as stored, with no unit conversion or label column.
                csvBuffer.append(cursor.getInt(cursor.getColumnIndex("maxAltitude")));
                csvBuffer.append(";");
                // Climb and sink are each converted with settings.unitVerticalSpeed and followed
                // by their own unit-label column, which is why the header repeats that label.
                csvBuffer.append(UnitConverter.convertMetersToFeetDecimal(cursor.getFloat(cursor.getColumnIndex("maxVario")), settings.unitVerticalSpeed));
                csvBuffer.append(";");
                csvBuffer.append( UnitConverter.getSpeedUnitLabel(settings.unitVerticalSpeed, this));
                csvBuffer.append(";");
                csvBuffer.append(UnitConverter.convertMetersToFeetDecimal(cursor.getFloat(cursor.getColumnIndex("minVario")), settings.unitVerticalSpeed));
                csvBuffer.append(";");
                csvBuffer.append(UnitConverter.getSpeedUnitLabel(settings.unitVerticalSpeed, this));
                csvBuffer.append(";");
                csvBuffer.append(cursor.getInt(cursor.getColumnIndex("windDirection")));
                csvBuffer.append(";");
                csvBuffer.append( Float.toString(UnitConverter.convertWindSpeed(cursor.getFloat(cursor
                .getColumnIndex("windSpeed")), settings.unitWindSpeed)) );
                csvBuffer.append(";");
                csvBuffer.append( UnitConverter.getWindSpeedUnitLabel(settings.unitWindSpeed, this) );
                csvBuffer.append(";");
                csvBuffer.append(cursor.getInt(cursor.getColumnIndex("cloudCover")));
                csvBuffer.append(";");
                // Temperature is read as an int and converted with settings.unitTemperature.
                csvBuffer.append(Float.toString(UnitConverter.convertCelsiusToFahrenheit(cursor.getInt(cursor
                .getColumnIndex("temperature")), settings.unitTemperature)));
                csvBuffer.append(";");
                csvBuffer.append(UnitConverter.getTemperatureUnitLabel(settings.unitTemperature, this));
                csvBuffer.append(";");
                // Flags are written as raw ints in the order tandem, top landing, hike and fly,
                // outlanding, reserve, soar, competition, favourite, which must match the header.
                csvBuffer.append(cursor.getInt(cursor.getColumnIndex("isTandem")));
                csvBuffer.append(";");
                csvBuffer.append(cursor.getInt(cursor.getColumnIndex("isTopLanding")));
                csvBuffer.append(";");
                csvBuffer.append(cursor.getInt(cursor.getColumnIndex("isHikeFly")));
                csvBuffer.append(";");
                csvBuffer.append(cursor.getInt(cursor.getColumnIndex("isOutLanding")));
                csvBuffer.append(";");
                csvBuffer.append(cursor.getInt(cursor.getColumnIndex("isReserve")));
                csvBuffer.append(";");
                csvBuffer.append(cursor.getInt(cursor.getColumnIndex("isSoar")));
                csvBuffer.append(";");
                csvBuffer.append(cursor.getInt(cursor.getColumnIndex("isCompetition")));
                csvBuffer.append(";");
                csvBuffer.append( cursor.getInt(cursor.getColumnIndex("isFavourite")));
                csvBuffer.append(";");

                // Notes: shorten and strip line breaks so that they fit within a row
                String notes = cursor.getString(cursor.getColumnIndex("notes"));
                if (notes != null) {
                    // A 300-character note keeps its first 240 characters and gains the
                    // 13-character suffix, 253 characters in all.
                    if  ( notes.length() > 240){
                        // Truncate
                        notes = notes.substring(0, 240);
                        notes += "... (trimmed)";
                    }
                    // Strip away \n and \r and replace with space
                    notes = notes.replace("\n", " ");
                    notes = notes.replace("\r", " ");
                } else {
                    // Empty rather than null, so the column is blank instead of holding the text
                    // null.
                    notes = "";
                }
                csvBuffer.append(csvText(notes));
                csvBuffer.append(";"); // Trailing semicolon of the last column
                csvBuffer.append(System.getProperty("line.separator"));
            } while (cursor.moveToNext());
        }
        // Closed after the whole loop; this method does not keep the cursor.
        cursor.close();
        return csvBuffer.toString();
    }

    /** A text holding the separator or a quote is quoted, its quotes doubled, so it stays one column. */
    private static String csvText(String text) {
        // For example, a;b becomes "a;b" and 5" wing becomes "5"" wing". A null comes back as
        // null, which StringBuilder.append writes as the text null.
        return text != null && (text.contains(";") || text.contains("\"")) ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
    }

    private void openAddFlight() {
        // ACTION 100 is sent with no _id extra, unlike the ACTION 200 from openFlightDetail.
        final Intent intent = new Intent(this, FlightDetailActivity.class);
        intent.putExtra("ACTION", 100);
        startActivity(intent);
    }

    private void openImportIgc() {
        final Intent intent = new Intent(this, ImportIGCActivity.class);
        intent.putExtra("ACTION", 700);
        startActivity(intent);
    }

    private void setListeners() {
        listView.setOnItemLongClickListener(new FlightLongClickListener(this));
        listView.setOnItemClickListener(new FlightClickListener(this));
    }

    /**
     * [Re]Initiate an adapter.
     */
    private void initAdapter() {
        // Adapter is re-created
        adapter = new FlightLogAdapter(this, R.layout.flight_row, null, settings);
        setListAdapter(adapter);
        final LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses an existing loader 100 and its last cursor instead of querying again;
        // reloadFlights is what forces a fresh query.
        if (loaderManager != null) {
            loaderManager.initLoader(100, null, this);
        }
    }

    final void reloadFlights() {
        // restartLoader drops the current loader and calls onCreateLoader again, which picks up
        // the current settings.sortFlightMethod.
        getLoaderManager().restartLoader(100, null, this);
    }

    private void shareCsv() {
        // Returns silently, with no message, when the premium check fails.
        if (!Billing.isPremiumUnlocked(this)) {
            return; // Premium action is blocked
        }
        AnalyticsLogger.trackEvent(this, "MainActivity", "CSV Export", "Premium");
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The whole CSV is built synchronously on this thread and sent as plain text, not as a
        // file.
        shareIntent.putExtra(Intent.EXTRA_TEXT, buildCsv());
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    private void openReserves() {
        final Intent intent = new Intent(this, ReserveActivity.class);
        intent.putExtra("ACTION", 1000);
        startActivity(intent);
    }

    private void openSettings() {
        final Intent intent = new Intent(this, SetupActivity.class);
        intent.putExtra("ACTION", 500);
        startActivity(intent);
    }

    private void openSiteRecords() {
        // Same silent gate as shareCsv.
        if (!Billing.isPremiumUnlocked(this)) {
            return; // Premium action is blocked
        }
        final Intent intent = new Intent(this, StatisticsSiteRecordsActivity.class);
        intent.putExtra("ACTION", 800);
        startActivity(intent);
    }

    private void openSummary() {
        final Intent intent = new Intent(this, StatisticsActivity.class);
        intent.putExtra("ACTION", 300);
        startActivity(intent);
    }

    private void openWings() {
        final Intent intent = new Intent(this, WingActivity.class);
        intent.putExtra("ACTION", 400);
        startActivity(intent);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only loader 100 is used here; its cursor replaces the adapter's current one.
        switch (loader.getId()) {
            case 100:
                adapter.swapCursor(data);
                break;
        }
        // Replaces the loading text set in onCreateLoader, so an empty list now says there is no
        // data.
        final TextView emptyText = (TextView) getListView().getEmptyView();
        if (emptyText != null) {
            final Resources resources = getResources();
            emptyText.setText(resources.getString(R.string.noFlightData));
        }
        // The adapter turns the flight id saved by onStop back into a list position, and that row
        // is placed at the top.
        final ParaJournalApp application = (ParaJournalApp) getApplication();
        // Restore scroll position
        listView.setSelectionFromTop(adapter.positionOfId(application.getSavedFlightId()), 0);
    }

    public boolean checkStoragePermission() {
        // Below API 23 the install-time grant is enough, so true is returned without asking.
        if (Build.VERSION.SDK_INT  >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted
                AnalyticsLogger.logVerbose("MainActivity", "Permission is granted");
                return true;
            } else {
                // Permission is revoked
                AnalyticsLogger.logVerbose("MainActivity", "Permission is revoked");
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Request code 1. The answer arrives in onRequestPermissionsResult, which imports
                // on a grant and finishes the activity on a denial, so false here means the import
                // is deferred, not skipped.
                ActivityCompat.requestPermissions(this, permissions, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            AnalyticsLogger.logVerbose("MainActivity", "Permission is granted");
            return true;
        }
    }

    @Override
    public void billingInventoryUpdated() {
        final int newState;
        // Both branches push a status into the application; without a checker, that status is 0.
        if (licenseChecker == null) {
            newState = 0;
            ((ParaJournalApp) getApplicationContext()).setSubscriptionStatus(newState);
        } else {
            newState = licenseChecker.getPaymentStatus();
            ((ParaJournalApp) getApplicationContext()).setSubscriptionStatus(newState);
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first so that billingInventoryUpdated has a gate to read from this point on.
        licenseChecker = new Billing(this);
        setContentView(R.layout.activity_main);
        // ensureOpen runs before getSettings and the list setup, which both read the database.
        database = FlightLogDatabase.getInstance(this);
        database.ensureOpen();
        settings = database.getSettings();
        listView = getListView(); // Only once
        initAdapter();
        setListeners();
        // Importing only when there is no saved state keeps a rotation from queuing the same file
        // twice. The data check runs before the permission check, so the permission is asked for
        // only when there is a file to import.
        if (savedInstanceState == null && getIntent().getData() != null && checkStoragePermission()) {
            importIgcFromIntent();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Shows the loading text in the empty view until onLoadFinished replaces it.
        final ListView listView = getListView();
        final TextView emptyText = (TextView) listView.getEmptyView();
        if (emptyText != null) {
            final Resources resources = getResources();
            emptyText.setText(resources.getString(R.string.loading));
        }
        // Sort order is read from settings when the loader is created, so it changes only when the
        // loader is restarted.
        return database.createFlightLoader(settings.sortFlightMethod);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // The titles of three items (reserves, site records and share CSV) are recoloured with
        // paraJournalBlue. Each findItem expects the item to be present in the inflated menu.
        MenuItem item = menu.findItem(R.id.menu_reserves); // Get the item...
        SpannableString s = new SpannableString(item.getTitle());  // Create a new spannable with the title
        // Set color of the spannable
        s.setSpan(new ForegroundColorSpan( ResourcesCompat.getColor(getResources(), R.color.paraJournalBlue, null)), 0, s.length(), 0);
        item.setTitle(s);
        item = menu.findItem(R.id.menu_siteRecords); // Get the item...
        s = new SpannableString(item.getTitle()); // Create a new spannable with the title
        // Set color of the spannable
        s.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.paraJournalBlue, null)), 0, s.length(), 0);
        item.setTitle(s);
        item = menu.findItem(R.id.menu_shareCSV); // Get the item...
        s = new SpannableString(item.getTitle()); // Create a new spannable with the title
        // Set color of the spannable
        s.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.paraJournalBlue, null)), 0, s.length(), 0);
        item.setTitle(s);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns true at once; every other case, known or not, returns the superclass
        // result.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.menu_addflight:
                openAddFlight();
                break;
            case R.id.menu_wings:
                openWings();
                break;
            case R.id.menu_reserves:
                openReserves();
                break;
            case R.id.menu_siteRecords:
                openSiteRecords();
                break;
            case R.id.menu_importFromSD:
                openImportIgc();
                break;
            case R.id.menu_shareCSV:
                shareCsv();
                break;
            case R.id.menu_summary:
                openSummary();
                break;
            case R.id.menu_settings:
                openSettings();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. A grant starts the import from the launching intent,
        // and a denial or an empty result shows a toast and closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AnalyticsLogger.logVerbose("MainActivity", "Permission: " + permissions[0] + "was " + grantResults[0]);
            importIgcFromIntent();
        } else {
            Toast.makeText(this, R.string.storagePermissionRequired, Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        database.ensureOpen();
        AnalyticsLogger.trackScreen(this, "MainActivity");
    }

    @Override
    public void onStart() {
        super.onStart();
        database.ensureOpen();
        // Re-read so changes made in SetupActivity reach buildCsv, the rows and the loader, and
        // reload so flights added, edited or imported elsewhere show on return.
        settings = database.getSettings();
        // A fresh adapter takes the new settings. reloadFlights then restarts the loader, because
        // initAdapter alone would reuse the old cursor.
        initAdapter();
        reloadFlights();
    }

    /**
     * Saves the id of the first visible flight so the scroll position can be restored.
     */
    @Override
    public void onStop() {
        ((ParaJournalApp) getApplication()).setSavedFlightId(listView.getItemIdAtPosition(listView.getFirstVisiblePosition()));
        super.onStop();
    }
}
