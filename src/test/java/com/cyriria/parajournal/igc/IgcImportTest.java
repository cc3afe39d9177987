/*
 * End-to-end tests of IGC import: the file browser screen, queuing the import service, and what
 * the service stores and reports. igc() builds synthetic IGC text with known fixes, so altitudes,
 * vario, duration and distance can be predicted. openBrowser sets the last-used folder, writes
 * files into it and opens the browser from the list menu. runService then runs the queued intent
 * synchronously, after which the tests read the last flight, its track points (kind 0) and
 * turnpoints (kind 2) and the posted notifications. Local files are queued with action 710 and
 * Drive picks with 720.
 */
package com.cyriria.parajournal.igc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.cyriria.parajournal.AppTest;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.billing.PaidAccount;
import com.cyriria.parajournal.flightdetail.FlightDetailActivity;
import com.cyriria.parajournal.flightlog.FlightLog;
import com.cyriria.parajournal.flightlog.MainActivity;
import com.cyriria.parajournal.setup.SettingsRow;
import com.google.android.gms.drive.DriveId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class IgcImportTest extends AppTest {

    /**
     * 40 fixes one second apart from 10:00:00 on 15 Jul 2026: 20 climbing 2 m/s from 1000 m,
     * 20 sinking 3 m/s, moving 0.1' north per fix.
     */
    static String igc(String siteHeader) {
        // B records follow the IGC layout: time HHMMSS, latitude DDMMmmm N, longitude DDDMMmmm E,
        // the fix validity "A", then pressure and GPS altitude with five digits each.
        StringBuilder text = new StringBuilder("AXXX001\nHFDTEDATE:150726,01\n");
        if (siteHeader != null) {
            text.append(siteHeader).append('\n');
        }
        text.append("HFGTYGLIDERTYPE:Alpha 5\n");
        int altitude = 1000;
        for (int i = 0; i < 40; i++) {
            if (i > 0) {
                // Altitude rises by 2 for fixes 1 to 19, reaching 1038, then falls by 3 for fixes
                // 20 to 39, ending at 1038 - 60 = 978.
                altitude += i < 20 ? 2 : -3;
            }
            // Locale.ROOT keeps the digits ASCII whatever the default locale is. The latitude part
            // 30000 + i*100 is 45°30.000' plus 0.1' for each fix.
            text.append(String.format(Locale.ROOT, "B1000%02d45%05dN00610000EA%05d%05d\n", i, 30000 + i * 100, altitude, altitude));
        }
        return text.toString();
    }

    private File folder;

    private File write(String name, String content) throws IOException {
        // folder is set by openBrowser, so files can only be written after it has run.
        File file = new File(folder, name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file;
    }

    private ActivityController<? extends Activity> browserScreen;

    private ImportIGCActivity openBrowser() throws Exception {
        folder = new File(app.getFilesDir(), "igc");
        // The empty "2026" subfolder gives the browser a folder to list, and notes.txt checks that
        // non-IGC files are hidden.
        new File(folder, "2026").mkdirs();
        SettingsRow settings = settings();
        settings.igcLastFolderName = folder.getAbsolutePath();
        save(settings);
        write("flight.igc", igc("HFSITSITE:Annecy"));
        write("notes.txt", "not a track");
        Activity list = launch().get();
        shadowOf(list).clickMenuItem(R.id.menu_importFromSD);
        // The controller is kept so that a test can pause and stop the browser.
        browserScreen = start(shadowOf(list).getNextStartedActivity());
        return (ImportIGCActivity) browserScreen.get();
    }

    private void click(ImportIGCActivity browser, String entry) {
        ListView rows = browser.getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (entry.equals(rows.getItemAtPosition(i))) {
                // The row's position doubles as its id in the click.
                rows.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + entry);
    }

    /** Runs the import service on an intent, as the system does on its worker thread. */
    private void runService(Intent intent) {
        // create, handleIntent and destroy run the service's work synchronously on the test
        // thread.
        Robolectric.buildIntentService(ImportIGCIntentService.class, intent).create().handleIntent().destroy();
        idle();
    }

    private Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(NOTIFICATION_SERVICE)).getAllNotifications();
        // The caller must have caused at least one notification; the last one posted is returned.
        return all.get(all.size() - 1);
    }

    /** The Drive picker the screen asked for (request code 200), or null. */
    private static Intent pickerRequest(Activity screen) {
        Intent picker = null;
        // Every intent started for a result is drained, and the last one with request code 200 is
        // kept.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
             started != null; started = shadowOf(screen).getNextStartedActivityForResult()) {
            if (started.requestCode == 200) {
                picker = started.intent;
            }
        }
        return picker;
    }

    private static final String NOTIFICATION_SERVICE = android.content.Context.NOTIFICATION_SERVICE;

    @Test
    public void browserListsFoldersAndIgcFilesAndQueuesAFile() throws Exception {
        ImportIGCActivity browser = openBrowser();
        ListView rows = browser.getListView();
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            entries.add(rows.getItemAtPosition(i));
        }
        // Two fixed rows come first, then "..", then subfolders, then IGC files; notes.txt is
        // filtered out.
        assertEquals(Arrays.asList("[Google Drive]", "[Internal Storage]", "..", "2026", "flight.igc"), entries);

        click(browser, "flight.igc");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("flight.igc"));
        Intent queued = shadowOf(browser).getNextStartedService();
        // A local file is queued with action 710, and a toast names it.
        assertEquals(710, queued.getIntExtra("ACTION", 0));

        click(browser, "2026");
        // The empty subfolder shows only the three fixed rows.
        assertEquals(Arrays.asList("[Google Drive]", "[Internal Storage]", ".."), Arrays.asList(
                rows.getItemAtPosition(0), rows.getItemAtPosition(1), rows.getItemAtPosition(2)));
        assertEquals(3, browser.getListView().getCount());
        // Stopping the screen saves the folder it is showing as the last-used one.
        browserScreen.pause().stop();
        assertEquals(new File(folder, "2026").getAbsolutePath(), db.getSettings().igcLastFolderName);
    }

    @Test
    public void importStoresTheFlightComputedFromTheFixes() throws Exception {
        ImportIGCActivity browser = openBrowser();
        click(browser, "flight.igc");
        runService(shadowOf(browser).getNextStartedService());

        FlightLog flight = db.getLastFlight();
        assertEquals("Annecy", flight.startLocation);
        assertEquals("Alpha 5", flight.wing);
        assertEquals(0, flight.state);
        // The fixes span 10:00:00 to 10:00:39, so the duration is 39 s.
        assertEquals(39000L, flight.duration);
        assertEquals(1000, flight.startAltitude);
        assertEquals(1038, flight.maxAltitude);
        assertEquals(978, flight.endAltitude);
        assertEquals(978, flight.minAltitude);
        assertEquals(2f, flight.maxVario, 0.001f);
        assertEquals(-3f, flight.minVario, 0.001f);
        // 3.9' of latitude, the 40 fixes sampled every fifth: 3.9 * 1.852 km
        assertEquals(7.22f, flight.distance, 0.02f);
        assertEquals(40, db.queryTrackPoints(flight.rowId, 0).getCount());
        assertEquals(6, db.queryTrackPoints(flight.rowId, 2).getCount());

        Notification done = lastNotification();
        // The notification on the import channel opens the detail screen of the stored flight.
        assertEquals("IGCIMPORTCHANNEL", done.getChannelId());
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(FlightDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(flight.rowId, open.getLongExtra("_id", 0));
    }

    @Test
    public void siteMissingInTheFileComesFromReverseGeocoding() throws Exception {
        // No geocoding service answers here, so the lookup falls back to "unknown".
        ImportIGCActivity browser = openBrowser();
        // The file is written after the folder was listed, so the test goes into "2026" and back
        // up to list the folder again.
        write("nosite.igc", igc(null));
        click(browser, "2026");
        click(browser, "..");
        click(browser, "nosite.igc");
        runService(shadowOf(browser).getNextStartedService());

        assertEquals(app.getString(R.string.unknown), db.getLastFlight().startLocation);
    }

    @Test
    public void duplicateIsReportedAndNotStoredAgain() throws Exception {
        SettingsRow settings = settings();
        // With this overwrite setting, running the same intent twice stores a single flight and
        // posts a duplicate notification.
        settings.igcDefOverwrite = 1;
        save(settings);
        ImportIGCActivity browser = openBrowser();
        click(browser, "flight.igc");
        Intent queued = shadowOf(browser).getNextStartedService();
        runService(queued);
        runService(queued);

        assertEquals(1, db.queryAllFlights().getCount());
        boolean reported = false;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(NOTIFICATION_SERVICE)).getAllNotifications()) {
            reported |= app.getString(R.string.importIGC_error_duplicate).equals(n.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(reported);
    }

    @Test
    public void fileWithoutFixesEndsWithoutCrash() throws Exception {
        ImportIGCActivity browser = openBrowser();
        // Header records only, with no B fixes: the import must still finish, store a flight in
        // state 0 and report done.
        write("empty.igc", "AXXX001\nHFDTEDATE:150726,01\nHFSITSITE:Annecy\n");
        click(browser, "2026");
        click(browser, "..");
        click(browser, "empty.igc");
        runService(shadowOf(browser).getNextStartedService());

        assertEquals(0, db.getLastFlight().state);
        assertEquals(app.getString(R.string.importIGC_done), lastNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void viewIntentWithContentUriImportsTheFile() throws Exception {
        Uri uri = Uri.parse("content://com.example.files/flight.igc");
        // The content resolver serves the IGC text for this URI, and the view intent is aimed at
        // the list screen explicitly.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(igc("HFSITSITE:Annecy").getBytes()));
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        view.setClassName(app, MainActivity.class.getName());
        MainActivity list = (MainActivity) start(view).get();

        runService(shadowOf(list).getNextStartedService());

        assertEquals("Annecy", db.getLastFlight().startLocation);
        assertEquals(40, db.queryTrackPoints(db.getLastFlight().rowId, 0).getCount());
    }

    @Test
    public void driveRowNeedsPremiumAndImportsThePickedFile() throws Exception {
        File drive = new File(app.getFilesDir(), "drive");
        drive.mkdirs();
        try (FileWriter writer = new FileWriter(new File(drive, "cloud.igc"))) {
            writer.write(igc("HFSITSITE:Bassano"));
        }
        ImportIGCActivity browser = openBrowser();
        click(browser, "[Google Drive]");
        // Without premium, the Drive row must not open the picker.
        assertNull(pickerRequest(browser));

        PaidAccount.grant();
        browser = openBrowser();
        click(browser, "[Google Drive]");
        // The picker result carries a DriveId under "response_drive_id"; the Bassano site in the
        // stored flight can only come from cloud.igc.
        Intent picked = new Intent().putExtra("response_drive_id", DriveId.decodeFromString("cloud.igc"));
        shadowOf(browser).receiveResult(pickerRequest(browser), Activity.RESULT_OK, picked);
        Intent queued = shadowOf(browser).getNextStartedService();
        assertEquals(720, queued.getIntExtra("ACTION", 0));
        runService(queued);

        assertEquals("Bassano", db.getLastFlight().startLocation);
    }

    @Test
    public void shortTrackGetsNoTurnpointsAndNoDistance() throws Exception {
        ImportIGCActivity browser = openBrowser();
        // With only two fixes there are no turnpoints and the distance stays 0.
        write("short.igc", "HFDTEDATE:150726,01\nHFSITSITE:Annecy\n"
                + "B1000004530000N00610000EA0100001000\nB1000014530000N00610000EA0100201002\n");
        click(browser, "2026");
        click(browser, "..");
        click(browser, "short.igc");
        runService(shadowOf(browser).getNextStartedService());

        FlightLog flight = db.getLastFlight();
        assertEquals(0, flight.state);
        assertEquals(0f, flight.distance, 0f);
        assertEquals(2, db.queryTrackPoints(flight.rowId, 0).getCount());
        assertEquals(0, db.queryTrackPoints(flight.rowId, 2).getCount());
    }

    @Test
    public void turnpointsAreTheBestChainAndAddUpToTheDistance() throws Exception {
        // A zig-zag along one meridian, corners 0, 2, 1, 3, 2, 4, 3, 5 minutes north; each leg
        // waits 5 fixes at its corner, so that the fifth-fix sampling holds every corner.
        int[] corners = {0, 2, 1, 3, 2, 4, 3, 5};
        StringBuilder text = new StringBuilder("HFDTEDATE:150726,01\nHFSITSITE:Annecy\n");
        for (int i = 0; i < 75; i++) {
            // Fix i lies on leg i/10, with the corner index capped at 7, so the last five fixes
            // stay at the 5' corner.
            int from = corners[Math.min(i / 10, 7)], to = corners[Math.min(i / 10 + 1, 7)];
            // Latitude counts thousandths of a minute from 45°30'. Fixes 0 to 4 of each block of
            // ten stay at the leg's start corner; fixes 5 to 9 advance a fifth of the leg each and
            // reach the next corner. For example, i = 17 gives 32000 - 1 * 200 * 3 = 31400.
            int thousandths = 30000 + from * 1000 + (to - from) * 200 * Math.max(0, i % 10 - 4);
            // i/60 and i%60 give the minutes and seconds after 10:00 for fix i.
            text.append(String.format(Locale.ROOT, "B10%02d%02d45%05dN00610000EA0100001000\n", i / 60, i % 60, thousandths));
        }
        ImportIGCActivity browser = openBrowser();
        write("zigzag.igc", text.toString());
        click(browser, "2026");
        click(browser, "..");
        click(browser, "zigzag.igc");
        runService(shadowOf(browser).getNextStartedService());

        FlightLog flight = db.getLastFlight();
        // One arc minute on a sphere of radius 6371 km, about 1.853 km.
        double minuteKm = 6371 * Math.PI / 180 / 60;
        assertEquals(9 * minuteKm, flight.distance, 0.01); // the best five legs: 11' less one 1' back and forth
        android.database.Cursor turnpoints = db.queryTrackPoints(flight.rowId, 2);
        double routeKm = 0;
        for (int last = -1; turnpoints.moveToNext(); ) {
            int latitude = com.cyriria.parajournal.flightdetail.TrackPoint.fromCursor(turnpoints).latitude;
            // Stored latitudes are in millionths of a degree, so Δ / 1E6 * 60 gives minutes of
            // arc; the sum over the turnpoint chain must equal the stored distance.
            routeKm += last < 0 ? 0 : Math.abs(latitude - last) / 1E6 * 60 * minuteKm;
            last = latitude;
        }
        assertEquals(flight.distance, routeKm, 0.01);
    }
}
