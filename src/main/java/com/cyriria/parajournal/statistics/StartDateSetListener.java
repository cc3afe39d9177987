package com.cyriria.parajournal.statistics;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sets the report start from the picked date, then refreshes the statistics.
 */
class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
    // Handle OK and define start of report time from given input.

    final StatisticsActivity activity;

    StartDateSetListener(StatisticsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Both DatePicker and Calendar count months from zero, so monthOfYear is passed through
        // unchanged. The start is midnight UTC, to the millisecond.
        calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        activity.selectedStartDate = calendar.getTimeInMillis();

        DateFormat dateFormat =
                DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        // The toggle's "on" text shows the picked date in the default locale's medium style, read
        // in UTC like the calendar, so a zone behind UTC doesn't show the day before.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        activity.startDateButton.setTextOn(dateFormat.format(calendar.getTime()));

        // Update statistics
        activity.setDateFilterEnabled(true);
    }
}
