/*
 * A form for adding one log event to a reserve, with an operator field that suggests names from
 * earlier entries, a notes field and a date picker. The reserve id comes from the launching intent
 * under action 1100; the save menu item builds a ReserveLog from the fields, inserts it and closes
 * the screen. The database is built in onCreate, where the font setting used by init is also read,
 * opened in onStart and closed in onStop.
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

public class ReserveLogAddActivity extends Activity {
    private EditTextCustom edtNotes;
    private AutoCompleteEditTextCustom edtOperator;
    private DatePicker dtDate;
    private Setup setup;
    private FlightLogDatabase dbFlightLog;
    private ArrayAdapter<String> adapterOperators;

    /**
     * Stays 0 unless the intent carries action 1100, and is also 0 when that action comes without
     * an _id extra.
     */
    private long reserveId;

    @Override
    public void onStart() {
        super.onStart();
        // The activity is about to become visible.
        dbFlightLog.openIfClosed();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        // The activity is no longer visible (it is now "stopped")
        dbFlightLog.close();
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((ParaJournalApp) getApplication()).getTracker();

        setContentView(R.layout.activity_reserve_log_add);

        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        dbFlightLog = FlightLogDatabase.construct(this);
        setup = dbFlightLog.fetchOrCreateSettings();

        Intent intent = getIntent();
        int action = intent.getIntExtra("ACTION", 0);

        switch (action) {
            case 1100:
                // Reserve.F_ID, "_id", is used as the extra key for the reserve id.
                reserveId = intent.getLongExtra(Reserve.F_ID, 0);
                break;
            default:
                break;
        }

        init();
    }

    private void init() {
        edtOperator = findViewById(R.id.operator);
        edtOperator.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);
        edtNotes = findViewById(R.id.notes);
        edtNotes.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);
        dtDate = findViewById(R.id.activityDate);

        // On the first init of a new instance the adapter is null, so the else branch builds it;
        // if init runs again, the existing adapter is cleared and refilled instead of being
        // replaced.
        if (adapterOperators != null) {
            adapterOperators.clear();
            adapterOperators.addAll(dbFlightLog.getReserveOperatorStrings());
        } else {
            adapterOperators = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_dropdown_item_1line, dbFlightLog.getReserveOperatorStrings());
        }
        edtOperator.setAdapter(adapterOperators);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_reserve_log_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.menu_reserveLog_Add:
                saveEntry();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveEntry() {
        // store notes & operator in the ReserveLog table
        ReserveLog reserveLog = new ReserveLog();

        // eventType is not set, so every entry saved here keeps 0, EVENT_PERIODICAL; id also stays
        // 0.
        reserveLog.reserveId = reserveId;
        reserveLog.operator = edtOperator.getTextString();
        reserveLog.notes = edtNotes.getTextString();

        // Calculate the (calendar) date
        Calendar c = Calendar.getInstance();
        // Calendar.getInstance starts from the current time, and set(year, month, day) changes
        // only the date fields, so the stored value is the picked day in UTC at the current time
        // of day; DatePicker and Calendar both count months from 0.
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.set(dtDate.getYear(), dtDate.getMonth(), dtDate.getDayOfMonth());

        reserveLog.eventDate = c.getTimeInMillis();

        dbFlightLog.insertReserveLog(reserveLog);

        // Closes the screen right after the insert, returning to the previous screen.
        finish();
    }
}
