/*
 * Robolectric tests of the main flight list and its menu. They cover row order and unit
 * conversion, wind arrows, tap and long-press, the premium items with the CSV share, reuse of row
 * views while scrolling, launch without storage permission, reloading after the screen returns,
 * and which activity an IGC view intent resolves to. Flights are stored and edited through the
 * test base's database before launch. openList forces a layout pass so that rows exist to be read
 * by child index.
 */
package com.cyriria.parajournal.flightlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyriria.parajournal.AppTest;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.billing.PaidAccount;
import com.cyriria.parajournal.flightdetail.FlightDetailActivity;
import com.cyriria.parajournal.igc.ImportIGCIntentService;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.statistics.StatisticsSiteRecordsActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class FlightListTest extends AppTest {
    /**
     * One day in milliseconds, used to give the test flights distinct dates.
     */
    private static final long DAY = 86400000L;

    private MainActivity list;
    private ListView listView;

    private void openList() throws Exception {
        list = (MainActivity) launch().get();
        listView = list.getListView();
        // A ListView creates its child row views only once measured and laid out; 480 by 2000
        // pixels leaves room for the few rows these tests read.
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 2000);
    }

    /**
     * position is a child index, which equals the list position only while the list is unscrolled.
     */
    private String rowText(int position, int id) {
        return ((TextView) listView.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsFlightsInSortOrderWithChosenUnits() throws Exception {
        // Distances are converted for display: 10 becomes 10 / 1.609344 = 6.21mi and 25 becomes
        // 15.53mi; 5400000 ms is 90 minutes, shown as 1:30.
        addFlight("Annecy", "Alpha", 10 * DAY, 10f, 3600000);
        addFlight("Bassano", "Beta", 20 * DAY, 25f, 5400000);
        SettingsRow settings = settings();
        settings.sortFlightMethod = 3; // distance, longest first
        settings.unitDistance = 1;     // miles
        save(settings);

        openList();

        assertEquals(2, listView.getCount());
        // The 25-long flight sorts first under the longest-first order, even though its date is
        // later.
        assertEquals("Bassano", rowText(0, R.id.flightStartLocation));
        assertEquals("15.53mi", rowText(0, R.id.flightDistance));
        assertEquals("1:30", rowText(0, R.id.flightDuration));
        assertEquals("Annecy", rowText(1, R.id.flightStartLocation));
        assertEquals("6.21mi", rowText(1, R.id.flightDistance));
    }

    @Test
    public void rowsGetWindSpeedInChosenUnitAndOwnWindArrow() throws Exception {
        long first = addFlight("Annecy", "Alpha", DAY, 1f, 60000);
        long second = addFlight("Bassano", "Beta", 2 * DAY, 1f, 60000);
        for (long id : new long[]{first, second}) {
            FlightLog flight = db.getFlight(id);
            // A stored wind speed of 10 shows as 18.52 km/h, that is 10 × 1.852, so the stored
            // value is in knots.
            flight.windSpeed = 10f;
            flight.windDirection = id == first ? 90 : 270;
            db.updateFlight(flight);
        }
        SettingsRow settings = settings();
        settings.unitWindSpeed = 3; // km/h
        save(settings);

        openList();

        assertEquals("18.52", rowText(0, R.id.flightWindSpeed));
        ImageView arrow0 = listView.getChildAt(0).findViewById(R.id.flightWindDirection);
        ImageView arrow1 = listView.getChildAt(1).findViewById(R.id.flightWindDirection);
        // The two rows, with winds of 90 and 270, must each hold a bitmap object of their own, not
        // one shared between rows.
        assertNotSame(((BitmapDrawable) arrow0.getDrawable()).getBitmap(), ((BitmapDrawable) arrow1.getDrawable()).getBitmap());
    }

    @Test
    public void tapOpensFlightDetail() throws Exception {
        long id = addFlight("Annecy", "Alpha", DAY, 5f, 60000);
        openList();

        listView.performItemClick(listView.getChildAt(0), 0, listView.getItemIdAtPosition(0));

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(FlightDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen is told what to do through the ACTION extra, 200 here, and which
        // flight through the "_id" extra.
        assertEquals(200, next.getIntExtra("ACTION", 0));
        assertEquals(id, next.getLongExtra("_id", 0));
    }

    @Test
    public void longPressAndYesDeletesFlight() throws Exception {
        addFlight("Annecy", "Alpha", DAY, 5f, 60000);
        long kept = addFlight("Bassano", "Beta", 2 * DAY, 5f, 60000);
        openList();

        // The long-press listener is called directly, and the confirmation dialog's positive
        // button is then clicked.
        listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(0), 0, listView.getItemIdAtPosition(0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // After idle() the deletion must show both in the adapter and in the database, and the
        // remaining row must be the flight that was not long-pressed.
        assertEquals(1, listView.getCount());
        assertEquals(kept, listView.getItemIdAtPosition(0));
        assertEquals(1, db.queryAllFlights().getCount());
    }

    @Test
    public void premiumItemsAreGatedAndCsvHasOneConvertedRowPerFlight() throws Exception {
        addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        addFlight("Bassano", "Beta", 2 * DAY, 20f, 60000);
        SettingsRow settings = settings();
        settings.unitDistance = 1;
        save(settings);
        openList();

        shadowOf(list).clickMenuItem(R.id.menu_shareCSV);
        shadowOf(list).clickMenuItem(R.id.menu_siteRecords);
        // Without a paid account neither premium item starts anything.
        assertNull(shadowOf(list).getNextStartedActivity());

        PaidAccount.grant();
        // A fresh list screen is launched after the paid account is granted, and only then are the
        // items clicked again.
        openList();
        shadowOf(list).clickMenuItem(R.id.menu_siteRecords);
        assertEquals(StatisticsSiteRecordsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.menu_shareCSV);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        String csv = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Rows are split on the platform line separator; row 0 comes before the flights, so two
        // flights give three rows.
        String[] rows = csv.split(System.getProperty("line.separator"));
        assertEquals(3, rows.length);
        // Distances follow the miles setting: 10 becomes 6.21 and 20 becomes 12.43, each followed
        // by its unit column.
        assertTrue(rows[1], rows[1].contains(";Annecy;Alpha;0:01;6.21;mi;"));
        assertTrue(rows[2], rows[2].contains(";Bassano;Beta;0:01;12.43;mi;"));
    }

    @Test
    public void csvClimbAndSinkFollowTheirUnit() throws Exception {
        long id = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        FlightLog flight = db.getFlight(id);
        // Vertical speeds follow unit 1: 2 m/s becomes 2 / 0.3048 = 6.56, written 6.6 ft/s, and -3
        // m/s becomes -9.8 ft/s.
        flight.maxVario = 2f;
        flight.minVario = -3f;
        db.updateFlight(flight);
        SettingsRow settings = settings();
        settings.unitVerticalSpeed = 1;
        save(settings);
        PaidAccount.grant();
        openList();

        shadowOf(list).clickMenuItem(R.id.menu_shareCSV);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        String csv = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(csv, csv.contains(";6.6;ft/s;-9.8;ft/s;"));
    }

    @Test
    public void csvQuotesATextHoldingTheSeparator() throws Exception {
        // A field holding the ";" separator is wrapped in double quotes, and any quote inside it
        // is doubled.
        long id = addFlight("Col; West", "Alpha", DAY, 10f, 60000);
        FlightLog flight = db.getFlight(id);
        flight.notes = "Bise; \"strong\"";
        db.updateFlight(flight);
        PaidAccount.grant();
        openList();

        shadowOf(list).clickMenuItem(R.id.menu_shareCSV);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        String row = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).split(System.getProperty("line.separator"))[1];
        assertTrue(row, row.contains(";\"Col; West\";Alpha;"));
        // The notes are the last field of the row, which still ends in a separator.
        assertTrue(row, row.endsWith(";\"Bise; \"\"strong\"\"\";"));
    }

    @Test
    public void rowOfAnImportingFlightHandedOnToAnotherFlightIsNotGreyed() throws Exception {
        long importing = addFlight("Annecy", "Alpha", DAY, 5f, 60000);
        for (int i = 2; i < 21; i++) {
            addFlight("Bassano", "Beta", i * DAY, 5f, 60000);
        }
        FlightLog flight = db.getFlight(importing);
        // State 1 makes the row grey; with 20 flights the list is longer than the screen, so row
        // views get reused while scrolling.
        flight.state = 1;
        db.updateFlight(flight);
        list = (MainActivity) launch().get();
        listView = list.getListView();
        View greyed = listView.getChildAt(0);
        assertEquals(android.graphics.Color.GRAY, ((TextView) greyed.findViewById(R.id.flightWing)).getCurrentTextColor());

        // Scrolling continues until the first row is off screen and its view, greyed at the start,
        // is back in use for another flight.
        while (greyed.getParent() == null || listView.getFirstVisiblePosition() == 0) {
            listView.scrollListBy(listView.getHeight() / 2); // rows scrolled off are handed on
        }

        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            // A reused row view must lose the grey text and show the cloud cover view again.
            assertNotEquals(android.graphics.Color.GRAY, ((TextView) row.findViewById(R.id.flightWing)).getCurrentTextColor());
            assertEquals(View.VISIBLE, row.findViewById(R.id.flightCloudCover).getVisibility());
        }
    }

    @Test
    public void plainLaunchWithoutStoragePermissionAsksNothingAndStays() throws Exception {
        // Storage permission is denied, and a plain launch must still request no permission, keep
        // running and start no service.
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list = (MainActivity) launch().get();

        assertNull(shadowOf(list).getLastRequestedPermission());
        assertFalse(list.isFinishing());
        assertNull(shadowOf(list).getNextStartedService());
    }

    @Test
    public void listReloadsWhenScreenComesBack() throws Exception {
        addFlight("Annecy", "Alpha", DAY, 5f, 60000);
        ActivityController<? extends android.app.Activity> controller = launch();
        list = (MainActivity) controller.get();
        // A flight is added while the screen is stopped, and the list must show it once the screen
        // is back.
        controller.pause().stop();
        addFlight("Bassano", "Beta", 2 * DAY, 5f, 60000);
        controller.restart().start().resume();
        idle();

        assertEquals(2, list.getListView().getCount());
    }

    @Test
    public void poweredFlightRowShowsNoStartIconOfAnotherFlight() throws Exception {
        for (int i = 1; i < 20; i++) {
            // The foot-launch flights fill the screen first, so the view reused for the powered
            // flight's row can still hold another flight's start icon.
            addFlight("Bassano", "Beta", i * DAY, 5f, 60000); // foot launches
        }
        long powered = addFlight("Annecy", "Alpha", 20 * DAY, 5f, 60000);
        FlightLog flight = db.getFlight(powered);
        flight.startMethod = 2;
        db.updateFlight(flight);
        list = (MainActivity) launch().get();
        listView = list.getListView();
        int position = 0;
        // This loop ends only because the powered flight is in the list.
        while (listView.getItemIdAtPosition(position) != powered) {
            position++;
        }
        while (listView.getLastVisiblePosition() < position) {
            listView.scrollListBy(listView.getHeight() / 2); // rows scrolled off are handed on
        }

        // The child index is the list position minus the first visible position.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        assertNull(((ImageView) row.findViewById(R.id.flightStartMethod)).getDrawable());
    }

    /** The intent given the activity that the package manager resolves it to, or null. */
    private Intent resolved(Intent intent) {
        // MATCH_DEFAULT_ONLY limits the match to activities in the default category, as implicit
        // startActivity calls are.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null ? null : new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @Test
    public void viewIntentWithIgcFileQueuesImport() throws Exception {
        Uri igc = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fflight.igc");
        // A content URI typed as an octet stream must resolve to the list screen, which then
        // starts the import service with action 700 and the URI as its data.
        Intent typed = resolved(new Intent(Intent.ACTION_VIEW).setDataAndType(igc, "application/octet-stream"));
        assertEquals(MainActivity.class.getName(), typed.getComponent().getClassName());
        list = (MainActivity) start(typed).get();

        Intent service = shadowOf(list).getNextStartedService();
        assertEquals(ImportIGCIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals(700, service.getIntExtra("ACTION", 0));
        assertEquals(igc, service.getData());

        // The same content URI with no type also reaches the list, while a .gpx file URI of the
        // same type resolves to no activity.
        assertEquals(MainActivity.class.getName(), resolved(new Intent(Intent.ACTION_VIEW, igc)).getComponent().getClassName());
        assertNull(resolved(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Download/flight.gpx"), "application/octet-stream")));
    }
}
