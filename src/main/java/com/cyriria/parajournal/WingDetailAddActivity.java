/*
 * A form that adds one history entry to the wing named in the "name" extra when the "ACTION" extra
 * is 900. init binds the operator, notes and date widgets, applies the configured font, and fills
 * the operator field's suggestions from operator strings stored in the database. Choosing the save
 * menu item builds a WingDetail from the form, stores the picked date as UTC milliseconds, inserts
 * it, and closes the screen. The database is opened in onStart and closed in onStop; init reads it
 * while onCreate is running.
 */
package com.cyriria.parajournal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.cyriria.parajournal.custom.AutoCompleteEditTextCustom;
import com.cyriria.parajournal.custom.EditTextCustom;

import java.util.Calendar;
import java.util.TimeZone;

public class WingDetailAddActivity extends Activity {

    private FlightLogDatabase dbFlightLog;
    private Setup setup;
    private EditTextCustom edtNotes;
    private AutoCompleteEditTextCustom edtOperator;
    private DatePicker dtDate;
    private String wing;
    private ArrayAdapter<String> adapterOperators;

    @Override
    public void onStart() {
        super.onStart();
        dbFlightLog.openIfClosed();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        dbFlightLog.close();
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ParaJournalApp application = (ParaJournalApp) getApplication();
        application.getTracker();

        setContentView(R.layout.activity_wing_activity_add);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        dbFlightLog = FlightLogDatabase.construct(this);
        setup = dbFlightLog.fetchOrCreateSettings();

        // Get the wing to load
        Intent intent = getIntent();
        // A missing extra yields 0, and any value other than 900 leaves wing null, so the saved
        // entry would then carry no name.
        int action = intent.getIntExtra("ACTION", 0);

        switch (action) {
            case 900:
                wing = intent.getStringExtra("name");
                break;

            default:
        }

        // init needs setup for the font index, so it runs only after the settings are fetched.
        init();
    }

    private void init() {

        edtOperator = findViewById(R.id.operator);
        edtOperator.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);
        edtNotes = findViewById(R.id.notes);
        edtNotes.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);
        dtDate = findViewById(R.id.activityDate);


        // In a fresh activity adapterOperators is null, so a new adapter is built. If init runs
        // again on the same instance, the existing adapter is cleared and refilled instead of
        // being replaced.
        if (adapterOperators != null) {
            adapterOperators.clear();
            adapterOperators.addAll(dbFlightLog.getWingActivityOperatorStrings());
        } else {
            // The dropdown offers operators already stored, so repeated names are typed the same
            // way each time.
            adapterOperators = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_dropdown_item_1line, dbFlightLog.getWingActivityOperatorStrings());
        }
        edtOperator.setAdapter(adapterOperators);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_wing_activity_add, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // In this screen's menu, the id menu_wingDetail_Add is the item that saves the entry.
            case R.id.menu_wingDetail_Add:
                saveEntry();
                break;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:

        }
        return super.onOptionsItemSelected(item);
    }

    private void saveEntry() {
        WingDetail wingDetail = new WingDetail();
        wingDetail.name = wing;
        wingDetail.notes = edtNotes.getTextString();
        // Whatever is typed is saved, whether or not it matches a suggestion.
        wingDetail.operator = edtOperator.getText().toString();

        Calendar utcCalendar = Calendar.getInstance();
        utcCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        // set changes only the year, month and day, so the time of day stays at the current UTC
        // time. DatePicker and Calendar both count months from 0, so the month passes through
        // unchanged; for example, 0 is January in both.
        utcCalendar.set(dtDate.getYear(), dtDate.getMonth(), dtDate.getDayOfMonth());
        // The stored milliseconds fall on the picked day in UTC, which is the zone
        // WingDetailAdapter formats in.
        wingDetail.eventDate = utcCalendar.getTimeInMillis();

        dbFlightLog.insertWingDetail(wingDetail);

        // finish closes the form and returns to the screen that started it.
        finish();

    }
}
