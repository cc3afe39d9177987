/*
 * Drives the flight detail screen as a user does: each test seeds flights through AppTest, opens
 * the screen from the list's menu or by tapping a row, changes fields, menu items, dialogs or
 * gestures, and then checks the screen or the database after leave(). The list activity and the
 * controller of the detail screen are kept in fields so that leave() can run the detail screen's
 * teardown and wait for background work. Tests with the "large" qualifier get a first page that is
 * a single fragment with a map.
 */
package com.cyriria.parajournal.flightdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.cyriria.parajournal.AppTest;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.billing.PaidAccount;
import com.cyriria.parajournal.custom.DateTimePickerCustom;
import com.cyriria.parajournal.flightlog.FlightLog;
import com.cyriria.parajournal.setup.SettingsRow;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends AppTest, so each test starts with a fresh database and no paid account.
 */
public class FlightDetailTest extends AppTest {

    /**
     * The launched list, kept so the detail screen is started from the intent the list asked for.
     */
    private Activity list;
    /**
     * Controller of the detail screen, which leave() pauses, stops and destroys.
     */
    private ActivityController<? extends Activity> screen;

    /**
     * The menu item must start an activity; start() then sets it up and runs idle() before the
     * cast.
     */
    private FlightDetailActivity openFromMenu(int itemId) throws Exception {
        list = launch().get();
        shadowOf(list).clickMenuItem(itemId);
        screen = start(shadowOf(list).getNextStartedActivity());
        return (FlightDetailActivity) screen.get();
    }

    /**
     * Back press and the full teardown, then idle() for background work; the database checks after
     * leave() depend on the edits having been stored along this path.
     */
    private void leave() {
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        idle();
    }

    /**
     * The duration fields give 1 h 30 min, stored as (60 + 30) × 60000 = 5400000 ms; the ticked
     * tandem toggle is stored as 1.
     */
    @Test
    public void addFlightFromListMenu() throws Exception {
        FlightDetailActivity detail = openFromMenu(R.id.menu_addflight);
        ((EditText) detail.findViewById(R.id.startLocation)).setText("Annecy");
        ((EditText) detail.findViewById(R.id.wing)).setText("Alpha");
        ((EditText) detail.findViewById(R.id.durationHour)).setText("1");
        ((EditText) detail.findViewById(R.id.durationMinute)).setText("30");
        ((EditText) detail.findViewById(R.id.distance)).setText("12.5");
        ((ToggleButton) detail.findViewById(R.id.swTandem)).setChecked(true);
        leave();

        FlightLog stored = db.getLastFlight();
        assertEquals("Annecy", stored.startLocation);
        assertEquals("Alpha", stored.wing);
        assertEquals(5400000L, stored.duration);
        assertEquals(12.5f, stored.distance, 0.001f);
        assertEquals(1, stored.isTandem);
    }

    /**
     * One day in milliseconds; seeded flights start whole days apart, so the list order is fixed.
     */
    private static final long DAY = 86400000L;

    /** Opens a flight the way a user does: a tap on its row in the list. */
    private FlightDetailActivity openFromList(long flightId) throws Exception {
        // Taps each row whose id matches; an id not in the list starts nothing, and start() then
        // fails on the null intent.
        list = launch().get();
        ListView rows = ((com.cyriria.parajournal.flightlog.MainActivity) list).getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemIdAtPosition(i) == flightId) {
                rows.performItemClick(null, i, flightId);
            }
        }
        screen = start(shadowOf(list).getNextStartedActivity());
        return (FlightDetailActivity) screen.get();
    }

    private static AbstractFlightDetailFragment firstPage(FlightDetailActivity detail) throws Exception {
        // Reads the private page array by reflection; index 0 is the left page on normal screens
        // and the single page on large ones, as the tests below cast it.
        java.lang.reflect.Field pages = FlightDetailActivity.class.getDeclaredField("fragments");
        pages.setAccessible(true);
        return ((AbstractFlightDetailFragment[]) pages.get(detail))[0];
    }

    /** The options menu as the framework builds it for the screen. */
    private static android.view.Menu menuOf(Activity activity) {
        // A fresh menu on each call, so item visibility reflects the flight shown at that moment
        // rather than an earlier build.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private void seedTrack(long flightId, int fixes) {
        List<TrackPoint> points = new ArrayList<>();
        for (int i = 0; i < fixes; i++) {
            // Type 0 fixes one second apart, each 0.001 degrees further north and east and 1 m
            // lower.
            points.add(trackPoint(flightId, 0, i * 1000L, 45900000 + i * 1000, 6100000 + i * 1000, 1500 - i));
        }
        db.addTrackPoints(points);
    }

    /**
     * Opened on the later flight, prev shows the earlier one with its fields, and next returns to
     * the later one.
     */
    @Test
    public void prevAndNextStepInSortOrder() throws Exception {
        long first = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        long second = addFlight("Bassano", "Beta", 2 * DAY, 20f, 60000);
        FlightDetailActivity detail = openFromList(second);

        shadowOf(detail).clickMenuItem(R.id.prev);
        assertEquals(first, detail.getCurrentFlight().rowId);
        assertEquals("Annecy", ((EditText) detail.findViewById(R.id.startLocation)).getText().toString());
        shadowOf(detail).clickMenuItem(R.id.next);
        assertEquals(second, detail.getCurrentFlight().rowId);
    }

    @Test
    public void editedFieldIsStoredInBaseUnits() throws Exception {
        long id = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        SettingsRow settings = settings();
        settings.unitAltitude = 1; // feet
        save(settings);
        FlightDetailActivity detail = openFromList(id);

        ((EditText) detail.findViewById(R.id.notes)).setText("Thermals to base");
        ((EditText) detail.findViewById(R.id.maxAltitude)).setText("3281");
        leave();

        assertEquals("Thermals to base", db.getFlight(id).notes);
        // The altitude typed in feet is stored in metres: 3281 × 0.3048 ≈ 1000.05, stored as 1000.
        assertEquals(1000, db.getFlight(id).maxAltitude);
    }

    @Test
    public void invalidFlightShowsErrorsAndIsNotSaved() throws Exception {
        long id = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        addFlight("Bassano", "Beta", 2 * DAY, 20f, 60000);
        FlightDetailActivity detail = openFromList(id);

        ((EditText) detail.findViewById(R.id.startLocation)).setText("");
        ((EditText) detail.findViewById(R.id.notes)).setText("changed");
        // Next with an empty start location shows the error toast and keeps the same flight on
        // screen.
        shadowOf(detail).clickMenuItem(R.id.next);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("Start location is empty"));
        assertEquals(id, detail.getCurrentFlight().rowId);
        // Neither edit is stored: the site is still Annecy, and notes stay null because addFlight
        // never set them.
        leave();
        assertEquals("Annecy", db.getFlight(id).startLocation);
        assertEquals(null, db.getFlight(id).notes);
    }

    /**
     * Deleting the first of three flights and confirming moves the screen to its neighbour, the
     * second; getFlight of the deleted id gives rowId -1.
     */
    @Test
    public void deleteWithYesLandsOnTheNeighbour() throws Exception {
        long first = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        long second = addFlight("Bassano", "Beta", 2 * DAY, 20f, 60000);
        addFlight("Chamonix", "Gamma", 3 * DAY, 30f, 60000);
        FlightDetailActivity detail = openFromList(first);

        shadowOf(detail).clickMenuItem(R.id.menu_deleteflight);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(second, detail.getCurrentFlight().rowId);
        assertEquals(-1L, db.getFlight(first).rowId);
    }

    @Test
    public void shareSendsSiteWingAndNotes() throws Exception {
        long id = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        FlightLog flight = db.getFlight(id);
        flight.notes = "Cloudbase 2800";
        db.updateFlight(flight);
        FlightDetailActivity detail = openFromList(id);

        shadowOf(detail).clickMenuItem(R.id.menu_flightShare);

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The send intent sits inside the chooser as EXTRA_INTENT; its text is site, wing and
        // notes joined by newlines.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("Annecy\nAlpha\nCloudbase 2800", text);
    }

    @Test
    public void dateTimeDialogSetsResetsAndCancels() throws Exception {
        long id = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        FlightDetailActivity detail = openFromList(id);
        FlightDetailLeftFragment left = (FlightDetailLeftFragment) firstPage(detail);

        // Focusing the date field opens the dialog; Set copies the picked 14:00 on day 400 into
        // the left page.
        detail.findViewById(R.id.startDate).requestFocus();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DateTimePickerCustom picker = dialog.findViewById(R.id.DateTimePicker);
        picker.setDateTimeMillis(DAY * 400 + 3600000L * 14);
        dialog.findViewById(R.id.SetDateTime).performClick();
        assertEquals(DAY * 400 + 3600000L * 14, left.dateTimeMillis);

        detail.findViewById(R.id.startTime).requestFocus();
        dialog = ShadowDialog.getLatestDialog();
        picker = dialog.findViewById(R.id.DateTimePicker);
        long shown = picker.getDateTimeMillis();
        ((android.widget.TimePicker) ((android.view.ViewGroup) picker).getChildAt(1)).setHour(3);
        dialog.findViewById(R.id.ResetDateTime).performClick();
        assertEquals(shown, picker.getDateTimeMillis());
        // Cancel closes the dialog and keeps the value set through the first dialog.
        dialog.findViewById(R.id.CancelDialog).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(DAY * 400 + 3600000L * 14, left.dateTimeMillis);
    }

    @Test
    public void dateTimeDialogShowsItsButtonsOnASmallScreenAndSetsThePickedTime() throws Exception {
        long id = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        FlightDetailActivity detail = openFromList(id);

        detail.findViewById(R.id.startDate).requestFocus();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.view.ViewGroup picker = dialog.findViewById(R.id.DateTimePicker);
        ((android.widget.DatePicker) picker.getChildAt(0)).updateDate(2025, 6, 10);
        ((android.widget.TimePicker) picker.getChildAt(1)).setHour(9);
        ((android.widget.TimePicker) picker.getChildAt(1)).setMinute(30);
        View ok = dialog.findViewById(R.id.SetDateTime);
        // A positive height shows that the Set button was laid out inside the dialog and not
        // pushed off the screen.
        assertTrue(ok.getHeight() > 0);
        ok.performClick();
        leave();

        // The expected value is built the way getDateTimeMillis builds it: UTC, cleared, month 6
        // being July, so seconds and milliseconds are 0.
        java.util.Calendar utc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2025, 6, 10, 9, 30);
        assertEquals(utc.getTimeInMillis(), db.getFlight(id).startDateTime);
    }

    /**
     * All events of one gesture share its down time; the event time is the current uptime, and no
     * meta keys are pressed.
     */
    private static MotionEvent touch(int action, float x, float y, long downTime) {
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void weatherGesturesSetCloudCoverAndWindDirection() throws Exception {
        long id = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        FlightDetailActivity detail = openFromList(id);
        View cloud = detail.findViewById(R.id.weatherCloudCover);
        View wind = detail.findViewById(R.id.weatherWindDirection);

        long down = SystemClock.uptimeMillis();
        cloud.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10, down));
        cloud.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10, down));
        // One second of looper time lets the delayed messages posted for the tap run before the
        // next gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        down = SystemClock.uptimeMillis();
        // A straight drag down the wind view, from y 10 to 90, is stored as 180.
        wind.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 10, down));
        wind.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 60, down));
        wind.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 90, down));
        wind.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 90, down));
        leave();

        // One tap on a flight added without a cloud cover stores 2.
        assertEquals(2, db.getFlight(id).cloudCover);
        assertEquals(180, db.getFlight(id).windDirection);
    }

    @Test
    public void oddCloudCoverStepsWithinTheIcons() throws Exception {
        long id = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        FlightLog flight = db.getFlight(id);
        flight.cloudCover = 7; // as a forecast of 0.9 gives
        db.updateFlight(flight);
        FlightDetailActivity detail = openFromList(id);
        View cloud = detail.findViewById(R.id.weatherCloudCover);

        long down = SystemClock.uptimeMillis();
        // A tap on the odd value 7 wraps to 0 instead of stepping past the icons.
        cloud.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10, down));
        cloud.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10, down));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        leave();
        assertEquals(0, db.getFlight(id).cloudCover);

        flight = db.getFlight(id);
        flight.cloudCover = 1;
        db.updateFlight(flight);
        detail = openFromList(id);
        cloud = detail.findViewById(R.id.weatherCloudCover);
        down = SystemClock.uptimeMillis();
        // DOWN at x 10, then MOVE at 60 and 110, 10 ms apart; starting from 1, this fling ends at
        // 8.
        for (int x = 10; x <= 110; x += 50) { // a fling to the right
            cloud.dispatchTouchEvent(touch(x == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 10, down));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        cloud.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 110, 10, down));
        leave();
        assertEquals(8, db.getFlight(id).cloudCover);
    }

    @Test
    public void emptyStartLocationShownAsUnknownIsNotStoredAsASite() throws Exception {
        long id = addFlight("", "Alpha", DAY, 10f, 60000);
        addFlight("Bassano", "Beta", 2 * DAY, 20f, 60000);
        FlightDetailActivity detail = openFromList(id);
        // An empty stored site is shown as the unknown text, which the screen still treats as
        // empty: next is refused and the stored value stays empty.
        assertEquals(app.getString(R.string.unknown), ((EditText) detail.findViewById(R.id.startLocation)).getText().toString());

        shadowOf(detail).clickMenuItem(R.id.next);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("Start location is empty"));
        leave();
        assertEquals("", db.getFlight(id).startLocation);
    }

    @Test
    public void towAndPoweredExcludeEachOther() throws Exception {
        long id = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        FlightDetailActivity detail = openFromList(id);
        ToggleButton tow = detail.findViewById(R.id.swStartMethod);
        ToggleButton powered = detail.findViewById(R.id.swPowered);

        // Checking powered after tow unchecks tow, and the stored start method is 2.
        tow.setChecked(true);
        powered.setChecked(true);
        assertFalse(tow.isChecked());
        leave();
        assertEquals(2, db.getFlight(id).startMethod);
    }

    @Test
    public void startAltitudeComesFromTheSiteWhenAutoFetchIsOn() throws Exception {
        long earlier = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        FlightLog flight = db.getFlight(earlier);
        flight.startAltitude = 1650;
        db.updateFlight(flight);
        long id = addFlight("Bassano", "Beta", 2 * DAY, 10f, 60000);
        SettingsRow settings = settings();
        settings.flightAutoFetchAlt = 1;
        save(settings);
        FlightDetailActivity detail = openFromList(id);

        // With auto fetch on, typing a site an earlier flight used and moving focus away fills in
        // that flight's start altitude, 1650.
        EditText site = detail.findViewById(R.id.startLocation);
        site.requestFocus();
        site.setText("Annecy");
        detail.findViewById(R.id.notes).requestFocus();

        assertEquals("1650", ((EditText) detail.findViewById(R.id.startAltitude)).getText().toString());
    }

    @Test
    public void favouriteNeedsPremium() throws Exception {
        long id = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        FlightDetailActivity detail = openFromList(id);
        ToggleButton favourite = detail.findViewById(R.id.setFavourite);

        // Without a subscription the toggle springs back, and the premium toast is shown.
        favourite.setChecked(true);
        assertEquals(app.getString(R.string.premiumServiceError), ShadowToast.getTextOfLatestToast());
        assertFalse(favourite.isChecked());

        // After the grant, a newly opened screen accepts the favourite and stores 1.
        PaidAccount.grant();
        detail = openFromList(id);
        favourite = detail.findViewById(R.id.setFavourite);
        favourite.setChecked(true);
        leave();
        assertEquals(1, db.getFlight(id).isFavourite);
    }

    @Test
    public void recalculateItemFollowsTheShownFlight() throws Exception {
        long tracked = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        seedTrack(tracked, 10);
        long plain = addFlight("Bassano", "Beta", 2 * DAY, 20f, 60000);
        FlightDetailActivity detail = openFromList(tracked);

        // The recalculate item shows for the flight with track points and hides once next moves to
        // the flight without any.
        assertTrue(menuOf(detail).findItem(R.id.menu_flightdetail_recalculateFlightValues).isVisible());
        shadowOf(detail).clickMenuItem(R.id.next);
        assertEquals(plain, detail.getCurrentFlight().rowId);
        assertFalse(menuOf(detail).findItem(R.id.menu_flightdetail_recalculateFlightValues).isVisible());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsOnePageWithTheTrackOnTheMap() throws Exception {
        long id = addFlight("Annecy", "Alpha", DAY, 10f, 60000);
        seedTrack(id, 10);
        FlightDetailActivity detail = openFromList(id);

        // On a large screen the first page is the single fragment; its map's last polyline holds
        // the 10 seeded fixes.
        FlightDetailFragmentSingle single = (FlightDetailFragmentSingle) firstPage(detail);
        assertEquals("Annecy", single.startLocationField.getText().toString());
        assertNotNull(single.map);
        assertEquals(10, single.map.getPolylines().get(single.map.getPolylines().size() - 1).getPoints().size());
    }

    @Test
    @Config(qualifiers = "large")
    public void largePageKeepsTheStartTimeOfAFlightOnlyLookedAtAndStoresAPickedYear() throws Exception {
        long start = DAY * 400 + 3600000L * 13 + 60000L * 45; // 1971-02-05 13:45:00.000
        long id = addFlight("Annecy", "Alpha", start, 10f, 60000);
        openFromList(id);
        leave();
        // Only opening and leaving the screen keeps the start time exact to the millisecond.
        assertEquals(start, db.getFlight(id).startDateTime);

        // At 480 dp the year spinner shows; a tap on it, 2024 typed and Done set the year.
        FlightDetailActivity detail = openFromList(id);
        // The year spinner of the system date picker is found through the framework's resource ids
        // "year" and "numberpicker_input".
        View year = detail.findViewById(R.id.startDate).findViewById(android.content.res.Resources.getSystem().getIdentifier("year", "id", "android"));
        assertTrue(year.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        year.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, year.getWidth() / 2f, year.getHeight() / 2f, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, year.getWidth() / 2f, year.getHeight() / 2f, 0));
        EditText typed = year.findViewById(android.content.res.Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        typed.setText("2024");
        typed.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        leave();

        // From 1971 to 2024 there are 53 years and 13 leap days, 1972 to 2020, so only the year
        // changes.
        assertEquals(start + (DAY * (365 * 53 + 13)), db.getFlight(id).startDateTime); // 2024-02-05 13:45
    }
}
