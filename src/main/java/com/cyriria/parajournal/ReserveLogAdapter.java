/*
 * A cursor adapter that inflates one given layout per row and binds the cursor's _id and duration
 * columns into two text views. Each filled view gets the font chosen in the settings, and rows
 * alternate between transparent and faintly tinted backgrounds.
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

public class ReserveLogAdapter extends CursorAdapter {

    private int layout;
    private Context context;
    private Setup setup;

    public ReserveLogAdapter( Context _context, int _layout, Cursor _c, Setup _setup )
    {
        super(_context,_c);
        layout = _layout;
        context = _context;
        setup = _setup;
    }

    /**
     * For the duration column the value is shown as h:mm in the flight-time view and _view is not
     * used; any other column is shown as its raw string in the view with id _view, which is
     * skipped when the layout lacks that view.
     */
    private void bindString( Cursor _c, View _rowView, String _column, int _view ) {
        TextViewCustom tvText;
        String completeText;
        if ( _column == "duration" ) {
            tvText = _rowView.findViewById(R.id.wingFlightTime);
            completeText = getHours(_c.getLong(_c.getColumnIndex(_column)));
            tvText.setText(completeText);
        } else {
            String value = _c.getString(_c.getColumnIndex(_column));
            tvText = _rowView.findViewById(_view);
            if (tvText != null)
                tvText.setText(value);
        }

        // The font is applied to whichever view was filled above.
        if ( tvText != null )
            tvText.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(layout, parent, false);

        return rowView;
    }

    @Override
    public void bindView(View _rowView, Context context, Cursor _c) {
        bindString(_c, _rowView, "_id", R.id.wingWing );

        bindString(_c, _rowView, "duration", R.id.wingFlightTime );

        // Alternate the row background
        if ( (_c.getPosition()%2) == 0 )
            _rowView.setBackgroundColor(Color.argb( 0, 0xFF, 0xFF, 0xFF ));
        else
            _rowView.setBackgroundColor(Color.argb( 25, 0xFF, 0xFF, 0xFF ));
    }

    /**
     * Truncates to whole minutes without wrapping hours at 24: 5,430,000 ms gives 5430 s, which is
     * 1 hour and 30 minutes, so "1:30"; 125,000 ms gives "0:02".
     */
    private String getHours(long _millies) {
        String retVal;
        long seconds = _millies/1000;
        long hours = seconds/3600;
        long minutes = (seconds%3600)/60;

        retVal = String.valueOf( hours );
        retVal += ":";

        retVal += ( minutes > 9 ) ? String.valueOf( minutes ) : "0" + String.valueOf( minutes );

        return retVal;
    }
}
