/*
 * Checks the summary screen's figures, its date filter and the site records list against a fixed
 * set of flights. seed stores five flights through flight, which adds each with addFlight and then
 * sets method, soaring, tandem, top landing, altitudes and vario on the stored row; date gives
 * each a UTC start at 11:00. The tests open the summary from the main list, set From and To
 * through the DatePickerDialog helpers, and read the EditText figures. Site records open from the
 * summary's menu and only on a paid account.
 */
package com.cyriria.parajournal.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.cyriria.parajournal.AppTest;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.billing.PaidAccount;
import com.cyriria.parajournal.flightlog.FlightLog;
import com.cyriria.parajournal.setup.SettingsRow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

public class StatisticsTest extends AppTest {
    /**
     * One minute in milliseconds; flight multiplies its minutes by it to get addFlight's duration.
     */
    private static final long MINUTE = 60000L;

    /**
     * Start time for the given day at 11:00 UTC. month is 1-based and turned into Calendar's
     * 0-based month, so date(2025, 3, 10) is 10 March 2025. clear zeroes seconds and milliseconds,
     * so the same day always gives the same value.
     */
    private static long date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day, 11, 0);
        return calendar.getTimeInMillis();
    }

    private void flight(String site, long start, int method, int soar, int tandem, int topLanding, long minutes,
                        float km, int maxAltitude, int startAltitude, int endAltitude, float climb, float sink) {
        // addFlight takes only site, wing, start, distance and duration; the other fields are set
        // on the row read back by id and written with updateFlight.
        long id = addFlight(site, "Alpha", start, km, minutes * MINUTE);
        FlightLog f = db.getFlight(id);
        f.startMethod = method;
        f.isSoar = soar;
        f.isTandem = tandem;
        f.isTopLanding = topLanding;
        f.maxAltitude = maxAltitude;
        f.startAltitude = startAltitude;
        f.endAltitude = endAltitude;
        f.maxVario = climb;
        f.minVario = sink;
        db.updateFlight(f);
    }

    /** Five flights over 2025 and 2026 at two sites. */
    private void seed() {
        // Each row gives method, soar, tandem, top landing, minutes, km, max, start and end
        // altitude, climb and sink. The minutes total 335, and start minus landing altitude peaks
        // at 1800 − 450 = 1350.
        flight("Annecy", date(2025, 3, 10), 0, 1, 0, 0, 90, 25f, 2500, 1700, 450, 4.5f, -3.2f);
        flight("Annecy", date(2025, 8, 1), 1, 1, 1, 1, 60, 60f, 2100, 1700, 1700, 3f, -2f);
        flight("Bassano", date(2026, 4, 5), 2, 0, 0, 0, 45, 10f, 900, 0, 0, 1f, -1f);
        flight("Bassano", date(2026, 6, 20), 0, 0, 0, 0, 20, 5f, 1400, 1300, 250, 1f, -1.5f);
        flight("Annecy", date(2026, 7, 15), 0, 1, 0, 0, 120, 62f, 2900, 1800, 450, 5.1f, -4f);
    }

    private StatisticsActivity openSummary() throws Exception {
        Activity list = launch().get();
        shadowOf(list).clickMenuItem(R.id.menu_summary);
        return (StatisticsActivity) start(shadowOf(list).getNextStartedActivity()).get();
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /**
     * month is 1-based here and shifted to the dialog's 0-based month; the positive button applies
     * the date, and idle lets the summary recompute.
     */
    private void pick(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks From 1 January of the year and To the given day of it with the summary's buttons. */
    private void filterFromNewYear(StatisticsActivity summary, int year, int toMonth, int toDay) {
        summary.findViewById(R.id.btnStatsStartdate).performClick();
        pick(year, 1, 1);
        summary.findViewById(R.id.btnStatsEnddate).performClick();
        pick(year, toMonth, toDay);
    }

    /**
     * All five flights give 335 minutes, 5:35 (5), and startup values of 100 hours and 50 flights
     * make 105:35 (55). Of the two non-soaring flights, only the 20-minute one is expected under
     * no-soar; the 45-minute one with method 2 shows under powered. Foot launch sums 90 + 20 + 120
     * minutes to 3:50 (3), and 60 and 62 km reach 50 km. A zero count shows as an empty field, as
     * for the 100 km count.
     */
    @Test
    public void summaryShowsTheFiguresOverAllFlights() throws Exception {
        seed();
        SettingsRow settings = settings();
        settings.statsStartDuration = 100;
        settings.statsStartFlightCount = 50;
        save(settings);

        StatisticsActivity summary = openSummary();

        assertEquals("105:35 (55)", text(summary, R.id.totalTimeInclStartup));
        assertEquals("5:35 (5)", text(summary, R.id.totalTime));
        assertEquals("0:20 (1)", text(summary, R.id.totalTimeNoSoar));
        assertEquals("3:50 (3)", text(summary, R.id.totalTimeFootLaunch));
        assertEquals("1:00 (1)", text(summary, R.id.totalTimeTow));
        assertEquals("1:00 (1)", text(summary, R.id.totalTimeTandem));
        assertEquals("0:45 (1)", text(summary, R.id.totalTimePowered));
        assertEquals("62.0", text(summary, R.id.longestFlightDistance));
        assertEquals("", text(summary, R.id.xcCount100km));
        assertEquals("2", text(summary, R.id.xcCount50km));
        assertEquals("3", text(summary, R.id.xcCount20km));
        assertEquals("2:00", text(summary, R.id.longestFlightTime));
        assertEquals("5.1", text(summary, R.id.highestMaxClimb));
        assertEquals("-4.0", text(summary, R.id.lowestMaxSink));
        assertEquals("2900", text(summary, R.id.highestMaxAltitude));
        assertEquals("1800", text(summary, R.id.highestStart));
        assertEquals("1350", text(summary, R.id.highestStartLanding));
        assertEquals("1", text(summary, R.id.topLandingCnt));
    }

    /**
     * A 2026 range keeps the last three flights: 45 + 20 + 120 = 185 minutes, shown as 3:05 (3),
     * with only the 62 km flight over 50 km. Clearing the filter restores 5:35 (5).
     */
    @Test
    public void dateFilterKeepsItsFlightsAndClearRestoresTotals() throws Exception {
        seed();
        StatisticsActivity summary = openSummary();

        filterFromNewYear(summary, 2026, 12, 31);

        assertEquals("3:05 (3)", text(summary, R.id.totalTime));
        assertEquals("0:20 (1)", text(summary, R.id.totalTimeNoSoar));
        assertEquals("0:45 (1)", text(summary, R.id.totalTimePowered));
        assertEquals("1", text(summary, R.id.xcCount50km));

        summary.findViewById(R.id.btnClearFilter).performClick();
        assertEquals("5:35 (5)", text(summary, R.id.totalTime));
    }

    /**
     * The To date must include flights later that day: the 11:00 flight of 10 March 2025 alone
     * gives 1:30 (1).
     */
    @Test
    public void dateFilterCountsTheToDayAndOnlyItsTopLandings() throws Exception {
        seed();
        StatisticsActivity summary = openSummary();

        filterFromNewYear(summary, 2025, 3, 10); // To is the day of the first flight, 11:00

        assertEquals("1:30 (1)", text(summary, R.id.totalTime));
        assertEquals("", text(summary, R.id.topLandingCnt)); // the top landing of Aug 2025 is outside
    }

    /**
     * Runs with a default zone behind UTC and expects the From and To buttons to show the picked
     * days as they read in UTC; the default zone is restored in finally for later tests.
     */
    @Test
    public void pickedDatesShowAsPickedInAZoneWestOfUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            StatisticsActivity summary = openSummary();
            filterFromNewYear(summary, 2026, 6, 20);

            java.text.DateFormat utc = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            assertEquals(utc.format(new java.util.Date(date(2026, 1, 1))), ((android.widget.ToggleButton) summary.findViewById(R.id.btnStatsStartdate)).getTextOn());
            assertEquals(utc.format(new java.util.Date(date(2026, 6, 20))), ((android.widget.ToggleButton) summary.findViewById(R.id.btnStatsEnddate)).getTextOn());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * The list holds a header and one row per site. Row 2 is expected to be Bassano, and renaming
     * it must move both Bassano flights to the new name.
     */
    @Test
    public void siteRecordsListSitesAndRenameOnePaid() throws Exception {
        seed();
        PaidAccount.grant();
        StatisticsActivity summary = openSummary();
        shadowOf(summary).clickMenuItem(R.id.menu_siteRecords);
        StatisticsSiteRecordsActivity records = (StatisticsSiteRecordsActivity) start(shadowOf(summary).getNextStartedActivity()).get();
        ListView rows = records.getListView();

        assertEquals(3, rows.getCount()); // header and two sites
        rows.performItemClick(null, 2, rows.getItemIdAtPosition(2));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String oldName = ((EditText) shadowOf(dialog).getView()).getText().toString();
        ((EditText) shadowOf(dialog).getView()).setText("Monte Grappa");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Bassano", oldName);
        assertEquals(2, countFlightsAt("Monte Grappa"));
        assertEquals(0, countFlightsAt("Bassano"));
    }

    /**
     * Scans the whole flights table, counting exact startLocation matches, and closes the cursor
     * before returning.
     */
    private int countFlightsAt(String site) {
        int count = 0;
        android.database.Cursor flights = db.queryAllFlights();
        while (flights.moveToNext()) {
            count += site.equals(flights.getString(flights.getColumnIndex("startLocation"))) ? 1 : 0;
        }
        flights.close();
        return count;
    }

    /**
     * Without PaidAccount.grant, the site records menu item starts no activity.
     */
    @Test
    public void siteRecordsDoNotOpenUnpaid() throws Exception {
        seed();
        StatisticsActivity summary = openSummary();

        shadowOf(summary).clickMenuItem(R.id.menu_siteRecords);

        assertNull(shadowOf(summary).getNextStartedActivity());
    }
}
