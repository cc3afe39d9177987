/*
 * Shows a flight log's statistics and lets the user narrow them to a date range. onCreate loads
 * settings before building the views, then shows unfiltered statistics. The first showStatistics
 * call records the earliest and latest flight dates, which become both the default range and the
 * labels on the two date toggle buttons. Choosing a date opens a DatePickerDialog through
 * showDialog and onCreateDialog. setDateFilterEnabled switches the three toggle buttons together
 * and reloads the figures for the selected range through computeStatistics. The options menu opens
 * other screens; the site records one only opens when premium is unlocked.
 */
package com.cyriria.parajournal.statistics;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ToggleButton;

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.custom.EditTextCustom;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.billing.Billing;
import com.cyriria.parajournal.flightdetail.FlightDetailActivity;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.setup.SetupActivity;
import com.cyriria.parajournal.utilities.AnalyticsLogger;
import com.cyriria.parajournal.utilities.UnitConverter;
import com.cyriria.parajournal.wing.WingActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

// Flight statistics page with an optional date filter

public class StatisticsActivity extends FragmentActivity {

	/**
	 * Output fields, each given the font chosen in settings by initViews. totalTimeInclStartup is
	 * written only when a starting duration or flight count is configured.
	 */
	private EditTextCustom 
		totalTimeInclStartup,
		totalTime,
		flightTimeAvgPerYear,
		totalTimeNoSoar,
		totalTimeFootLaunch,
		totalTimeTow,
		totalTimeTandem,
		totalTimePowered,
		longestFlightDistance,
		xcCount200km, 
		xcCount100km, 
		xcCount50km, 
		xcCount20km,
		longestFlightTime,
		highestMaxClimb, 
		lowestMaxSink,
		highestMaxAltitude,
		highestStart, 
		highestStartLanding,
		topLandingCnt;

	/**
	 * Package-private, so classes in the same package can reach these buttons and the selected
	 * dates.
	 */
	ToggleButton startDateButton, endDateButton;
	private ToggleButton clearFilterButton;

	/**
	 * Selected filter range in milliseconds, passed unchanged to computeStatistics; it starts as
	 * the full range found on first load.
	 */
	long selectedStartDate, selectedEndDate;

	private SettingsRow settings;
	private FlightLogDatabase dataHelper; 
	/**
	 * Stays false until the first showStatistics call, so minDate, maxDate and the button labels
	 * come from the unfiltered load and are never narrowed by later filtered results.
	 */
	private boolean dataLoaded = false;
	private long minDate, maxDate;

	// Formats a duration in milliseconds as h:mm
	private String formatMinutes(long millis) {
		// Integer division drops seconds and wraps minutes into hours, so 5,430,000 ms is 90
		// minutes and shows as "1:30", and 65 minutes shows as "1:05".
		long totalMinutes = millis / 1000 / 60;
		long hours = totalMinutes / 60;
		long minutes = totalMinutes % 60;
		String zeroFill = minutes > 9 ? "" :  "0";
		return Long.toString(hours) + ':' + zeroFill + Long.toString(minutes);
	}

	private void openFlightDetail() {
		Intent intent = new Intent(this, FlightDetailActivity.class);
		intent.putExtra("ACTION", 100);
		startActivity(intent);
	}

	private void openSiteRecords() {
		// Returns silently when premium is not unlocked, so the menu item then does nothing.
		if (!Billing.isPremiumUnlocked(this)) return;
		Intent intent = new Intent(this, StatisticsSiteRecordsActivity.class);
		intent.putExtra("ACTION", 800);
		startActivity(intent);
	}

	private void openWings() {
		Intent intent = new Intent(this, WingActivity.class);
		intent.putExtra("ACTION", 400);
		startActivity(intent);
	}

	private void openSetup() {
		Intent intent = new Intent(this, SetupActivity.class);
		intent.putExtra("ACTION", 300);
		startActivity(intent);
	}

	/**
	 * The clear-filter button always gets the opposite checked state of the two date buttons.
	 * Turning the filter off resets the range to the stored full range before reloading. Either
	 * way, the figures are always recomputed.
	 */
	final void setDateFilterEnabled(boolean filterOn) {
		clearFilterButton.setChecked(!filterOn);
		startDateButton.setChecked(filterOn);
		endDateButton.setChecked(filterOn);
		if (!filterOn) {
			selectedStartDate = minDate;
			selectedEndDate = maxDate;
		}
		showStatistics(dataHelper.computeStatistics(selectedStartDate, selectedEndDate));
	}

	/**
	 * Both listeners are created with this activity during field initialization, before onCreate
	 * runs.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new StartDateSetListener(this);

	private DatePickerDialog.OnDateSetListener endDateListener = new EndDateSetListener(this);

	private void initViews() {
		// Hides the row when both starting values are zero, the same test showStatistics uses
		// before writing this field.
		findViewById(R.id.totalTimeInclStartupField).setVisibility(settings.statsStartDuration == 0 && settings.statsStartFlightCount == 0 ? View.GONE : View.VISIBLE);
		// Each field's font comes from SettingsRow.fontPaths indexed by settings.useStandardFont,
		// so settings must already be loaded.
		totalTimeInclStartup =         findViewById(R.id.totalTimeInclStartup);	totalTimeInclStartup.setCustomFont          (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		totalTime =                    findViewById(R.id.totalTime);	            totalTime.setCustomFont                     (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		flightTimeAvgPerYear =     findViewById(R.id.flightTimeAvgPerYear);		   flightTimeAvgPerYear.setCustomFont     (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		totalTimeNoSoar =          findViewById(R.id.totalTimeNoSoar);	            totalTimeNoSoar.setCustomFont          (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		totalTimeFootLaunch =      findViewById(R.id.totalTimeFootLaunch);	        totalTimeFootLaunch.setCustomFont      (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		totalTimeTow =             findViewById(R.id.totalTimeTow);	            totalTimeTow.setCustomFont             (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		totalTimeTandem =          findViewById(R.id.totalTimeTandem);	            totalTimeTandem.setCustomFont          (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		totalTimePowered =         findViewById(R.id.totalTimePowered);	        totalTimePowered.setCustomFont         (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);

		longestFlightDistance =    findViewById(R.id.longestFlightDistance);		   longestFlightDistance.setCustomFont     (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		xcCount200km =             findViewById(R.id.xcCount200km);	            xcCount200km.setCustomFont                  (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		xcCount100km =             findViewById(R.id.xcCount100km);	            xcCount100km.setCustomFont                  (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		xcCount50km =              findViewById(R.id.xcCount50km);	                xcCount50km.setCustomFont                   (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		xcCount20km =              findViewById(R.id.xcCount20km);	                xcCount20km.setCustomFont                   (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		longestFlightTime =        findViewById(R.id.longestFlightTime);	        longestFlightTime.setCustomFont             (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		highestMaxClimb =          findViewById(R.id.highestMaxClimb);	            highestMaxClimb.setCustomFont               (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		lowestMaxSink =            findViewById(R.id.lowestMaxSink);	            lowestMaxSink.setCustomFont                 (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		highestMaxAltitude =       findViewById(R.id.highestMaxAltitude);	        highestMaxAltitude.setCustomFont            (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		highestStart =             findViewById(R.id.highestStart);	            highestStart.setCustomFont                  (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
		highestStartLanding =      findViewById(R.id.highestStartLanding);	        highestStartLanding.setCustomFont           (this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);

		topLandingCnt =          findViewById(R.id.topLandingCnt);	        topLandingCnt.setCustomFont 	(this.getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);

		// Initial states match setDateFilterEnabled(false) without triggering a reload.
		startDateButton = findViewById(R.id.btnStatsStartdate);
		startDateButton.setChecked(false);
		endDateButton = findViewById(R.id.btnStatsEnddate);
		endDateButton.setChecked(false);
		clearFilterButton = findViewById(R.id.btnClearFilter);
		clearFilterButton.setChecked(true);
	}

	/**
	 * Counts shown in brackets are blank when zero, so an empty range reads "0:00 ()". The startup
	 * row converts statsStartDuration from hours to milliseconds: 10 hours plus 2 hours flown
	 * shows "12:00". Its count stays blank when no flight falls in the range, even if a starting
	 * count is set.
	 */
	private void showStatistics(Statistics values) {
		// Show total time / flight count including the startup hours and flights
		if (settings.statsStartDuration != 0 || settings.statsStartFlightCount != 0)
			totalTimeInclStartup.setText(formatMinutes(values.totalTime + settings.statsStartDuration * 60L * 60 * 1000) + " (" + (values.totalTimeCnt == 0? "" : Integer.toString(values.totalTimeCnt + settings.statsStartFlightCount)) + ")");
		totalTime.setText(formatMinutes(values.totalTime)+ " (" + (values.totalTimeCnt == 0? "" : Integer.toString(values.totalTimeCnt)) + ")");
		double totalDays = values.totalPeriod / (1000.0f * 60 * 60 * 24);
		// Scales flight time to a year of 365.25 days. For example, 30 hours over a 730.5-day span
		// gives 30 / 730.5 × 365.25 = 15 hours, shown as "15:00". With no flights or a single
		// flight, totalPeriod is 0 and the average shows "0:00".
		if (totalDays > 0) {
			// totalTimeAvgPerYear: (fly time / totalDays) * 365.25 (accounts for leap years)
			flightTimeAvgPerYear.setText(formatMinutes((long)((values.totalTime / (values.totalPeriod / (1000.0f * 60 * 60 * 24))) * 365.25f)));
		} else
			flightTimeAvgPerYear.setText(formatMinutes(0));

		// Times and counts for no-soar, foot launch, tow, tandem and powered flights
		totalTimeNoSoar.setText(formatMinutes(values.noSoarTime) + " (" + (values.noSoarCnt == 0 ? "" : Integer.toString(values.noSoarCnt)) + ")");
			totalTimeFootLaunch.setText(formatMinutes(values.footTime) + " (" + (values.footCnt == 0 ? "" : Integer.toString(values.footCnt)) + ")");
		totalTimeTow.setText(formatMinutes(values.towTime) + " (" + (values.towCnt == 0 ? "" : Integer.toString(values.towCnt)) + ")");
		totalTimeTandem.setText(formatMinutes(values.tandemTime) + " (" + (values.tandemCnt == 0 ? "" : Integer.toString(values.tandemCnt)) + ")");

		totalTimePowered.setText(formatMinutes(values.poweredTime) + " (" + (values.poweredCnt == 0 ? "" : Integer.toString(values.poweredCnt)) + ")");
		// Zero distance, climb, sink or altitude shows as blank rather than converted; nonzero
		// values are converted by the units chosen in settings.
		longestFlightDistance.setText(values.longestFlightDistance == 0 ? "" : Float.toString(UnitConverter.convertKilometersToMiles(values.longestFlightDistance, settings.unitDistance)));
		xcCount200km.setText(values.xcCount200km == 0 ? "" : Integer.toString(values.xcCount200km));
		xcCount100km.setText(values.xcCount100km == 0 ? "" : Integer.toString(values.xcCount100km));
		xcCount50km.setText(values.xcCount50km == 0 ? "" : Integer.toString(values.xcCount50km));
		xcCount20km.setText(values.xcCount20km == 0 ? "" : Integer.toString(values.xcCount20km));

		// Unlike the records below it, the longest flight time is always shown, as "0:00" when
		// there are no flights.
		longestFlightTime.setText(formatMinutes(values.longestFlightTime));
		highestMaxClimb.setText(values.highestMaxClimb == 0 ? "" : Float.toString(UnitConverter.convertMetersToFeetDecimal(values.highestMaxClimb, settings.unitVerticalSpeed)));
		lowestMaxSink.setText(values.lowestMaxSink == 0 ? "" : Float.toString(UnitConverter.convertMetersToFeetDecimal(values.lowestMaxSink, settings.unitVerticalSpeed)));
		highestMaxAltitude.setText(values.highestMaxAltitude == 0 ? "" : Integer.toString(UnitConverter.convertMetersToFeetRounded(values.highestMaxAltitude, settings.unitAltitude)));
		highestStart.setText(values.highestStart == 0 ? "" : Integer.toString(UnitConverter.convertMetersToFeetRounded(values.highestStart, settings.unitAltitude)));
		highestStartLanding.setText(values.highestStartLanding == 0 ? "" : Integer.toString(UnitConverter.convertMetersToFeetRounded(values.highestStartLanding, settings.unitAltitude)));

		topLandingCnt.setText(values.topLandingCnt == 0 ? "" : Integer.toString(values.topLandingCnt));

		// Runs once, on the first unfiltered result, to fix the full date range and label the two
		// date buttons with it.
		if (!dataLoaded) {
			minDate = values.minDate;
			maxDate = values.maxDate;
			selectedStartDate = minDate;
			selectedEndDate = maxDate;

			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
			cal.setTimeInMillis(minDate);
			startDateButton.setText(formatter.format(cal.getTime()));
			// The on and off texts are set to the same date, so toggling a button's checked state
			// does not change its label.
			startDateButton.setTextOff(startDateButton.getText());
			startDateButton.setTextOn( startDateButton.getText());
			cal.setTimeInMillis(maxDate);
			endDateButton.setText(formatter.format(cal.getTime()));
			endDateButton.setTextOff(endDateButton.getText());
			endDateButton.setTextOn(endDateButton.getText());
			dataLoaded = true;
		}
	}

	// Date picker dialogs for the start and end of the filter range
	protected Dialog onCreateDialog(int id) {
		// The UTC calendar splits the stored milliseconds into year, zero-based month and day, as
		// DatePickerDialog expects. Id 100 opens at the selected start date and id 200 at the
		// selected end date; any other id returns null.
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		switch (id) {
		case 100:
			cal.setTimeInMillis(selectedStartDate);
			return new DatePickerDialog(this, 
					startDateListener, 
					cal.get(Calendar.YEAR), 
					cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
		case 200:
			cal.setTimeInMillis(selectedEndDate);
			return new DatePickerDialog(this, 
					endDateListener, 
					cal.get(Calendar.YEAR), 
					cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
		}
		return null;
	}

	public void showStartDatePickerDialog(View v) {
		showDialog(100);
	}

	public void showEndDatePickerDialog(View v) {
		showDialog(200);
	}

	/**
	 * Drops the date filter and reloads the statistics for the full range.
	 */
	public void clearFilter(View v) {
		setDateFilterEnabled(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics); 
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true); 
		}
		dataHelper = FlightLogDatabase.getInstance(this);
		// initViews and showStatistics both dereference settings, so it must be set before either
		// runs.
		settings = dataHelper.getSettings(); 	// be sure to get settings early on...
		initViews();
		// The first load goes through getStatistics without a range; its minDate and maxDate
		// become the full range used later by the filter.
		Statistics values = dataHelper.getStatistics();
		showStatistics(values);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_statistics, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation returns true directly; the other items start their screen and then fall
		// through to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		case R.id.menu_addflight: this.openFlightDetail(); break;
		case R.id.menu_wings: this.openWings(); break;
		case R.id.menu_siteRecords: this.openSiteRecords(); break;
		case R.id.menu_settings: this.openSetup(); break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The database is opened again in both onStart and onResume, before any query runs on
		// return to this screen.
		dataHelper.ensureOpen();
		AnalyticsLogger.trackScreen(this, "StatisticsActivity");
	}

	@Override
	public void onStart() {
		super.onStart();
		dataHelper.ensureOpen();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
