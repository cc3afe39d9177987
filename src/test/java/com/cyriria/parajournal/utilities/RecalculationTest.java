/*
 * Robolectric tests for recomputing a stored flight's values from its track points. Tests seed the
 * database, then either walk the screens or call FlightComputer.recalculateFlight directly. The
 * screen path runs from the flight list to the first row's detail screen, through its recalculate
 * menu item, to RecalculationActivity. The detail screen's controller is kept in a field, so a
 * test can pause it, resume it after the recalculation and then read its fields. Results are
 * checked in the database and in the notifications that the shadow NotificationManager has
 * recorded.
 */
package com.cyriria.parajournal.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.cyriria.parajournal.AppTest;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.billing.PaidAccount;
import com.cyriria.parajournal.flightdetail.TrackPoint;
import com.cyriria.parajournal.flightlog.FlightLog;
import com.cyriria.parajournal.flightlog.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import darksky.ForecastServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecalculationTest extends AppTest {
    private ActivityController<? extends Activity> detail;

    /** A flight whose track climbs from 1000 m to 1100 m and lands at 900 m, 60 s long. */
    private long flightWithTrack() {
        long id = addFlight("Annecy", "Alpha", 86400000L, 1f, 120000);
        List<TrackPoint> points = new ArrayList<>();
        for (int i = 0; i <= 60; i++) {
            // Altitude rises 5 per point up to i = 20, where both branches give 1100, then falls 5
            // per point to 1100 - 40 * 5 = 900 at i = 60; 61 points 1000 ms apart span 60000 ms.
            points.add(trackPoint(id, 0, 86400000L + i * 1000L, 45900000 + i * 1000, 6100000, i <= 20 ? 1000 + i * 5 : 1100 - (i - 20) * 5));
        }
        db.addTrackPoints(points);
        return id;
    }

    private RecalculationActivity openRecalculation() throws Exception {
        MainActivity list = (MainActivity) launch().get();
        ListView rows = list.getListView();
        rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
        detail = start(shadowOf(list).getNextStartedActivity());
        return openRecalculationFromDetail();
    }

    private RecalculationActivity openRecalculationFromDetail() throws Exception {
        shadowOf(detail.get()).clickMenuItem(R.id.menu_flightdetail_recalculateFlightValues);
        // The detail screen is paused before the next screen starts, as it would be when covered;
        // tickedValuesComeBackFromTheTrack resumes it later.
        detail.pause();
        return (RecalculationActivity) start(shadowOf(detail.get()).getNextStartedActivity()).get();
    }

    private List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        // Collects the text extra of each posted notification; a missing text becomes the string
        // "null" through String.valueOf.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void tickedValuesComeBackFromTheTrack() throws Exception {
        long id = flightWithTrack();
        // Opened by hand rather than through openRecalculation, so values can be typed into the
        // detail screen first.
        MainActivity list = (MainActivity) launch().get();
        ListView rows = list.getListView();
        rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
        detail = start(shadowOf(list).getNextStartedActivity());
        ((EditText) detail.get().findViewById(R.id.maxAltitude)).setText("3000");
        ((EditText) detail.get().findViewById(R.id.windSpeed)).setText("12");
        ((EditText) detail.get().findViewById(R.id.durationHour)).setText("5");
        RecalculationActivity screen = openRecalculationFromDetail();
        // Type 2 points are cleared first, so the six counted at the end can only come from the
        // recalculation.
        db.deleteTrackPointsByType(id, 2);

        ((CheckBox) screen.findViewById(R.id.recalculateDuration)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.recalculateMinMaxAltitude)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.recalculateStartLandingAltitude)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.recalculateDistance)).setChecked(true);
        // The screen finishes before idle() runs and the first notification already carries the
        // busy text, so the results are only read after idle().
        screen.findViewById(R.id.recalculate_ok).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(notificationTexts().toString(), notificationTexts().get(0).startsWith(app.getString(R.string.recalculate_busy)));
        detail.resume();
        idle();

        FlightLog flight = db.getFlight(id);
        // Traced from flightWithTrack: 60000, 1100, 900, 1000 at i = 0 and 900 at i = 60,
        // replacing the 120000 given to addFlight and the 3000 typed earlier.
        assertEquals(60000L, flight.duration);
        assertEquals(1100, flight.maxAltitude);
        assertEquals(900, flight.minAltitude);
        assertEquals(1000, flight.startAltitude);
        assertEquals(900, flight.endAltitude);
        assertTrue(flight.distance > 6f);
        // Wind speed was not ticked, so the 12 typed on the detail screen is what the flight
        // keeps.
        assertEquals(12f, flight.windSpeed, 0.001f);
        assertEquals(6, db.queryTrackPoints(id, 2).getCount());
        assertTrue(notificationTexts().toString(), notificationTexts().contains(app.getString(R.string.recalculate_done) + " (Annecy)"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            assertNotNull(n.getChannelId()); // shown from Android 8 on
            assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        }
        assertEquals("1100", ((EditText) detail.get().findViewById(R.id.maxAltitude)).getText().toString());
        // 60000 ms is under one hour, so the hour field shows 0 instead of the typed 5.
        assertEquals("0", ((EditText) detail.get().findViewById(R.id.durationHour)).getText().toString());
    }

    @Test
    public void cancelLeavesTheFlightUnchanged() throws Exception {
        long id = flightWithTrack();
        RecalculationActivity screen = openRecalculation();

        ((CheckBox) screen.findViewById(R.id.recalculateDuration)).setChecked(true);
        // Duration is ticked before cancelling, so the unchanged 120000 shows that cancel drops
        // the choice.
        screen.findViewById(R.id.recalculate_cancel).performClick();
        idle();

        assertTrue(screen.isFinishing());
        assertEquals(120000L, db.getFlight(id).duration);
    }

    @Test
    public void weatherIsDisabledUnpaid() throws Exception {
        flightWithTrack();
        RecalculationActivity screen = openRecalculation();

        assertFalse(screen.findViewById(R.id.recalculateWeather).isEnabled());
        assertTrue(screen.findViewById(R.id.recalculateDistance).isEnabled());
    }

    @Test
    public void weatherComesFromTheForecastNearestToTheFirstFix() throws Exception {
        long id = flightWithTrack();
        PaidAccount.grant();
        File observations = File.createTempFile("observations", ".csv");
        // Only the first data row matches the assertions (21.6 stored as 22, wind 5.5, bearing
        // 250). The second row's time equals the track's first fix but its position differs from
        // the other rows, and the third is a year later, so the lookup must skip both.
        Files.write(observations.toPath(), Arrays.asList("time,latitude,longitude,temperature,windSpeed,windBearing,cloudCover",
                "1970-01-02T01:00:00Z,45.91,6.12,21.6,5.5,250,0.4",
                "1970-01-02T00:00:00Z,46.9,7.1,5.0,1.0,90,1.0",
                "1971-01-02T00:00:00Z,45.9,6.1,-3.0,9.0,10,0.0"));
        ForecastServer server = new ForecastServer(observations);
        // The server address is passed through this property; the finally block clears it and
        // stops the server even when a step fails, so later tests don't see either.
        System.setProperty("weather.server", server.address());
        try {
            RecalculationActivity screen = openRecalculation();
            ((CheckBox) screen.findViewById(R.id.recalculateWeather)).setChecked(true);
            screen.findViewById(R.id.recalculate_ok).performClick();
            idle();
        } finally {
            System.clearProperty("weather.server");
            server.stop();
        }

        FlightLog flight = db.getFlight(id);
        assertEquals(22, flight.temperature);
        // The expected speed is worked out by UnitConverter rather than written as a number.
        assertEquals(UnitConverter.convertWindSpeedToKnots(5.5f, 1), flight.windSpeed, 0.001f);
        assertEquals(250, flight.windDirection);
        assertEquals(3, flight.cloudCover);
    }

    @Test
    public void flightWithoutTrackIsLeftAsItIs() {
        long id = addFlight("Annecy", "Alpha", 86400000L, 12f, 1000);
        FlightComputer.RecalcOptions options = new FlightComputer.RecalcOptions();
        // setAll(true) ticks every option; with no track stored, distance 12 and duration 1000
        // must come back exactly, hence delta 0.
        options.setAll(true);

        FlightComputer.recalculateFlight(app, id, options);

        assertEquals(12f, db.getFlight(id).distance, 0f);
        assertEquals(1000L, db.getFlight(id).duration);
    }
}
