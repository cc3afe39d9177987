/*
 * Turns each row of a cursor of wing totals into a list row, showing the "_id" column as the wing
 * name and the "duration" column, in milliseconds, as hours and minutes. newView inflates the row
 * layout passed to the constructor, and bindView fills the row through bindString and stripes
 * alternate rows. bindString converts the duration with getHours and applies the font chosen in
 * setup each time a row is bound.
 */
package com.cyriria.parajournal;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.cyriria.parajournal.custom.TextViewCustom;

/**
 * A {@link CursorAdapter} for {@link WingActivity}
 */
public class WingAdapter extends CursorAdapter {

    private int layout;
    private Context context;
    private Setup setup;

    public WingAdapter(Context context, int layout, Cursor cursor, Setup setup) {
        super(context, cursor);
        this.layout = layout;
        this.context = context;
        this.setup = setup;
    }

    private void bindString(Cursor cursor, View rowView, String sqlField, int viewId) {
        String timer;
        TextViewCustom textView = null;

        // bindView passes the literal "duration" to pick this branch; every other field is read as
        // a string and written to the view id it is given.
        if (sqlField == "duration") {
            textView = rowView.findViewById(R.id.wingFlightTime);
            timer = getHours(cursor.getLong(cursor.getColumnIndex(sqlField)));
            textView.setText(timer);
        } else {
            String value = cursor.getString(cursor.getColumnIndex(sqlField));
            textView = rowView.findViewById(viewId);

            if (textView != null) {
                textView.setText(value);
            }
        }

        if (textView != null) {
            textView.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(layout, parent, false);
        return rowView;
    }

    @Override
    public void bindView(View rowView, Context context, Cursor cursor) {

        bindString(cursor, rowView, "_id", R.id.wingWing);
        bindString(cursor, rowView, "duration", R.id.wingFlightTime);

        // Even positions get a fully transparent background and odd positions a faint white
        // overlay of alpha 25 out of 255.
        if (cursor.getPosition() % 2 == 0) {
            rowView.setBackgroundColor(Color.argb(0, 255, 255, 255));
        } else {
            rowView.setBackgroundColor(Color.argb(25, 255, 255, 255));
        }


    }

    /**
     * Truncates to whole minutes and zero-pads only the minutes: 5,430,000 ms is 5430 s, which is
     * 1 hour and 30 minutes, so "1:30"; 3,900,000 ms gives "1:05". Hours are not capped, so
     * 90,000,000 ms gives "25:00".
     */
    private String getHours(long mS) {
        String retVal;
        long total_secs = mS / 1000;
        long hours = total_secs / 3600;
        long minutes = (total_secs % 3600) / 60;

        retVal = String.valueOf(hours) + ":";
        if (minutes > 9) {
            retVal += String.valueOf(minutes);
        } else {
            retVal += "0" + String.valueOf(minutes);
        }


        return retVal;
    }

}
