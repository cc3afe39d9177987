/*
 * Shows flight log statistics and lets the user narrow them to a date range. onCreate reads the
 * settings and the unfiltered statistics from FlightLogDatabase, and the first loadStatistics call
 * also records the earliest and latest flight dates. Those dates become the default range and the
 * labels of the two date buttons. Picking a day in a DatePickerDialog stores that bound in UTC
 * milliseconds and calls setDateFilter, which queries the database for the period and refreshes
 * every field through loadStatistics; clearFilter puts the recorded range back. The options menu
 * starts other activities of the app.
 */
package com.cyriria.parajournal;

import com.cyriria.parajournal.setup.SetupActivity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.cyriria.parajournal.custom.EditTextCustom;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class StatisticsActivity extends FragmentActivity {

    /**
     * Closed in onStop and reopened in onStart, so queries made from button callbacks run while it
     * is open.
     */
    private FlightLogDatabase dbFlightLog;
    /**
     * Read once in onCreate; supplies the font index, the unit choices used for conversion, and
     * the start-up duration and flight count added to the totals.
     */
    private Setup setup;

    private EditTextCustom edtTotalTimeInclStartup, edtFlightTime, edtFlightTimeAvgPerYear, edtFlightTimeNoSoar, edtFlightTimeFoot, edtFlightTimeTow, edtFlightTimeTandem, edtFlightTimePowered, edtLongestFlightDistance,
            edtXC200, edtXC100, edtXC50, edtXC20, edtLongestFlightTime, edtHighestMaxClimb, edtLowestMaxSink, edtMaxAltitude, edtMaxStart, edtMaxStartLanding, edtTopLandingCnt;

    /**
     * The three toggles work as a group: setDateFilter checks both date buttons and unchecks the
     * clear button when a filter is set, and the reverse when it is cleared. A checked date button
     * shows its textOn (a picked date), an unchecked one its textOff (the full-range date).
     */
    private ToggleButton btnStartdate;
    private ToggleButton btnEnddate;
    private ToggleButton btnClearFilter;

    /* filter start and end date in milliseconds */
    private long startDate;
    /**
     * A picked start becomes 00:00:00.000 UTC of that day and a picked end 23:59:59.999 UTC;
     * without a filter the two hold minDate and maxDate.
     */
    private long endDate;

    /* min and max flightlog date */
    private long minDate;
    private long maxDate;
    /**
     * Set by the first loadStatistics call, so later filtered results never overwrite the range
     * kept in minDate and maxDate.
     */
    private boolean minMaxSet = false;

    // date picker
    static final int START_DATE_DIALOG_ID = 100;
    /**
     * Ids passed to showDialog and matched in onCreateDialog; any other id yields no dialog.
     */
    static final int END_DATE_DIALOG_ID = 200;

    @Override
    public void onStart() {
        super.onStart();
        // Reopens the database that onStop closed when the activity becomes visible again.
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

        // event tracker
        ((ParaJournalApp) this.getApplication()).getTracker();

        setContentView(R.layout.activity_statistics);
        // Show the Up button in the action bar.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The database must exist before the settings and statistics are read just below.
        dbFlightLog = FlightLogDatabase.construct(this);

        // fetches settings
        this.setup = dbFlightLog.fetchOrCreateSettings();

        // init must run before loadStatistics, which writes into the views and buttons that init
        // looks up.
        init();
        // Unfiltered statistics; this first call also fixes minDate and maxDate.
        loadStatistics(dbFlightLog.fetchStatistics());

    }

    private void init() {
        /* if statsStartDuration or statsStartFlightCount present */
        findViewById(R.id.totalTimeInclStartupField).setVisibility((setup.statsStartDuration != 0 || setup.statsStartFlightCount != 0) ? View.VISIBLE : View.GONE);

        // Every statistics field gets the same font, chosen by using setup.useStandardFont as an
        // index into Setup.FONTLIST.
        edtTotalTimeInclStartup = findViewById(R.id.totalTimeInclStartup);
        edtTotalTimeInclStartup.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtFlightTime = findViewById(R.id.totalTime);
        edtFlightTime.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtFlightTimeAvgPerYear = findViewById(R.id.flightTimeAvgPerYear);
        edtFlightTimeAvgPerYear.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtFlightTimeNoSoar = findViewById(R.id.totalTimeNoSoar);
        edtFlightTimeNoSoar.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtFlightTimeFoot = findViewById(R.id.totalTimeFootLaunch);
        edtFlightTimeFoot.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtFlightTimeTow = findViewById(R.id.totalTimeTow);
        edtFlightTimeTow.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtFlightTimeTandem = findViewById(R.id.totalTimeTandem);
        edtFlightTimeTandem.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtFlightTimePowered = findViewById(R.id.totalTimePowered);
        edtFlightTimePowered.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtLongestFlightDistance = findViewById(R.id.longestFlightDistance);
        edtLongestFlightDistance.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtXC200 = findViewById(R.id.xcCount200km);
        edtXC200.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtXC100 = findViewById(R.id.xcCount100km);
        edtXC100.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtXC50 = findViewById(R.id.xcCount50km);
        edtXC50.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtXC20 = findViewById(R.id.xcCount20km);
        edtXC20.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtLongestFlightTime = findViewById(R.id.longestFlightTime);
        edtLongestFlightTime.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtHighestMaxClimb = findViewById(R.id.highestMaxClimb);
        edtHighestMaxClimb.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtLowestMaxSink = findViewById(R.id.lowestMaxSink);
        edtLowestMaxSink.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtMaxAltitude = findViewById(R.id.highestMaxAltitude);
        edtMaxAltitude.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtMaxStart = findViewById(R.id.highestStart);
        edtMaxStart.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtMaxStartLanding = findViewById(R.id.highestStartLanding);
        edtMaxStartLanding.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        edtTopLandingCnt = findViewById(R.id.topLandingCnt);
        edtTopLandingCnt.setCustomFont(getApplicationContext(), Setup.FONTLIST[setup.useStandardFont]);

        // date filter
        btnStartdate = findViewById(R.id.btnStatsStartdate);
        // The screen starts unfiltered: both date buttons unchecked and the clear button checked,
        // the opposite relation that setDateFilter keeps.
        btnStartdate.setChecked(false);
        btnEnddate = findViewById(R.id.btnStatsEnddate);
        btnEnddate.setChecked(false);
        btnClearFilter = findViewById(R.id.btnClearFilter);
        btnClearFilter.setChecked(true);
    }

    /* DatePicker */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker opens on the current bound read in UTC, the zone in which the listeners build
        // the bounds, so the shown day matches the stored one.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        DatePickerDialog dateDlg;

        switch (id) {
            case START_DATE_DIALOG_ID:
                cal.setTimeInMillis(startDate);
                dateDlg = new DatePickerDialog(this, datePickerListenerStart,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                return dateDlg;
            case END_DATE_DIALOG_ID:
                cal.setTimeInMillis(endDate);
                dateDlg = new DatePickerDialog(this, datePickerListenerEnd,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                return dateDlg;
        }
        return null;
    }

    /**
     * Stores the picked day as its first millisecond in UTC, makes that date the start button's
     * checked label and applies the filter.
     */
    private DatePickerDialog.OnDateSetListener datePickerListenerStart = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            // set hour, minute, second and millisecond to 0
            cal.set(selectedYear, selectedMonth, selectedDay, 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
            startDate = cal.getTimeInMillis();
            // Set button label
            DateFormat sdfDateStamp = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            // Formatting in UTC as well makes the label name the same day the milliseconds hold,
            // whatever the device time zone.
            sdfDateStamp.setTimeZone(TimeZone.getTimeZone("UTC"));
            btnStartdate.setTextOn(sdfDateStamp.format(cal.getTime()));
            setDateFilter(true);
        }
    };

    /**
     * Same steps as the start listener, but the bound is the last millisecond of the picked day.
     */
    private DatePickerDialog.OnDateSetListener datePickerListenerEnd = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The end is the last millisecond of the day, so the flights of that day count
            cal.set(selectedYear, selectedMonth, selectedDay, 23, 59, 59);
            cal.set(Calendar.MILLISECOND, 999);
            endDate = cal.getTimeInMillis();
            // Set button label
            DateFormat sdfDateStamp = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            sdfDateStamp.setTimeZone(TimeZone.getTimeZone("UTC"));
            btnEnddate.setTextOn(sdfDateStamp.format(cal.getTime()));
            // Both date buttons become checked, so a bound that was not picked shows its textOn,
            // which still holds the full-range date.
            setDateFilter(true);
        }
    };

    /**
     * Opens the start-date picker, which onCreateDialog seeds with startDate.
     */
    public void showStartDatePickerDialog(View v) {
        showDialog(START_DATE_DIALOG_ID);
    }

    public void showEndDatePickerDialog(View v) {
        showDialog(END_DATE_DIALOG_ID);
    }

    /**
     * Drops the date range and shows the statistics for all flights again.
     */
    public void clearFilter(View v) {
        setDateFilter(false);
    }

    /**
     * Updates the three toggle states, resets the range when clearing, then reloads the fields for
     * startDate to endDate. Clearing restores minDate and maxDate from the first, unfiltered load.
     * Because minMaxSet is already true by then, the reload changes only the fields, not the
     * recorded range or the button labels.
     */
    private void setDateFilter(boolean isFiltered) {
        btnClearFilter.setChecked(!isFiltered);
        btnStartdate.setChecked(isFiltered);
        btnEnddate.setChecked(isFiltered);
        if (!isFiltered) {
            startDate = minDate;
            endDate = maxDate;
            // The picked dates are dropped too, so the buttons show the full range again.
            btnStartdate.setTextOn(btnStartdate.getTextOff());
            btnEnddate.setTextOn(btnEnddate.getTextOff());
        }

        // get flightlog statistics by date filter
        loadStatistics(dbFlightLog.fetchStatisticsPeriod(startDate, endDate));
    }

    /**
     * Writes one Statistic into every field. Durations go through getHours with the flight count
     * in parentheses, counts and measures are left blank when zero, and measures are converted
     * from base units into the units chosen in setup.
     */
    private void loadStatistics(Statistic stats) {
        /* average flight time per year */
        double totalTimeAvgPerYear = 0;

        // total period in days (8.64E07 msec per day)
        totalTimeAvgPerYear = stats.totalPeriod / 8.64E07F;

        if (setup.statsStartDuration != 0 || setup.statsStartFlightCount != 0) {
            // statsStartDuration is multiplied by 3,600,000, so it is taken as hours: 2 adds
            // 7,200,000 ms to the logged time. The parentheses stay empty whenever
            // stats.flightTimeCnt is 0.
            edtTotalTimeInclStartup.setText(getHours(stats.flightTime + setup.statsStartDuration * 60 * 60000) + " (" + ((stats.flightTimeCnt == 0) ? "" : Integer.toString(stats.flightTimeCnt + setup.statsStartFlightCount)) + ")");
        }
        edtFlightTime.setText(getHours(stats.flightTime) + " (" + ((stats.flightTimeCnt == 0) ? "" : Integer.toString(stats.flightTimeCnt)) + ")");

        // Here totalTimeAvgPerYear still holds the period in days and serves only as a positive
        // test; a totalPeriod of 43,200,000 ms gives 0.5.
        if (totalTimeAvgPerYear > 0) {
            // Scales time per day to a year: 10 h (36,000,000 ms) over 730.5 days gives 36,000,000
            // / 730.5 * 365.25 = 18,000,000 ms, shown as 5:00.
            totalTimeAvgPerYear = stats.flightTime / (stats.totalPeriod / 8.64E07F) * 365.25f;
            edtFlightTimeAvgPerYear.setText(getHours((long) totalTimeAvgPerYear));
        } else {
            // Without a positive period there is no rate to compute, so 0:00 is shown.
            edtFlightTimeAvgPerYear.setText(getHours(0));
        }

        edtFlightTimeNoSoar.setText(getHours(stats.flightTimeNoSoar) + " (" + ((stats.flightTimeNoSoarCnt == 0) ? "" : Integer.toString(stats.flightTimeNoSoarCnt)) + ")");

        edtFlightTimeFoot.setText(getHours(stats.flightTimeFoot) + " (" + ((stats.flightTimeFootCnt == 0) ? "" : Integer.toString(stats.flightTimeFootCnt)) + ")");

        edtFlightTimeTow.setText(getHours(stats.flightTimeTow) + " (" + ((stats.flightTimeTowCnt == 0) ? "" : Integer.toString(stats.flightTimeTowCnt)) + ")");

        edtFlightTimeTandem.setText(getHours(stats.flightTimeTandem) + " (" + ((stats.flightTimeTandemCnt == 0) ? "" : Integer.toString(stats.flightTimeTandemCnt)) + ")");

        edtFlightTimePowered.setText(getHours(stats.flightTimePowered) + " (" + ((stats.flightTimePoweredCnt == 0) ? "" : Integer.toString(stats.flightTimePoweredCnt)) + ")");

        // Zero stands for no value and leaves the field empty; other distances are converted from
        // the stored base unit into setup.unitDistance.
        edtLongestFlightDistance.setText((stats.longestFlightDistance == 0) ? "" : Float.toString(Conversion.convertDistanceFromBase(stats.longestFlightDistance, setup.unitDistance)));

        edtXC200.setText((stats.xc200 == 0) ? "" : Integer.toString(stats.xc200));

        edtXC100.setText((stats.xc100 == 0) ? "" : Integer.toString(stats.xc100));

        edtXC50.setText((stats.xc50 == 0) ? "" : Integer.toString(stats.xc50));

        edtXC20.setText((stats.xc20 == 0) ? "" : Integer.toString(stats.xc20));

        edtLongestFlightTime.setText(getHours(stats.longestFlightTime));

        edtHighestMaxClimb.setText((stats.highestMaxClimb == 0) ? "" : Float.toString(Conversion.convertVerticalSpeedFromBase(stats.highestMaxClimb, setup.unitVerticalSpeed)));

        edtLowestMaxSink.setText((stats.lowestMaxSink == 0) ? "" : Float.toString(Conversion.convertVerticalSpeedFromBase(stats.lowestMaxSink, setup.unitVerticalSpeed)));

        // Altitudes convert to whole numbers in setup.unitAltitude; the same zero-as-blank rule
        // applies.
        edtMaxAltitude.setText((stats.maxAltitude == 0) ? "" : Integer.toString(Conversion.convertAltitudeFromBase(stats.maxAltitude, setup.unitAltitude)));

        edtMaxStart.setText((stats.maxStart == 0) ? "" : Integer.toString(Conversion.convertAltitudeFromBase(stats.maxStart, setup.unitAltitude)));

        edtMaxStartLanding.setText((stats.maxStartLanding == 0) ? "" : Integer.toString(Conversion.convertAltitudeFromBase(stats.maxStartLanding, setup.unitAltitude)));

        edtTopLandingCnt.setText((stats.topLandingCnt == 0) ? "" : Integer.toString(stats.topLandingCnt));

        // Runs only on the first call, made from onCreate with unfiltered statistics, so minDate
        // and maxDate cover all logged flights.
        if (!minMaxSet) {
            minDate = stats.minDate;
            maxDate = stats.maxDate;
            startDate = minDate;
            endDate = maxDate;

            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Set button labels
            DateFormat sdfDateStamp = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            cal.setTimeInMillis(minDate);
            btnStartdate.setText(sdfDateStamp.format(cal.getTime()));
            // textOn and textOff both start as the full-range date. A picker later replaces
            // textOn, and setDateFilter(false) copies textOff back into it.
            btnStartdate.setTextOn(btnStartdate.getText());
            btnStartdate.setTextOff(btnStartdate.getText());
            cal.setTimeInMillis(maxDate);
            btnEnddate.setText(sdfDateStamp.format(cal.getTime()));
            btnEnddate.setTextOn(btnEnddate.getText());
            btnEnddate.setTextOff(btnEnddate.getText());
            minMaxSet = true;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_statistics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home navigates up and consumes the event; the other items start their activity and still
        // pass the event to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.menu_addflight:
                createFlight();
                break;
            case R.id.menu_settings:
                viewSettings();
                break;

            case R.id.menu_siteRecords:
                viewSiteRecords();
                break;
            case R.id.menu_wings:
                viewWings();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void viewSiteRecords() {
        Intent intent = new Intent(this, StatisticsSiteRecordsActivity.class);
        // Each launcher passes its own ACTION value as an extra to the activity it starts.
        intent.putExtra("ACTION", 800);
        startActivity(intent);
    }

    private void createFlight() {
        Intent intent = new Intent(this, FlightDetailActivity.class);
        intent.putExtra("ACTION", 100);
        startActivity(intent);
    }

    private void viewSettings() {
        Intent intent = new Intent(this, SetupActivity.class);
        intent.putExtra("ACTION", 300);
        startActivity(intent);
    }

    private void viewWings() {
        Intent intent = new Intent(this, WingActivity.class);
        intent.putExtra("ACTION", 400);
        startActivity(intent);
    }

    /**
     * Formats milliseconds as hours:minutes, dropping seconds; hours do not wrap at 24. For
     * example 3,900,000 ms is 3900 s, that is 1 hour and 5 minutes, giving 1:05, and 90,000,000 ms
     * gives 25:00.
     */
    private String getHours(long msec) {
        String retVal;
        // get hours,minutes only
        long sec = msec / 1000;
        long hrs = sec / 3600;
        long min = sec % 3600 / 60;

        // Minutes below 10 get a leading zero, so minutes take two digits.
        retVal = String.valueOf(hrs) + ":" + (min > 9 ? String.valueOf(min) : "0" + String.valueOf(min));
        return retVal;
    }
}
