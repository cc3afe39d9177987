package com.cyriria.parajournal.statistics;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sets the report end from the picked date, then refreshes the statistics.
 */
class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
    // Handle OK and define end of report time from given input.

    final StatisticsActivity activity;

    EndDateSetListener(StatisticsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Both DatePicker and Calendar count months from zero, so monthOfYear is passed through
        // unchanged. The end is the last millisecond of the day in UTC, so its flights count.
        calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        activity.selectedEndDate = calendar.getTimeInMillis();

        DateFormat dateFormat =
                DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        // The toggle's "on" text shows the picked date in the default locale's medium style, read
        // in UTC like the calendar, so a zone behind UTC doesn't show the day before.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        activity.endDateButton.setTextOn(dateFormat.format(calendar.getTime()));

        // Update statistics
        activity.setDateFilterEnabled(true);
    }
}
