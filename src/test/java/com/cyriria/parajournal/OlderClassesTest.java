/*
 * Checks older classes one behaviour at a time: period statistics, free-flight distance and climb
 * rate, reading a wing event row, an IGC import that meets a blank line, and the recycling of file
 * list rows. Tests that need the database build their own with construct() and close it
 * themselves, so no state passes from one test to the next.
 */
package com.cyriria.parajournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.MatrixCursor;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * The older classes, which no screen of the running program reaches, on their own database
 * (version 53; the newer helper is not opened here).
 */
@RunWith(RobolectricTestRunner.class)
public class OlderClassesTest {
    private static final long DAY = 86400000L;

    /**
     * Stores one hour-long flight at Annecy on Alpha; only the start and the four flags vary
     * between calls.
     */
    private static void flight(FlightLogDatabase db, long start, int method, int soar, int tandem, int topLanding) {
        Flight f = new Flight();
        f.startDateTime = start;
        f.startLocation = "Annecy";
        f.wing = "Alpha";
        f.notes = "";
        f.duration = 3600000L;
        f.startMethod = method;
        f.isSoar = soar;
        f.isTandem = tandem;
        f.isTopLanding = topLanding;
        db.insertFlight(f);
    }

    @Test
    public void periodStatisticsLeavePoweredFlightsOutAndCountTheirOwnTopLandings() {
        FlightLogDatabase db = FlightLogDatabase.construct(RuntimeEnvironment.getApplication());
        flight(db, 10 * DAY, 0, 0, 1, 0); // foot, no soaring, tandem
        flight(db, 11 * DAY, 2, 0, 1, 0); // powered, no soaring, tandem
        flight(db, 40 * DAY, 0, 1, 0, 1); // top landing outside the period

        // Days 5 to 20 hold the flights of days 10 and 11; the day-40 flight, the only one with a
        // top landing, falls outside, so topLandingCnt is 0.
        Statistic period = db.fetchStatisticsPeriod(5 * DAY, 20 * DAY);

        // Both in-period flights count towards the flight time, but only the foot-launched one
        // counts among the no-soar and tandem flights, although both are no-soar tandems.
        assertEquals(2, period.flightTimeCnt);
        assertEquals(1, period.flightTimeNoSoarCnt);
        assertEquals(1, period.flightTimeTandemCnt);
        assertEquals(0, period.topLandingCnt);
        db.close();
    }

    @Test
    public void distanceRunsThroughTheThreeTurnpointsAndVarioOverHalfSecondSteps() {
        FlightComputer computer = new FlightComputer(RuntimeEnvironment.getApplication());
        // Sixty fixes half a second apart: longitude grows 0.002 degrees a fix up to fix 30,
        // latitude grows 0.002 degrees a fix from fix 31 on, and each fix is 2 m above the one
        // before.
        for (int i = 0; i < 60; i++) { // a 2 m climb every half second, out east and back north
            FlightTrackPoint p = new FlightTrackPoint();
            p.timeStamp = i * 500L;
            p.lat = 45000000 + (i < 30 ? 0 : (i - 30) * 2000);
            p.lon = 6000000 + Math.min(i, 30) * 2000;
            p.altB = p.altG = 1000 + 2 * i;
            computer.addSample(p);
        }

        LatLng[] tps = computer.getTPFreeFlight();
        float legs = 0f;
        float[] result = new float[1];
        // Sums in metres the four legs between the five points getTPFreeFlight returns, as the
        // reference for getDistance3TP in kilometres, with a tolerance of 0.001 km.
        for (int i = 0; i < 4; i++) {
            Location.distanceBetween(tps[i].latitude, tps[i].longitude, tps[i + 1].latitude, tps[i + 1].longitude, result);
            legs += result[0];
        }
        assertEquals(legs / 1000f, computer.getDistance3TP(), 0.001f);
        // 2 m per 0.5 s gives 4 m/s.
        assertEquals(4f, computer.getMaxVario(), 0.001f);
    }

    @Test
    public void wingDetailIsReadInTheColumnOrderOfItsTable() {
        // Column positions follow the wing detail table, so the test fails if createFromCursor
        // reads the fields in a different order.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "notes", "operator", "eventDate", "eventType"});
        cursor.addRow(new Object[]{7L, "Alpha", "Line check", "Workshop", 1700000000000L, WingDetail.EVENT_REPAIR});
        cursor.moveToFirst();

        WingDetail detail = WingDetail.createFromCursor(cursor);

        assertEquals("Line check", detail.notes);
        assertEquals("Workshop", detail.operator);
        assertEquals(1700000000000L, detail.eventDate);
        assertEquals(WingDetail.EVENT_REPAIR, detail.eventType);
    }

    @Test
    public void importWithAnEmptyLineLeavesNoFlightBehind() {
        // The blank line sits between two fix records; the import must return -1 and leave no
        // flight stored.
        String igc = "HFDTEDATE:150726\nB1000004530000N00610000EA0100001000\n\nB1000014530000N00610000EA0100201002\n";
        IGCInterface file = new IGCInterface(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(igc.getBytes()));

        assertEquals(-1L, file.importIGC());
        FlightLogDatabase db = FlightLogDatabase.construct(RuntimeEnvironment.getApplication());
        assertEquals(0, db.fetchAllFlights().getCount());
        db.close();
    }

    @Test
    public void fileRowHandedOnToAFolderGetsTheFolderLook() {
        // The view made for row 0 is handed to row 1 and then back to row 0: the adapter must
        // reuse it, give its name the default TextView colour, and leave the file row without an
        // icon drawable.
        FileListAdapter adapter = new FileListAdapter(RuntimeEnvironment.getApplication(), R.layout.iconitem_row, Arrays.asList("flight.igc", "2026"), new Setup());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        // The colour a plain TextView gets, used as the expected colour of the name.
        int inflated = new TextView(RuntimeEnvironment.getApplication()).getCurrentTextColor();

        assertSame(row, adapter.getView(1, row, parent));
        assertEquals(inflated, ((TextView) row.findViewById(R.id.txtName)).getCurrentTextColor());
        row = adapter.getView(0, row, parent);
        assertNull(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable());
    }
}
