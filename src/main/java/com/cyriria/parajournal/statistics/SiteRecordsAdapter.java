/*
 * Fills list rows from a cursor of per-site flight records. newView inflates the row layout,
 * caches its text views in a ViewHolder stored as the view's tag and applies the chosen font.
 * bindView then passes each cursor column through bindColumn, which formats it by a type code:
 * distance in km or miles, altitude in metres or feet, durations as hours:minutes, counts as plain
 * integers, and anything else as text. Even cursor positions get a faint white background and odd
 * ones none, which alternates the row shading.
 */
package com.cyriria.parajournal.statistics;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.custom.TextViewCustom;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.UnitConverter;

public class SiteRecordsAdapter extends CursorAdapter {
    private int layoutResId;
    private Context context;
    /**
     * Supplies the distance and altitude unit choices and the font index for every row.
     */
    private SettingsRow unitSettings;
    /**
     * Working variable for the holder of the row being created or bound; each row keeps its own
     * holder in its tag.
     */
    private ViewHolder holder;

    public SiteRecordsAdapter(Context context, int layoutResId, Cursor c, SettingsRow unitSettings) {
        super(context, c);
        this.layoutResId = layoutResId;
        this.context = context;
        this.unitSettings = unitSettings;
    }

    /**
     * Turns milliseconds into hours:minutes and drops the seconds; e.g. 5,430,000 ms is 5430 s,
     * which gives 1 hour and 1830 % 3600 / 60 = 30 minutes, shown as 1:30. Hours are not capped at
     * 24.
     */
    private String formatDuration(long time) {
        time = time / 1000;
        long hours = time / 3600;
        long minutes = (time % 3600) / 60;

        // Minutes below 10 get a leading zero, so 3,900,000 ms shows as 1:05.
        return String.valueOf(hours) + ":" + (minutes > 9 ? String.valueOf(minutes) : "0" + String.valueOf(minutes));
    }

    /**
     * Formats one cursor column into target by type code: 1 distance, 2 altitude, 3 duration, 4
     * integer count, any other code the stored text.
     */
    private void bindColumn(Cursor cursor, View view, int type, int cursorColumn, TextViewCustom target) {
        String cursorString;

        // When the flights column is hidden, its count is appended to the total time text instead.
        if (cursorColumn == 1 && target.getVisibility() == View.GONE) {
            // Only column 1, the flight count, takes this path. It needs the total time view
            // already filled during this bind, so 1:30 with 4 flights becomes 1:30 (4).
            TextViewCustom totalTimeView = view.findViewById(R.id.statisticSiteRecordTotalTime);
            cursorString = totalTimeView.getText().toString();
            totalTimeView.setText(String.format("%s (%d)", cursorString, cursor.getInt(cursorColumn)));
        } else {
            switch (type) {
                case 1:
                    // UnitConverter already rounds to two decimals and the format then shows one;
                    // e.g. 10 km in miles becomes 6.21 and is shown as 6.2 followed by the mile
                    // label.
                    cursorString = String.format("%.1f%s",
                            UnitConverter.convertKilometersToMiles(cursor.getFloat(cursorColumn), unitSettings.unitDistance),
                            UnitConverter.getDistanceUnitLabel(unitSettings.unitDistance, context));
                    break;
                case 2:
                    // When feet are chosen, altitude is rounded to whole feet, e.g. 1000 m shows
                    // as 3281 followed by the feet label.
                    cursorString = String.format("%d%s",
                            UnitConverter.convertMetersToFeetRounded(cursor.getInt(cursorColumn), unitSettings.unitAltitude),
                            UnitConverter.getAltitudeUnitLabel(unitSettings.unitAltitude, context));
                    break;
                case 3:
                    cursorString = formatDuration(cursor.getLong(cursorColumn));
                    break;
                case 4:
                    cursorString = String.valueOf(cursor.getInt(cursorColumn));
                    break;
                default:
                    // Type 0 and any unknown code show the column exactly as stored text.
                    cursorString = cursor.getString(cursorColumn);
                    break;
            }

            target.setText(cursorString);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // First check if view actually initiated in newView ...
        if (view.getTag() != null) {
            // Views without a tag did not come through newView's holder setup, so they get no text
            // but still get the background below.
            holder = (ViewHolder) view.getTag();

            // Column types for Sites SQL table:
            // 0 text, 1 float, 2 int, 3 long, 4 int.

            bindColumn(cursor, view, 3, 0, holder.totalTime);
            // Must follow the total time binding, because a hidden flights view appends its count
            // to the text written there just before.
            bindColumn(cursor, view, 4, 1, holder.flights);
            // Column 10 holds the site name and is shown as plain text.
            bindColumn(cursor, view, 0, 10, holder.startLocation);
            bindColumn(cursor, view, 1, 2, holder.distance);
            // Column 7 is a second duration, formatted like total time.
            bindColumn(cursor, view, 3, 7, holder.duration);
            // Columns 3 to 6 fill the over-200 to over-20 views as plain integer counts.
            bindColumn(cursor, view, 4, 3, holder.over200);
            bindColumn(cursor, view, 4, 4, holder.over100);
            bindColumn(cursor, view, 4, 5, holder.over50);
            bindColumn(cursor, view, 4, 6, holder.over20);
            bindColumn(cursor, view, 2, 8, holder.maxAltitude);
            bindColumn(cursor, view, 4, 9, holder.topLandings);
        }

        // Set alternating background color for row
        view.setBackgroundColor(Color.argb(cursor.getPosition()%2 == 0 ? 25 : 0, 255, 255, 255));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View newView = LayoutInflater.from(context).inflate(layoutResId, parent, false);

        if (newView != null) {
            // Each view is looked up once here, so bindView avoids repeated findViewById calls for
            // every row it binds.
            holder = new ViewHolder();
            holder.startLocation = newView.findViewById(R.id.statisticSiteRecordStartLocation);
            holder.distance = newView.findViewById(R.id.statisticSiteRecordDistance);
            holder.duration = newView.findViewById(R.id.statisticSiteRecordDuration);
            holder.totalTime = newView.findViewById(R.id.statisticSiteRecordTotalTime);
            holder.flights = newView.findViewById(R.id.statisticSiteRecordFlights);

            holder.maxAltitude = newView.findViewById(R.id.statisticSiteRecordMaxAlt);
            holder.over200 = newView.findViewById(R.id.statisticSiteRecordOver200);
            holder.over100 = newView.findViewById(R.id.statisticSiteRecordOver100);
            holder.over50 = newView.findViewById(R.id.statisticSiteRecordOver50);
            holder.over20 = newView.findViewById(R.id.statisticSiteRecordOver20);
            holder.topLandings = newView.findViewById(R.id.statisticSiteRecordTopLandings);

            // All eleven views use the font path at index useStandardFont of
            // SettingsRow.fontPaths.
            holder.startLocation.setCustomFont(this.context, SettingsRow.fontPaths[unitSettings.useStandardFont]);
            holder.distance.setCustomFont(this.context, SettingsRow.fontPaths[unitSettings.useStandardFont]);
            holder.duration.setCustomFont(this.context, SettingsRow.fontPaths[unitSettings.useStandardFont]);
            holder.totalTime.setCustomFont(this.context, SettingsRow.fontPaths[unitSettings.useStandardFont]);
            holder.flights.setCustomFont(this.context, SettingsRow.fontPaths[unitSettings.useStandardFont]);
            holder.maxAltitude.setCustomFont(this.context, SettingsRow.fontPaths[unitSettings.useStandardFont]);
            holder.over200.setCustomFont(this.context, SettingsRow.fontPaths[unitSettings.useStandardFont]);
            holder.over100.setCustomFont(this.context, SettingsRow.fontPaths[unitSettings.useStandardFont]);
            holder.over50.setCustomFont(this.context, SettingsRow.fontPaths[unitSettings.useStandardFont]);
            holder.over20.setCustomFont(this.context, SettingsRow.fontPaths[unitSettings.useStandardFont]);
            holder.topLandings.setCustomFont(this.context, SettingsRow.fontPaths[unitSettings.useStandardFont]);

            // bindView checks for this tag, and it only fills rows that carry one.
            newView.setTag(holder);
        }

        return newView;
    }


    /**
     * Caches the eleven text views of one row; a single instance is stored as the tag of each
     * inflated row.
     */
    static class ViewHolder {
        TextViewCustom startLocation;
        TextViewCustom distance;
        TextViewCustom duration;
        TextViewCustom totalTime;
        TextViewCustom flights;
        TextViewCustom maxAltitude;
        TextViewCustom over200;
        TextViewCustom over100;
        TextViewCustom over50;
        TextViewCustom over20;
        TextViewCustom topLandings;
    }

}
