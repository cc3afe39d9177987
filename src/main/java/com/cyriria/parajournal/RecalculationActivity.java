/*
 * Shows a screen of checkboxes that choose which stored values of one flight to recompute, then
 * hands the work to a background task and closes at once. The flight id arrives through the
 * launching intent under action 600, and the checkboxes are read into a
 * FlightComputer.UpdateFields only when OK is pressed. The inner task posts a busy notification,
 * recomputes through FlightComputer.updateFlight on a worker thread, then replaces that
 * notification with a done one that opens the flight detail screen. The task reads the flight
 * through the activity's database field, which onStart opens and onStop closes, so it reopens that
 * database before each read.
 */
package com.cyriria.parajournal;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.NotificationCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Random;

public class RecalculationActivity extends Activity
    {
        @Override
        public void onStart()
            {
                super.onStart();
                // The activity is about to become visible.
                dbFlightLog.openIfClosed();
                GoogleAnalytics.getInstance(this).reportActivityStart(this);
            }

        @Override
        public void onStop()
            {
                // Closing here means that anything still reading the database after the activity
                // stops, such as the background task, must reopen it first with openIfClosed.
                super.onStop();
                // The activity is no longer visible.
                dbFlightLog.close();
                GoogleAnalytics.getInstance(this).reportActivityStop(this);
            }

        private static final String LOGTAG = "RECALCULATIONACTIVITY";

        /**
         * Set only by applyIntent: it stays 0 when the intent carries any action other than 600,
         * and becomes -1 when action 600 comes without an _id extra.
         */
        private long flightId;

        /**
         * Shared with the inner task, which keeps using it after this activity has finished.
         */
        private FlightLogDatabase dbFlightLog;

        /**
         * Each checkbox maps to one UpdateFields flag; all six are bound in init and read only
         * when OK is pressed.
         */
        private CheckBox recalculateDistance;
        private CheckBox recalculateDuration;
        private CheckBox recalculateMinMaxAltitude;
        private CheckBox recalculateStartDateTime;
        private CheckBox recalculateStartLandingAltitude;
        private CheckBox recalculateVarioRate;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		    {
			    super.onCreate(savedInstanceState);

                ((ParaJournalApp) getApplication()).getTracker();

                setContentView(R.layout.activity_recalculation);

                // Must be assigned here, because onStart runs after onCreate and calls
                // openIfClosed on this field.
                dbFlightLog = FlightLogDatabase.construct(this);

                applyIntent();

                init();
		    }
	
		/**
		 * Binds the views and wires the two buttons; Cancel closes the screen without touching the
		 * flight.
		 */
		private void init()
		    {
                Button recalculateOk = findViewById(R.id.recalculate_ok);
                Button recalculateCancel = findViewById(R.id.recalculate_cancel);

                recalculateStartDateTime = findViewById(R.id.recalculateStartDateTime);
                recalculateStartLandingAltitude = findViewById(R.id.recalculateStartLandingAltitude);
                recalculateMinMaxAltitude = findViewById(R.id.recalculateMinMaxAltitude);
                recalculateVarioRate = findViewById(R.id.recalculateVarioRate);
                recalculateDuration = findViewById(R.id.recalculateDuration);
                recalculateDistance = findViewById(R.id.recalculateDistance);

                recalculateOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) 
                    {
                        // Determine what to update
                        FlightComputer.UpdateFields updateFields = new FlightComputer.UpdateFields();
                        // The flags reflect the checkbox states at the moment OK is pressed, not
                        // any later change.
                        updateFields.startDateTime = recalculateStartDateTime.isChecked();
                        updateFields.startLandingAltitude = recalculateStartLandingAltitude.isChecked();
                        updateFields.minMaxAltitude = recalculateMinMaxAltitude.isChecked();
                        updateFields.varioRate = recalculateVarioRate.isChecked();
                        updateFields.distance = recalculateDistance.isChecked();
                        updateFields.duration = recalculateDuration.isChecked();

                        // The activity itself is the task's context; the task keeps that reference
                        // after finish() below and uses it for notifications, resources and the
                        // application object.
                        RecalculationAsyncTask recalculationAsyncTask = new RecalculationAsyncTask(RecalculationActivity.this);
                        recalculationAsyncTask.setUpdateFields(updateFields);
                        // setFlightId also draws the random notification id, so it has to be
                        // called before execute, which runs onPreExecute and posts the first
                        // notification under that id.
                        recalculationAsyncTask.setFlightId(flightId);

                        // The same id is passed as the single varargs element that doInBackground
                        // loops over.
                        recalculationAsyncTask.execute(flightId);

                        // Let the recalculation run in the background, we can go close
                        finish();
                    }
                } );

                recalculateCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        finish();
                    }
                });
		    }
	
		@Override
		public boolean onCreateOptionsMenu(Menu menu) 
		    {
			    // Inflate the menu; this adds items to the action bar if it is present.
			    getMenuInflater().inflate(R.menu.recalculation, menu);
		        return true;
		    }
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    boolean return_value;
			switch (item.getItemId()) {
		    case android.R.id.home:
		        // This ID represents the Home or Up button. Use NavUtils to
		        // navigate up one level in the application structure.
		        NavUtils.navigateUpFromSameTask(this);
                return_value = true;
		        break;
            default:
                // Every item other than Up falls through to the default handling, whose result is
                // returned.
                return_value= super.onOptionsItemSelected(item);
		    }
		    
		    return return_value;
		}

        // Determine what to edit
        private void applyIntent()
        {
            Intent intent = getIntent();
            int action = intent.getIntExtra("ACTION", 0);

            // Only action 600 is handled; a missing ACTION extra reads as 0 and, like any other
            // value, leaves flightId unchanged.
            switch (action)
                {
                    case 600:
                        flightId = intent.getLongExtra("_id", -1);
                        break;
                }
        }

/**
 * Opens the flight detail screen with the same extras, action 200 and _id, that the done
 * notification's intent carries.
 */
private void openFlight(long flightId)
    {
        Intent flightDetailIntent = new Intent(this, FlightDetailActivity.class);
        flightDetailIntent.putExtra("ACTION", 200);
        flightDetailIntent.putExtra("_id", flightId);
        startActivity(flightDetailIntent);
    }

        // Recalculates the given flights in the background and reports progress through notifications
	       private class RecalculationAsyncTask extends AsyncTask<Long, Void, Long>
	       { 
			/**
			 * Drawn once in setFlightId and shared by the busy and done notifications, so the
			 * second replaces the first; it also serves as the PendingIntent request code.
			 */
			private int notificationId;
			private Context context;
            /**
             * Set by setFlightId for the busy notification, then overwritten in doInBackground
             * with the id returned by updateFlight, which onPostExecute uses to fetch the flight.
             */
            private long localFlightId;
			private NotificationManager notificationManager;
            private FlightComputer.UpdateFields updateFields;
			
		 	  private RecalculationAsyncTask( Context _context){
                  context = _context;
		 		 }

            public void setUpdateFields( FlightComputer.UpdateFields _updateFields )
            {
                updateFields = _updateFields;
            }

            public void setFlightId( long _flightId )
            {
                localFlightId = _flightId;

                //generate a notification id to be used later
                Random r = new Random();

                // nextInt can return any int value, negative ones included.
                notificationId = r.nextInt();
            }

		 	   @Override
	        protected void onPreExecute() { //show a notification to inform the user that the recalculation is running
	            // context is the activity given to the constructor, so this branch is skipped only
	            // when the task is built with null.
	            if (context != null) {
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

                    // Reopened in case onStop has already closed the shared database; this runs on
                    // the UI thread before doInBackground starts.
                    dbFlightLog.openIfClosed();
                    Flight flight = dbFlightLog.fetchFlight(localFlightId);
                    String flightLocation = flight.startLocation;

                    // A start location is appended in parentheses when present, so a location of
                    // Annecy gives the busy text followed by " (Annecy)"; a null or empty location
                    // adds nothing.
                    notificationBuilder
                        .setContentTitle( getResources().getText(R.string.title_activity_recalculation))
                        .setContentText( getResources().getText(R.string.recalculate_busy) + ((flightLocation == null) || (flightLocation.isEmpty()) ? "" : " (" + flightLocation + ")"))
                        .setSmallIcon(R.drawable.ic_notification_logo)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true);

                    Notification notification = notificationBuilder.build();

                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Posting is skipped when the system returns no notification manager, and
                    // onPostExecute then fetches the manager again.
                    if ( notificationManager != null )
                        notificationManager.notify(notificationId, notification);
	            }
	        }


	       //in this method you can't interact with UI components
	       @Override
	       protected Long doInBackground(Long ...flightIds) {
               // Each passed id is recalculated in turn, and localFlightId keeps the id returned
               // by the last call; with the one id passed by the OK handler this is that flight's
               // result.
               for ( long flightId : flightIds )
                   localFlightId = FlightComputer.updateFlight(context, flightId, updateFields, false);
               
               // When the task has been cancelled, null is returned and AsyncTask calls
               // onCancelled instead of onPostExecute.
               if ( this.isCancelled() )
               {
                   return null;
               }
               else
               {
                   return localFlightId;
               }
	       } //end of doInBackground
 
	       //in this method the parameter is what doInBackground method returned, the flight id
	       @Override
	       protected void onPostExecute(Long flightIdParam)
	       {
               // For the intent
               Intent resultIntent = new Intent(context, FlightDetailActivity.class);
               // Tapping the done notification opens the flight detail screen with action 200 for
               // the recalculated flight.
               resultIntent.putExtra("ACTION", 200);
               resultIntent.putExtra("_id", flightIdParam);

               // The notification id doubles as the request code, and FLAG_CANCEL_CURRENT replaces
               // any earlier pending intent with the same code, so the intent carries the current
               // extras.
               PendingIntent resultPendingIntent =
                       PendingIntent.getActivity(
                               context,
                               notificationId,
                               resultIntent,
                               PendingIntent.FLAG_CANCEL_CURRENT
                       );

               // Create the notification
               NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

               // Fetched by the id set in doInBackground, so both the notification text and the
               // detail refresh below show the values just written.
               dbFlightLog.openIfClosed();
               Flight flight = dbFlightLog.fetchFlight(localFlightId);
               String flightLocation = flight.startLocation;

               notificationBuilder
                       .setContentTitle( getResources().getText(R.string.title_activity_recalculation) )
                       .setContentText( getResources().getText(R.string.recalculate_done) + ((flightLocation == null) || (flightLocation.isEmpty()) ? "" : " (" + flightLocation + ")"))
                       .setSmallIcon(R.drawable.ic_notification_logo)
                       .setWhen(System.currentTimeMillis())
                       .setAutoCancel(true)
                       .setContentIntent(resultPendingIntent);

               Notification notification = notificationBuilder.build();

               notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
               // Same id as the busy notification, so this one replaces it instead of adding a
               // second entry.
               notificationManager.notify(notificationId, notification);

               // Also update the active flight detail view
               if ( ((ParaJournalApp)context.getApplicationContext()).getActiveFlightDetailFragment() != null) {
                   // A detail fragment that the application currently holds and that shows this
                   // flight gets the freshly fetched flight and the same UpdateFields, so an open
                   // screen is refreshed in place.
                   if (((ParaJournalApp) context.getApplicationContext()).getActiveFlightDetailFragment().getFlightId() == flight.id) {
                       // This is the flight that needs to be updated

                       ((ParaJournalApp) context.getApplicationContext()).getActiveFlightDetailFragment().updateFlightFromBackground(flight, updateFields);
                   }
               }
	       } //end of onPostExecute
	} //end of class 
} //end of activity
