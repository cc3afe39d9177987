package com.cyriria.parajournal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyriria.parajournal.billing.PaidAccount;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.flightlog.FlightLog;
import com.cyriria.parajournal.setup.SettingsRow;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Base of the tests: a fresh database and an unpaid billing account for each test, the launcher
 * start, and flights seeded through the program's own database helper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected android.app.Application app;
    protected FlightLogDatabase db;

    @Before
    public void freshState() throws Exception {
        Field instance = FlightLogDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PaidAccount.reset();
        app = RuntimeEnvironment.getApplication();
        // The user has granted the storage permission that the import screens ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        db = FlightLogDatabase.getInstance(app);
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /** Starts the activity the manifest marks as LAUNCHER, as the launcher would. */
    protected ActivityController<? extends Activity> launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    protected ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Starts the activity of an intent that the screen under test asked for. */
    protected Activity follow(Intent intent) throws Exception {
        return start(intent).get();
    }

    /**
     * Runs the main looper, a frame at a time, until the background work that loaders and tasks hand to AsyncTask's
     * pool has finished and its results are delivered.
     */
    protected static void idle() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 10000;
        int quietRounds = 0;
        // A task handed to the pool shows as active only once its worker runs it, so the pool
        // and the looper must stay quiet for a few rounds in a row.
        while (quietRounds < 3 && System.currentTimeMillis() < deadline) {
            // A little time passes, so posted frames (menus, layout) run too.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            boolean quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quietRounds = quiet ? quietRounds + 1 : 0;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected SettingsRow settings() {
        return db.getSettings();
    }

    protected void save(SettingsRow settings) {
        db.updateSettings(settings);
    }

    /** A stored track point: type 0 a fix, type 2 a turnpoint; degrees times 1e6. */
    protected static com.cyriria.parajournal.flightdetail.TrackPoint trackPoint(long flightId, int type, long time, int lat, int lon, int alt) {
        com.cyriria.parajournal.flightdetail.TrackPoint p = new com.cyriria.parajournal.flightdetail.TrackPoint();
        p.flightId = flightId;
        p.pointType = type;
        p.timeStamp = time;
        p.latitude = lat;
        p.longitude = lon;
        p.altitudeBaro = p.altitudeGps = alt;
        return p;
    }

    protected long addFlight(String site, String wing, long startDateTime, float distanceKm, long durationMillis) {
        FlightLog flight = new FlightLog();
        flight.startLocation = site;
        flight.wing = wing;
        flight.startDateTime = startDateTime;
        flight.distance = distanceKm;
        flight.duration = durationMillis;
        return db.addFlight(flight);
    }
}
