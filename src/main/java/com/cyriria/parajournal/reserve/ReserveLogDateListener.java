/*
 * Receives the date picked in the add screen's dialog, shows it in the activity's date field in
 * the device's date format and stores it in eventTime as epoch milliseconds. The month is
 * zero-based, as in Calendar, and the time of day stays that of the moment of picking.
 */
package com.cyriria.parajournal.reserve;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.util.Calendar;

class ReserveLogDateListener implements DatePickerDialog.OnDateSetListener {
    final ReserveLogAddActivity activity;

    ReserveLogDateListener(ReserveLogAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);
        activity.dateField.setText(DateFormat.getDateFormat(activity.getApplicationContext()).format(cal.getTime()));
        activity.eventTime = cal.getTimeInMillis();
    }
}
