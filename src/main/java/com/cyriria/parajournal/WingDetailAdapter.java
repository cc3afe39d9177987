/*
 * Binds each wing-history row from the cursor by column position: 0 is a date in milliseconds, 1
 * is the operator and 2 is the notes. newView inflates the row, looks up its three text views
 * once, sets their font and stores them in a ViewHolder as the view's tag. bindView reuses that
 * holder for every later bind of the recycled view. Dates are formatted in UTC with the device's
 * date pattern, matching the UTC calendar WingDetailAddActivity uses to store them.
 */
package com.cyriria.parajournal;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.cyriria.parajournal.custom.TextViewCustom;

import java.util.Calendar;
import java.util.TimeZone;

public class WingDetailAdapter extends CursorAdapter {

    private int layout;
    private Context context;
    private Setup setup;
    private ViewHolder viewHolder;
    private static final int TEXT = 0;
    private static final int DATE = 1;

    public WingDetailAdapter(Context context, int layout, Cursor cursor, Setup setup) {
        super(context, cursor);
        this.layout = layout;
        this.context = context;
        this.setup = setup;
    }

    /**
     * DATE reads the column as a long and formats it; TEXT, and any unknown bind type, writes the
     * column's string unchanged.
     */
    private void bindString(Cursor cursor, View rowView, int bindType, int sqlField, TextViewCustom textView) {

        switch (bindType) {
            case DATE:
                textView.setText(getDate(cursor.getLong(sqlField)));
                break;

            case TEXT:
            default:
                textView.setText(cursor.getString(sqlField));
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(layout, parent, false);

        // The holder is attached only to a view that was actually inflated; bindView checks for
        // the tag before using it.
        if (rowView != null) {

            // Use a View Holder
            viewHolder = new ViewHolder();

            viewHolder.wingDetailDate = rowView.findViewById(R.id.wingDetailDate);
            viewHolder.wingDetailOperator = rowView.findViewById(R.id.wingDetailOperator);
            viewHolder.wingDetailNotes = rowView.findViewById(R.id.wingDetailNotes);

            // Fonts are set once per inflated view here rather than on every bind, because
            // recycled views keep them.
            viewHolder.wingDetailDate.setCustomFont(this.context, Setup.FONTLIST[setup.useStandardFont]);
            viewHolder.wingDetailOperator.setCustomFont(this.context, Setup.FONTLIST[setup.useStandardFont]);
            viewHolder.wingDetailNotes.setCustomFont(this.context, Setup.FONTLIST[setup.useStandardFont]);

            rowView.setTag(viewHolder);
        }
        return rowView;
    }

    @Override
    public void bindView(View rowView, Context context, Cursor cursor) {

        // A view without a holder keeps its old text and only gets the stripe below.
        if (rowView.getTag() != null) {
            viewHolder = (ViewHolder) rowView.getTag();
            // Positions 0, 1 and 2 must be the date, operator and notes in that order in the
            // loader's query; this is not the table's order, in which column 0 is _id.
            bindString(cursor, rowView, DATE, 0, viewHolder.wingDetailDate);
            bindString(cursor, rowView, TEXT, 1, viewHolder.wingDetailOperator);
            bindString(cursor, rowView, TEXT, 2, viewHolder.wingDetailNotes);
        }

        // The striping is the reverse of WingAdapter: here even positions get the faint white
        // overlay of alpha 25 and odd positions are transparent.
        if (cursor.getPosition() % 2 == 0) {
            rowView.setBackgroundColor(Color.argb(25, 255, 255, 255));
        } else {
            rowView.setBackgroundColor(Color.argb(0, 255, 255, 255));
        }
    }

    private String getDate(long value) {
        // Let's convert the DateTime to an actual date
        Calendar ts = Calendar.getInstance();
        // The stored value carries the picked day in UTC, so reading it in UTC shows that same day
        // whatever the device's time zone.
        ts.setTimeZone(TimeZone.getTimeZone("UTC"));
        ts.setTimeInMillis(value);

        // Formatted with the user's locale date pattern, so the order of day, month and year
        // varies by device, and read in UTC like the calendar.
        java.text.DateFormat format = DateFormat.getDateFormat(context);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(ts.getTime());
    }

    /**
     * Holds a row's three text views so that bindView avoids repeated findViewById calls.
     */
    static class ViewHolder {
        TextViewCustom wingDetailDate;
        TextViewCustom wingDetailOperator;
        TextViewCustom wingDetailNotes;
    }
}
