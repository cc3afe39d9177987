/*
 * Lets the user choose which values of one flight to recalculate and reports the work through
 * notifications. onCreate gets the shared database, reads the flight id from the launching intent
 * when its ACTION is 600, and wires the checkboxes and the OK and Cancel buttons.
 * RecalculationTask runs FlightComputer.recalculateFlight on a background thread for each id
 * given. It posts a busy notification before the work and a done notification after it that opens
 * the flight details, then refreshes the app's current fragment if that fragment shows the flight.
 * onResult turns progress reports into notifications on the same channel and opens the flight
 * details once the last report arrives.
 */
package com.cyriria.parajournal.utilities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.NotificationCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;

import com.cyriria.parajournal.ParaJournalApp;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.billing.Billing;
import com.cyriria.parajournal.flightdetail.FlightDetailActivity;
import com.cyriria.parajournal.flightlog.FlightLog;
import com.cyriria.parajournal.flightlog.MainActivity;

import java.util.Random;

public class RecalculationActivity extends Activity implements ResultCallback {
    private FlightLogDatabase database;
    /**
     * Keeps its default of 0 unless the intent's ACTION is 600, which sets it to the _id extra, or
     * to -1 when that extra is absent.
     */
    long flightId;

    CheckBox startDateTimeBox;
    CheckBox startLandingAltitudeBox;
    CheckBox minMaxAltitudeBox;
    CheckBox varioRateBox;
    CheckBox durationBox;
    CheckBox weatherBox;
    CheckBox distanceBox;

    private void readIntent() {
        Intent intent = getIntent();
        // Any other or missing ACTION leaves flightId unchanged.
        if (intent.getIntExtra("ACTION", 0) == 600) {
            flightId = intent.getLongExtra("_id", -1);
        }
    }


    private void bindViews() {
        Button okButton = findViewById(R.id.recalculate_ok);
        Button cancelButton = findViewById(R.id.recalculate_cancel);

        startDateTimeBox = findViewById(R.id.recalculateStartDateTime);
        startLandingAltitudeBox = findViewById(R.id.recalculateStartLandingAltitude);
        minMaxAltitudeBox = findViewById(R.id.recalculateMinMaxAltitude);
        varioRateBox = findViewById(R.id.recalculateVarioRate);
        durationBox = findViewById(R.id.recalculateDuration);
        weatherBox = findViewById(R.id.recalculateWeather);
        distanceBox = findViewById(R.id.recalculateDistance);

        // Without premium, weather recalculation is unchecked and disabled, so it can't be
        // selected.
        if (!Billing.isPremiumUnlocked(this)) {
            weatherBox.setEnabled(false);
            weatherBox.setChecked(false);
        }

        okButton.setOnClickListener(new RecalculateClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * Called for each progress step: total and progress drive a determinate progress bar, and last
     * marks the final report.
     */
    @Override
    public void onResult(int total, int progress, String headline, boolean last, long flightId) {
        // A zero id keeps the current flightId, so reports without an id still target the same
        // flight and notification.
        if (flightId != 0)
            this.flightId = flightId;

        // When finished, the notification opens the flight details, otherwise the flight log
        Intent intent;
        int requestCode;

        if (last) {
            intent = new Intent(this, FlightDetailActivity.class);
            intent.putExtra("ACTION", 200);
            intent.putExtra("_id", this.flightId);
            // The flight id as request code gives each flight its own PendingIntent, so one
            // flight's details intent is not confused with another's.
            requestCode = (int) this.flightId;
        } else {
            intent = new Intent(this, MainActivity.class);
            // Interim reports all share request code 0 and just open the flight log.
            requestCode = 0;
        }

        // With flags 0, an existing PendingIntent for the same request code and intent is returned
        // as is, extras included.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service, the error is logged and reported and no notification
        // is shown.
        if (notificationManager == null) {
            AnalyticsLogger.logError("RecalculationActivity", "Cannot get NOTIFICATION_SERVICE", this);
            return;
        }

        // The notification stays ongoing until the last report, so a running recalculation can't
        // be swiped away.
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(headline)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setProgress(total, progress, false)
                .setOngoing(!last);

        // For Oreo and later, create a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeating this on every report is allowed, since creating a channel that already
            // exists with the same values has no effect.
            NotificationChannel mChannel = new NotificationChannel(
                    "IGCIMPORTCHANNEL", getString(R.string.notificationChannel_IGCImport), NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setDescription(getString(R.string.notificationChannel_IGCImportDescription));
            // A null sound keeps the stream of progress updates silent.
            mChannel.setSound(null, null);

            // On Oreo and later a notification needs a valid channel id to be posted.
            builder.setChannelId("IGCIMPORTCHANNEL");
            notificationManager.createNotificationChannel(mChannel);
        }

        // The flight id is the notification id, so each report for a flight replaces its previous
        // notification.
        notificationManager.notify((int) this.flightId, builder.build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recalculation);

        // The database is fetched before readIntent and bindViews, and onStart makes sure it is
        // open each time the activity starts.
        database = FlightLogDatabase.getInstance(this);
        readIntent();
        bindViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recalculation, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                // Up navigation returns to the parent activity declared for this one.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            }

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.trackScreen(this, "RecalculationActivity");
    }

    @Override
    public void onStart() {
        super.onStart();
        database.ensureOpen();
    }

    @Override
    public void onStop () {
        super.onStop();
    }

    /**
     * Being an inner class, the task uses the activity's database and resources in its UI-thread
     * callbacks.
     */
    class RecalculationTask extends AsyncTask<Long, Void, Long> {
        private NotificationManager notificationManager;
        private Context context;
        /**
         * setFlightId sets it for the busy notification. doInBackground then overwrites it with
         * the last id processed, which onPostExecute reloads.
         */
        private long flightId;
        /**
         * Random id shared by the busy and done notifications, so the done notification replaces
         * the busy one.
         */
        private int notificationId;
        /**
         * Passed unchanged to every recalculation and to the fragment refresh; setOptions must be
         * called before execute.
         */
        private FlightComputer.RecalcOptions options;

        /**
         * Call setFlightId and setOptions before execute. onPreExecute reads flightId and
         * notificationId, and each recalculation uses the options.
         */
        RecalculationTask(Context context) {
            this.context = context;
        }

        @Override
        protected Long doInBackground(Long... flightId) {
            // The ids are recalculated one after another with the same options, and cancellation
            // is checked only after all of them have run.
            for (Long thisFlightId : flightId) {
                FlightComputer.recalculateFlight(context, thisFlightId, options);
                this.flightId = thisFlightId;
            }

            // A cancelled task returns null, and AsyncTask then calls onCancelled instead of
            // onPostExecute.
            if (isCancelled()) {
                return null;
            } else {
                return this.flightId;
            }
        }

        void setFlightId(long flightId) {
            this.flightId = flightId;
            // Each call draws a fresh random id, so separate tasks normally get separate
            // notifications.
            this.notificationId = new Random().nextInt();
        }

        void setOptions(FlightComputer.RecalcOptions options) {
            this.options = options;
        }

        @Override
        protected void onPostExecute(Long fid) {

            // When done, trigger notification for normal priority alert
            Intent intent = new Intent(context, FlightDetailActivity.class);
            // Uses the same ACTION 200 and _id extras that onResult puts in its final
            // notification.
            intent.putExtra("ACTION", 200);
            intent.putExtra("_id", fid);

            // The random notification id doubles as the request code, and FLAG_CANCEL_CURRENT
            // replaces any older PendingIntent with that code so the extras are current.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // The channel was created in onPreExecute.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "IGCIMPORTCHANNEL");

            // Reload the flight to get its current name
            database.ensureOpen();
            // The flightId field equals fid here, since doInBackground returned that field when
            // not cancelled.
            FlightLog thisFlight = database.getFlight(flightId);
            String notificationText = thisFlight.startLocation;

            mBuilder.setContentTitle(getResources().getText(R.string.title_activity_recalculation));
            // The done text is followed by the start location in parentheses when it is non-empty;
            // a null or empty location adds nothing.
            mBuilder.setContentText(getResources().getText(R.string.recalculate_done) +
                    ((notificationText != null && !notificationText.isEmpty()) ? " (" + notificationText + ")" : ""));

            mBuilder.setSmallIcon(R.drawable.ic_notification_logo);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);

            Notification notif = mBuilder.build();

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the same id as the busy notification replaces it in place.
            notificationManager.notify(notificationId, notif);

            // If App is already showing this flight, trigger another reload and update!
            if (((ParaJournalApp) context.getApplicationContext()).getCurrentFragment() != null &&
                    ((ParaJournalApp) context.getApplicationContext()).getCurrentFragment().getFlightId() == thisFlight.rowId) {
                ((ParaJournalApp) context.getApplicationContext()).getCurrentFragment().updateFromFlight(thisFlight, options);
            }
        }

        @Override
        protected void onPreExecute() {
            // A null context skips only the busy notification; doInBackground still runs
            // afterwards.
            if (context == null)
                return;

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "IGCIMPORTCHANNEL");

            // For Oreo and later, the busy and done notifications go to the channel of the
            // progress updates, created here with the same settings as in onResult.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(
                        "IGCIMPORTCHANNEL", getString(R.string.notificationChannel_IGCImport), NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription(getString(R.string.notificationChannel_IGCImportDescription));
                mChannel.setSound(null, null);
                notificationManager.createNotificationChannel(mChannel);
            }

            // Load flight name
            database.ensureOpen();
            // Reads the flight set by setFlightId on the UI thread, before doInBackground changes
            // the field.
            FlightLog thisFlight = database.getFlight(flightId);
            String notificationText = thisFlight.startLocation;

            mBuilder.setContentTitle(getResources().getText(R.string.title_activity_recalculation));
            mBuilder.setContentText(getResources().getText(R.string.recalculate_busy) +
                    ((notificationText != null && !notificationText.isEmpty()) ? " (" + notificationText + ")" : ""));

            mBuilder.setSmallIcon(R.drawable.ic_notification_logo);
            mBuilder.setWhen(System.currentTimeMillis());
            // No content intent is set, unlike the done notification that later replaces this one.
            mBuilder.setAutoCancel(true);

            Notification notif = mBuilder.build();

            // Display a notification indicating that recalculation is in progress.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(notificationId, notif);
            }
        }
    }
}
