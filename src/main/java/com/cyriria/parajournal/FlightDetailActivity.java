/*
 * Shows and edits one flight record from the flight log database in a pager with one or two pages,
 * chosen by the isStandardSizedLayout resource. onCreate opens the database, loads the settings
 * and builds the pager before choosing a flight: the id saved on recreation, or the launch intent,
 * which creates a flight, loads one by id, or imports an IGC stream from a data URI. The activity
 * holds the current Flight, and fragments register through fragmentCreated and read it through
 * flightFromActivity. Each load goes through loadFlight, which redraws the registered pages.
 * Previous, next and add validate and save the current flight before moving.
 */
package com.cyriria.parajournal;

import com.cyriria.parajournal.setup.SetupActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cyriria.parajournal.flightDetail.ActivityInterface;
import com.cyriria.parajournal.flightDetail.FlightDetailFragment;
import com.cyriria.parajournal.flightDetail.FlightDetailFragment_Center;
import com.cyriria.parajournal.flightDetail.FlightDetailFragment_Left;
import com.cyriria.parajournal.flightDetail.FlightDetailFragment_Single;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FlightDetailActivity extends FragmentActivity implements ActivityInterface {
    private static final String LOGTAG = "FLIGHTDETAILSACTIVITY";
    private static final String STATE_FLIGHT_ID = "FlightId";

    private FlightLogDatabase dbFlightLog;
    private Setup setup;
    /**
     * The record currently shown and shared with the fragments. It stays null when an external
     * open fails or a duplicate import is refused.
     */
    public Flight flight;
    public SectionsPagerAdapter sectionsPagerAdapter;
    public ViewPager viewPager;
    /**
     * Read once in init; it decides both the page count (2 or 1) and which fragment class fills
     * position 0.
     */
    private boolean standardSizedLayout;
    /**
     * Sized in init to the adapter's page count and filled only as fragments report themselves
     * through fragmentCreated, so a slot may still be null when pages are refreshed.
     */
    private FlightDetailFragment[] pages;
    private CallbackManager callbackManager;
    private ShareDialog shareDialogFB;

    @Override
    public void onStart() {
        super.onStart();
        // onStop closes the database, so a restart after a stop must reopen it before the
        // fragments read or write flights.
        dbFlightLog.openIfClosed();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only shows a toast with any validation problems here; the return value is not used to
        // save or block anything.
        recordValidated();
        dbFlightLog.close();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_flight_details);
        // Obtain the shared Tracker instance.
        ParaJournalApp application = (ParaJournalApp) getApplication();
        application.getTracker();

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Settings must exist before init, because getItem passes setup and dbFlightLog to each
        // new fragment.
        dbFlightLog = FlightLogDatabase.construct(this);
        setup = dbFlightLog.fetchOrCreateSettings();
        // init must run before any loadFlight call, since loadFlight uses the adapter that init
        // creates.
        init();
        // On recreation the flight is reloaded by the id saved in onSaveInstanceState. Re-applying
        // the intent instead would add another flight for ACTION 100 or import the file again.
        if (_savedInstanceState != null) {
            // Restore value of members from saved state
            loadFlight(_savedInstanceState.getLong(STATE_FLIGHT_ID));
        } else {
            // onStart has not run yet, so the database is opened here before the intent handling
            // reads or inserts flights.
            dbFlightLog.openIfClosed();
            applyIntent();
        }
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialogFB = new ShareDialog(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Every result is forwarded so that callbacks from the share dialog reach the callback
            // manager.
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An external open that was refused or failed leaves no flight to save.
        if (flight == null)
            return;
        // The record is written to the database first, so loading it by id after recreation
        // returns the edited values.
        saveFlight();
        // Put the Flight record identifier into the Bundle
        outState.putLong(STATE_FLIGHT_ID, flight.id);
    }

    private void applyIntent() {
        Intent intent = getIntent();

        // ACTION 100 creates a flight, and 200 loads the flight in "_id", which defaults to -1
        // when absent. A missing ACTION reads as 0, and any unmatched value is handled as an
        // external open carrying a data URI.
        switch (intent.getIntExtra("ACTION", 0)) {
            case 100:
                createFlight();
                break;
            case 200:
                loadFlight(intent.getLongExtra("_id", -1));
                break;
            default:
                applyExternalIntent();
                break;
        }
    }

    private void applyExternalIntent() {
        com.cyriria.parajournal.utilities.AnalyticsLogger.trackEvent(getApplicationContext(), LOGTAG, "Function", "ImplicitIGCImport");

        Uri uri;
        Intent intent = getIntent();
        uri = intent.getData();

        if (uri != null) {
            String scheme = uri.getScheme();
            try {
                InputStream inputStream;

                // content URIs are read through the ContentResolver. Any other scheme, or none, is
                // treated as a path on the file system.
                if (scheme != null && "content".equals(scheme)) {
                    inputStream = getContentResolver().openInputStream(uri);
                } else {
                    File icgFile = new File(intent.getData().getPath());
                    inputStream = new FileInputStream(icgFile);
                }
                // ContentResolver.openInputStream can return null, and then nothing is imported
                // and flight stays null.
                if (inputStream == null) {
                    Toast.makeText(this, "Error - Please report to developer", Toast.LENGTH_LONG).show();
                    Debug.e(LOGTAG, "applyExternalIntent - inputStream is null", getApplicationContext());
                } else {
                    IGCInterface igcInterface = new IGCInterface(this, inputStream);
                    // With igcDefOverwrite non-zero, a stream the importer flags as a possible
                    // duplicate is not imported and only a toast is shown. With igcDefOverwrite at
                    // 0, the stream is always imported.
                    if (setup.igcDefOverwrite != 0 && igcInterface.isPossibleDuplicate()) {
                        Toast.makeText(getBaseContext(), R.string.importIGC_error_duplicate, Toast.LENGTH_LONG).show();
                    } else {
                        // importIGC returns the id of the inserted row, which loadFlight then
                        // fetches and displays.
                        long flightId = igcInterface.importIGC();
                        loadFlight(flightId);
                    }
                }
            } catch (FileNotFoundException e) {
                Toast.makeText(this, "Error - File not found. Please report to developer", Toast.LENGTH_LONG).show();
                Debug.e(LOGTAG, "applyExternalIntent - File not found exception", getApplicationContext());
            } catch (Exception e) {
                Debug.e(LOGTAG, e.getMessage(), getApplicationContext());
                throw new RuntimeException("Error Flight details ApplyExternalIntent");
            }
        } else {
            Toast.makeText(this, "Error - Please report to developer", Toast.LENGTH_LONG).show();
            Debug.e(LOGTAG, "applyExternalIntent - uri is null", getApplicationContext());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
        getMenuInflater().inflate(R.menu.activity_flight_details, _menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation returns at once; every other case falls through to the superclass
                // result.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.menu_addflight:
                createFlight();
                break;
            case R.id.menu_deleteflight:
                deleteFlight();
                break;
            case R.id.menu_fullScreenMap:
                viewFullScreenMap();
                break;
            case R.id.menu_flightShare:
                shareFlight();
                break;
            case R.id.menu_flightShareFB:
                shareFlightOnFacebook();
                 break;
            case R.id.prev:
                // Moving is refused while the current flight fails validation. It is saved before
                // loading, because loadFlight replaces the flight field and unsaved edits would be
                // lost.
                if (recordValidated()) {
                    saveFlight();
                    loadPrevRecord();
                }
                break;
            case R.id.next:
                if (recordValidated()) {
                    saveFlight();
                    // false keeps the last record in place when there is no next one, instead of
                    // jumping back to the previous.
                    loadNextRecord(false);
                }
                break;
            case R.id.menu_flightdetail_recalculateFlightValues:
                recalculateFlightValues();
                break;
            case R.id.menu_wings:
                viewWings();
                break;
            case R.id.menu_summary:
                viewStatistics();
                break;
            case R.id.menu_settings:
                viewSettings();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareFlight() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/html");
        // The shared text is the start location, wing and notes, one per line.
        shareIntent.putExtra(Intent.EXTRA_TEXT, flight.startLocation + "\n" + flight.wing + "\n" + flight.notes);
        startActivity(Intent.createChooser(shareIntent, "Share using"));    }

    private void shareFlightOnFacebook() {
        // When the dialog cannot show link content, the menu action does nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(getString(R.string.title_activity_flightdetail))
                    .setContentDescription(flight.notes)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.cyriria.parajournal"))
                    .build();
            shareDialogFB.show(linkContent);
        }

    }

    private void recalculateFlightValues() {
        Intent intent = new Intent(this, RecalculationActivity.class);
        // The recalculation screen receives ACTION 600 and the id of the flight shown.
        intent.putExtra("ACTION", 600);
        intent.putExtra("_id", flight.id);
        startActivity(intent);
    }

    private void viewFullScreenMap() {
        // The full-screen map needs Play Services. Otherwise the status code is turned into the
        // library's error dialog.
        int statusCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getBaseContext());
        if (statusCode == ConnectionResult.SUCCESS) {
            Intent intent = new Intent(this, MapViewActivity.class);
            intent.putExtra("ACTION", 200);
            intent.putExtra("_id", flight.id);
            startActivity(intent);
        } else {
            // Google Play Services is not available, show an error dialog
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
                    this, 32);
            dialog.show();
        }
    }

    private void viewStatistics() {
        Intent intent = new Intent(this, StatisticsActivity.class);
        intent.putExtra("ACTION", 300);
        startActivity(intent);
    }

    private void viewWings() {
        Intent intent = new Intent(this, WingActivity.class);
        intent.putExtra("ACTION", 400);
        startActivity(intent);
    }

    private void viewSettings() {
        Intent intent = new Intent(this, SetupActivity.class);
        intent.putExtra("ACTION", 500);
        startActivity(intent);
    }

    @Override
    public void fragmentCreated(FlightDetailFragment _flightDetailFragment) {
        // Left and Single both use slot 0 because getItem creates only one of them, depending on
        // standardSizedLayout. Center only exists in the two-page layout and takes slot 1.
        if (_flightDetailFragment instanceof FlightDetailFragment_Left) {
            pages[0] = _flightDetailFragment;
        }
        if (_flightDetailFragment instanceof FlightDetailFragment_Center) {
            pages[1] = _flightDetailFragment;
        }
        if (_flightDetailFragment instanceof FlightDetailFragment_Single) {
            pages[0] = _flightDetailFragment;
        }
    }

    @Override
    public Flight flightFromActivity() {
        return flight;
    }

    /**
     * The flight reference is replaced first, so pages that redraw read the new record through
     * flightFromActivity.
     */
    private void loadFlight(long _flightId) {
        flight = dbFlightLog.fetchFlight(_flightId);
        sectionsPagerAdapter.refreshPages();
    }

    @Override
    public void saveFlight() {
        dbFlightLog.updateFlight(flight);
    }

    private boolean recordValidated() {
        // isValid returns an empty string for a valid flight. For example, "" gives true with no
        // toast, and any message is shown and gives false.
        String validationResults = Flight.isValid(flight);
        if (!validationResults.isEmpty()) {
            Toast.makeText(this, validationResults, Toast.LENGTH_LONG).show();
        }
        return validationResults.isEmpty();
    }

    private void createFlight() {
        // An invalid current flight blocks creation entirely. Otherwise it is saved, and a new
        // record is built from the settings by Flight.initValues, inserted and loaded.
        if (recordValidated()) {
            saveFlight();
            long flightId = dbFlightLog.insertFlight(Flight.initValues(setup, dbFlightLog));
            loadFlight(flightId);
            com.cyriria.parajournal.utilities.AnalyticsLogger.trackEvent(getApplicationContext(), LOGTAG, "Function", "ManualAddFlight");
        }
    }

    public void deleteFlight() {
        // One listener serves both buttons: the positive button deletes the current id and the
        // negative button does nothing.
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        dbFlightLog.deleteFlight(flight.id);
                        // true lets the deletion move to the next record, or to the previous one
                        // when the deleted flight had no next.
                        loadNextRecord(true);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };
        new AlertDialog.Builder(this).setMessage(R.string.confirmDelete)
                .setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener)
                .show();
    }

    private void loadNextRecord(boolean _loadNextIfPrevNotAvailable) {
        // -1 means no later record, and the current flight stays shown unless the caller asked to
        // fall back to the previous one.
        long nextId = dbFlightLog.getNextId(flight.id);
        if (nextId != -1) {
            loadFlight(nextId);
        } else if (_loadNextIfPrevNotAvailable) {
            loadPrevRecord();
        }
    }

    private void loadPrevRecord() {
        long prevId = dbFlightLog.getPrevId(flight.id);
        // At the first record, -1 is returned and nothing changes.
        if (prevId != -1) {
            loadFlight(prevId);
        }
    }

    private void init() {
        // Must be read before the adapter exists, because getCount uses it when pages is sized on
        // the next line.
        standardSizedLayout = getResources().getBoolean(R.bool.isStandardSizedLayout);
        sectionsPagerAdapter = new FlightDetailActivity.SectionsPagerAdapter(getFragmentManager());
        // The array has 2 slots for the standard layout and 1 otherwise, matching the positions
        // getItem can return.
        pages = new FlightDetailFragment[sectionsPagerAdapter.getCount()];
        viewPager = findViewById(R.id.activity_flight_details);
        viewPager.setAdapter(sectionsPagerAdapter);
        // A limit of 2 keeps both pages in memory while swiping, so the fragments stay attached
        // and registered.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void refreshPages() {
        // Guards calls that arrive before init has created the adapter.
        if (sectionsPagerAdapter != null) {
            sectionsPagerAdapter.refreshPages();
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager _fm) {
            super(_fm);
        }

        /**
         * Position 0 is Left in the standard layout and Single otherwise, and position 1 is
         * Center. Because getCount is 1 in the single layout, position 1 is never requested there,
         * and any other position throws.
         */
        @Override
        public Fragment getItem(int _position) {
            Fragment result;
            switch (_position) {
                case 0:
                    if (standardSizedLayout) {
                        result = FlightDetailFragment_Left.newInstance(setup, dbFlightLog);
                    } else {
                        result = FlightDetailFragment_Single.newInstance(setup, dbFlightLog);
                    }
                    break;
                case 1:
                    result = FlightDetailFragment_Center.newInstance(setup);
                    break;
                default:
                    throw new RuntimeException("Function incorrectly called - getItem");
            }
            return result;
        }

        @Override
        public int getCount() {
            return standardSizedLayout ? 2 : 1;
        }

        @Override
        public CharSequence getPageTitle(int _position) {
            // Every page gets the same title.
            return FlightDetailActivity.this.getString(R.string.title_activity_flightdetail);
        }

        public void refreshPages() {
            // The loop runs to getCount, which equals the length of pages, and skips slots whose
            // fragment has not registered yet.
            for (int x = 0; x < getCount(); x++) {
                if (pages[x] != null) {
                    pages[x].refreshPage();
                }
            }
        }
    }
}
