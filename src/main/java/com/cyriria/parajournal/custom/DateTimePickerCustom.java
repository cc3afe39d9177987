/*
 * Edits one instant through a date spinner and a time spinner built in code, reading and writing
 * their fields in UTC. setDateTimeMillis fills both pickers and remembers the value for reset();
 * getDateTimeMillis rebuilds the instant from whatever the pickers show at that moment.
 */
package com.cyriria.parajournal.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A date picker above a time picker for one instant. Flight times are wall-clock times stored as
 * UTC, so the pickers show the UTC fields of the value.
 */
public class DateTimePickerCustom extends LinearLayout {
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private long initialMillis;

    public DateTimePickerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Child 0 is the date picker and child 1 the time picker; callers that reach the pickers
        // by index depend on this order.
        datePicker = new DatePicker(context, null, 0, com.cyriria.parajournal.R.style.SpinnerDatePicker);
        timePicker = new TimePicker(context, null, 0, com.cyriria.parajournal.R.style.SpinnerTimePicker);
        addView(datePicker);
        addView(timePicker);
    }

    private static Calendar utcCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /** Shows the given instant; reset() returns to it. */
    public void setDateTimeMillis(long millis) {
        initialMillis = millis;
        Calendar calendar = utcCalendar();
        calendar.setTimeInMillis(millis);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
    }

    public long getDateTimeMillis() {
        Calendar calendar = utcCalendar();
        // clear() zeroes seconds and milliseconds, so the result is always whole minutes: a value
        // shown from 13:45:30.500 reads back as 13:45:00.000. The month is 0-based in both
        // Calendar and DatePicker, so it passes across unchanged.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute());
        return calendar.getTimeInMillis();
    }

    public void setIs24HourView(boolean is24HourView) {
        timePicker.setIs24HourView(is24HourView);
    }

    public void reset() {
        setDateTimeMillis(initialMillis);
    }
}
