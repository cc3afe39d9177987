/*
 * Exercises the settings screen against the flight list, the summary and the Drive backup in
 * Robolectric. openSettings launches the list, opens settings from its menu and stops the list,
 * keeping both controllers in fields. back then destroys settings and restarts the same list, so
 * each test sees the chosen settings where they apply. Flights come from addFlight with start
 * times a DAY apart. Results are read from freshly built list rows, the db, toasts and view
 * states.
 */
package com.cyriria.parajournal.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyriria.parajournal.AppTest;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.billing.PaidAccount;
import com.cyriria.parajournal.flightlog.MainActivity;
import com.cyriria.parajournal.statistics.StatisticsActivity;
import com.google.android.gms.drive.DriveId;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsTest extends AppTest {
    /**
     * One day in milliseconds, used to give the test flights different start times.
     */
    private static final long DAY = 86400000L;
    private ActivityController<? extends Activity> listScreen;
    private ActivityController<? extends Activity> settingsScreen;

    private SetupActivity openSettings() throws Exception {
        listScreen = launch();
        shadowOf(listScreen.get()).clickMenuItem(R.id.menu_settings);
        Intent open = shadowOf(listScreen.get()).getNextStartedActivity();
        // The list is paused and stopped before settings start, as on a device, so back can
        // restart it.
        listScreen.pause().stop();
        settingsScreen = start(open);
        return (SetupActivity) settingsScreen.get();
    }

    /** Back from the settings screen to the flight list. */
    private MainActivity back() {
        // The list activity is reused, not recreated, so it must pick up the new settings through
        // restart, start and resume; idle runs before its rows are read.
        settingsScreen.get().onBackPressed();
        settingsScreen.pause().stop().destroy();
        listScreen.restart().start().resume();
        idle();
        return (MainActivity) listScreen.get();
    }

    /**
     * Builds the row at position afresh from the adapter, so the text reflects the adapter's
     * current formatting rather than a view already on screen.
     */
    private String rowText(ListView rows, int position, int id) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    /**
     * Sort choice 2 puts Annecy first, and distance unit 1 turns 20 km into 12.43mi (20 × 0.6214 ≈
     * 12.43). Altitude unit 1 shows the altitude of 0 as 0ft, and the font choice is stored as 1.
     */
    @Test
    public void sortOrderAndUnitsTakeEffectInTheList() throws Exception {
        addFlight("Bassano", "Beta", DAY, 10f, 60000);
        addFlight("Annecy", "Alpha", 2 * DAY, 20f, 60000);
        SetupActivity setup = openSettings();

        ((Spinner) setup.findViewById(R.id.sortFlightMethod)).setSelection(2);
        ((Spinner) setup.findViewById(R.id.unitDistance)).setSelection(1);
        ((Spinner) setup.findViewById(R.id.unitAltitude)).setSelection(1);
        ((Spinner) setup.findViewById(R.id.useStandardFont)).setSelection(1);
        ListView rows = back().getListView();

        assertEquals("Annecy", rowText(rows, 0, R.id.flightStartLocation));
        assertEquals("12.43mi", rowText(rows, 0, R.id.flightDistance));
        assertEquals("0ft", rowText(rows, 0, R.id.flightMaxAltitude));
        assertEquals(1, db.getSettings().useStandardFont);
    }

    /**
     * With the copy option checked, opening the add screen creates flight 2 with the start
     * location and wing of flight 1.
     */
    @Test
    public void copyLastFlightGivesNewFlightsItsValues() throws Exception {
        addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        SetupActivity setup = openSettings();
        ((CheckBox) setup.findViewById(R.id.useLastFlightInitValues)).setChecked(true);
        MainActivity list = back();

        shadowOf(list).clickMenuItem(R.id.menu_addflight);
        // Only starting the add activity is needed; the assertions read the new row from the db
        // without saving anything on screen.
        start(shadowOf(list).getNextStartedActivity());

        assertEquals(2, db.getLastFlight().rowId);
        assertEquals("Annecy", db.getLastFlight().startLocation);
        assertEquals("Alpha", db.getLastFlight().wing);
    }

    /**
     * Startup values add to the logged flights: 120 hours plus 1:30 gives 121:30, and 80 flights
     * plus 1 gives 81.
     */
    @Test
    public void startupHoursAndFlightsReachTheSummary() throws Exception {
        addFlight("Annecy", "Alpha", DAY, 10f, 90 * 60000);
        SetupActivity setup = openSettings();
        ((EditText) setup.findViewById(R.id.setupStatStartValueDuration)).setText("120");
        ((EditText) setup.findViewById(R.id.setupStatStartValueFlightCount)).setText("80");
        shadowOf(setup).clickMenuItem(R.id.menu_summary);
        Intent summaryIntent = shadowOf(setup).getNextStartedActivity();
        // Settings is paused and stopped before the summary starts, as when leaving it on a
        // device; the summary's figures must already include the typed values.
        settingsScreen.pause().stop();

        StatisticsActivity summary = (StatisticsActivity) start(summaryIntent).get();
        assertEquals("121:30 (81)", ((EditText) summary.findViewById(R.id.totalTimeInclStartup)).getText().toString());
    }

    /**
     * The backup is written under drive/ in the files dir, and the second flight is added after
     * it. A restore must therefore leave only the Annecy flight.
     */
    @Test
    public void backupAndRestoreThroughDrive() throws Exception {
        addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        SetupActivity setup = openSettings();

        shadowOf(setup).clickMenuItem(R.id.menu_backupSD);
        assertTrue(new File(app.getFilesDir(), "drive/ParaJournal.db").isFile());
        addFlight("Bassano", "Beta", 2 * DAY, 20f, 60000);

        shadowOf(setup).clickMenuItem(R.id.menu_restoreSD);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Reads every activity started for result and keeps the last one with request code 100; it
        // goes back to receiveResult below as the picker's intent.
        Intent picker = null;
        for (ShadowActivity.IntentForResult started = shadowOf(setup).getNextStartedActivityForResult();
             started != null; started = shadowOf(setup).getNextStartedActivityForResult()) {
            if (started.requestCode == 100) {
                picker = started.intent;
            }
        }
        // The picker's answer carries a DriveId under response_drive_id, built from the backup's
        // file name.
        Intent picked = new Intent().putExtra("response_drive_id", DriveId.decodeFromString("ParaJournal.db"));
        // Toasts are counted first so the check below proves the restore shows exactly one toast,
        // the done message.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(setup).receiveResult(picker, Activity.RESULT_OK, picked);
        idle();

        assertEquals(app.getString(R.string.restoreSDDone), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount() - toasts);
        assertEquals(1, db.queryAllFlights().getCount());
        assertEquals("Annecy", db.getLastFlight().startLocation);
    }

    /**
     * Unpaid: the status reads non-active, and a refused purchase shows the failure toast while
     * auto altitude and gamification stay disabled.
     */
    @Test
    public void buyIsRefusedAndPremiumOptionsStayLocked() throws Exception {
        SetupActivity setup = openSettings();
        assertEquals(app.getString(R.string.subscriptionStatusNonActive), ((TextView) setup.findViewById(R.id.subscriptionStatus)).getText().toString());
        assertFalse(setup.findViewById(R.id.setupAutoAltitude).isEnabled());

        setup.findViewById(R.id.subscriptionBuyCancel).performClick();
        idle();

        assertEquals(app.getString(R.string.subscriptionChangeFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(setup.findViewById(R.id.setupAutoAltitude).isEnabled());
        assertFalse(setup.findViewById(R.id.setupGamification).isEnabled());
    }

    /**
     * Granting the paid account before opening makes the status read active and enables auto
     * altitude.
     */
    @Test
    public void paidUnlocksThePremiumOptions() throws Exception {
        PaidAccount.grant();
        SetupActivity setup = openSettings();

        assertEquals(app.getString(R.string.subscriptionStatusActive), ((TextView) setup.findViewById(R.id.subscriptionStatus)).getText().toString());
        assertTrue(setup.findViewById(R.id.setupAutoAltitude).isEnabled());
    }
}
