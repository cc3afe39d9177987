/*
 * Receives the date chosen in WingLogAddActivity's picker. It shows the date in the locale's date
 * format and stores it as epoch milliseconds for saving.
 */
package com.cyriria.parajournal.wing;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.util.Calendar;

class WingLogDateSetListener implements DatePickerDialog.OnDateSetListener {
	final WingLogAddActivity activity;

	WingLogDateSetListener(WingLogAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // getInstance starts from the current moment and set changes only year, month and day, so
        // the stored value keeps the current time of day.
        Calendar cal = Calendar.getInstance();
		// monthOfYear is already zero-based, as Calendar expects
		cal.set(year, monthOfYear, dayOfMonth);
        java.text.DateFormat dt = DateFormat.getDateFormat(activity.getApplicationContext());
		activity.dateField.setText(dt.format(cal.getTime()));
		activity.eventTimeMillis = cal.getTimeInMillis();
	}
}
