/*
 * A form for entering a new reserve's name and serial number; the save item in the menu writes
 * them to the database as a Reserve and closes the form. The database is built in onCreate, where
 * the stored settings are also read to choose the font of both text fields, then opened in onStart
 * and closed in onStop.
 */
package com.cyriria.parajournal;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.cyriria.parajournal.custom.EditTextCustom;

public class ReserveAddActivity extends Activity {
    private EditTextCustom edtReserve;
    private EditTextCustom edtSerial;
    private Setup setup;
    private FlightLogDatabase dbFlightLog;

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
        // The database is closed before super.onStop, the reverse of the order used in onStart.
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((ParaJournalApp) getApplication()).getTracker();

        setContentView(R.layout.activity_reserve_add);

        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        dbFlightLog = FlightLogDatabase.construct(this);
        // The settings supply useStandardFont, which init uses as an index into Setup.FONTLIST.
        setup = dbFlightLog.fetchOrCreateSettings();

        init();
    }

    /**
     * Both fields get the same font from the settings read in onCreate, so init must run after
     * setup is assigned.
     */
    private void init() {
        edtReserve = findViewById(R.id.reserveName);
        edtReserve.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);
        edtSerial = findViewById(R.id.reserveSerial);
        edtSerial.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_reserve_log_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still fall through to super.onOptionsItemSelected, and its result is
        // returned.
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
        // store name & serial in the Reserve table
        Reserve reserve = new Reserve();

        // id keeps its default 0; name and serial are stored exactly as getTextString returns
        // them.
        reserve.name = edtReserve.getTextString();
        reserve.serial = edtSerial.getTextString();

        dbFlightLog.insertReserve(reserve);

        // Closes the form right after the insert, returning to the previous screen.
        finish();
    }
}
