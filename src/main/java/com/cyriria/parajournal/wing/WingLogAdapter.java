/*
 * Turns wing log cursor rows into list rows. newView inflates the row layout and caches its child
 * views in a LogRowHolder stored as the row's tag. bindView gets the holder back and fills the
 * type icon, date, operator and notes, then shades alternate rows. The four type icons are loaded
 * once, when the adapter is constructed. The holder field is overwritten by each newView and
 * bindView call and is read during that same bind.
 */
package com.cyriria.parajournal.wing;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.custom.TextViewCustom;
import com.cyriria.parajournal.setup.SettingsRow;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Adapter for displaying individual wing logs in list form
 */
public class WingLogAdapter extends CursorAdapter {

    /**
     * One icon per event type code 0–3, the codes WingLogAddActivity stores.
     */
    private Drawable periodicalIcon;
    private Drawable repairIcon;
    private Drawable lineAdjustmentIcon;
    private Drawable otherIcon;
    private Context context;
    private int layoutId;
    private SettingsRow settings;
    /**
     * The holder most recently set. The eventDate branch of bindColumn writes to this holder
     * instead of its view argument, so bindView must set it first.
     */
    private LogRowHolder holder;

    public WingLogAdapter(Context context, int layout, Cursor c, SettingsRow settings) {
        super(context, c);
        this.layoutId = layout;
        this.context = context;
        this.settings = settings;
        loadIcons();
    }

    /**
     * Load the icons used for rows from the resources folder
     */
    private void loadIcons() {
        this.periodicalIcon = context.getResources().getDrawable(R.drawable.reservelogtypeperiodical);
        this.repairIcon = context.getResources().getDrawable(R.drawable.winglogtyperepair);
        this.lineAdjustmentIcon = context.getResources().getDrawable(R.drawable.winglogtypelineadjustment);
        this.otherIcon = context.getResources().getDrawable(R.drawable.reservelogtypeother);
    }

    /**
     * Chooses by column name: eventType picks an icon, eventDate formats a date, and any other
     * column is shown as an integer. Example: eventType 1 shows repairIcon.
     */
    private void bindColumn(Cursor cursor, String columnName, View view) {

        if (columnName.equals("eventType")) {
            ImageView imageView = (ImageView) view;
            int index = cursor.getColumnIndex(columnName);
            int typeInt = cursor.getInt(index);
            Drawable img = null;

            switch (typeInt) {
                case 0:
                    img = periodicalIcon;
                    break;
                case 1:
                    img = repairIcon;
                    break;
                case 2:
                    img = lineAdjustmentIcon;
                    break;
                case 3:
                    img = otherIcon;
                    break;
            }

            // For a code outside 0–3, img stays null and the recycled row keeps the image it
            // already had.
            if (img != null) {
                imageView.setImageDrawable(img);
            }

        } else if (columnName.equals("eventDate")) {
            int index = cursor.getColumnIndex(columnName);
            long dateTime = cursor.getLong(index);
            Calendar eventDate = Calendar.getInstance();
            eventDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            eventDate.setTimeInMillis(dateTime);
            // The stored epoch milliseconds are shown in the locale's short date format.
            holder.dateView.setText(android.text.format.DateFormat.getDateFormat(context).format(eventDate.getTime()));
        } else {
            int index, value;
            index = cursor.getColumnIndex(columnName);
            // Any other column is read as an int and shown as decimal text.
            value = cursor.getInt(index);
            String text = Integer.toString(value);

            TextView textView = (TextView) view;
            if (textView != null) {
                textView.setText(text);
            }
        }
    }

    /**
     * Handles binding Log Entry text columns
     */
    private void bindTextColumn(Cursor cursor, String columnName, View view) {

        int index = cursor.getColumnIndex(columnName);
        String text = cursor.getString(index);

        TextView textView = (TextView) view;
        if (textView != null) {
            textView.setText(text);
        }

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The holder comes back from the tag set in newView, because recycled rows reach bindView
        // without a new newView call.
        if (view.getTag() != null) {
            holder = (LogRowHolder) view.getTag();

            bindColumn(cursor, "eventType", holder.typeIcon);
            bindColumn(cursor, "eventDate", holder.dateView);
            bindTextColumn(cursor, "operator", holder.operatorView);
            bindTextColumn(cursor, "notes", holder.notesView);
        }

        // Even positions are transparent and odd positions get white at alpha 25 of 255, giving
        // stripes. Example: position 3 → 3 % 2 = 1 → argb(25, 255, 255, 255).
        int bg = Color.argb((cursor.getPosition() % 2 == 0) ? 0 : 25, 255, 255, 255);
        view.setBackgroundColor(bg);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Use layout inflater to create a row
        LayoutInflater vi = LayoutInflater.from(context);
        // attachToRoot is false because the list adds the row itself.
        View v = vi.inflate(layoutId, parent, false);

        if (v != null) {

            holder = new LogRowHolder();
            holder.typeIcon = v.findViewById(R.id.wingLogType);
            holder.dateView = v.findViewById(R.id.wingLogDate);
            holder.operatorView = v.findViewById(R.id.wingLogOperator);
            holder.notesView = v.findViewById(R.id.wingLogNotes);

            // All three text views get the font the settings select.
            holder.dateView.setCustomFont(this.context, SettingsRow.fontPaths[settings.useStandardFont]);
            holder.operatorView.setCustomFont(this.context, SettingsRow.fontPaths[settings.useStandardFont]);
            holder.notesView.setCustomFont(this.context, SettingsRow.fontPaths[settings.useStandardFont]);

            v.setTag(holder);

        }
        return v;
    }

    /**
     * View holder caching the child views of a row
     */
    private static class LogRowHolder {
        /**
         * The three text fields use the custom view type so setCustomFont can be applied to them.
         */
        ImageView typeIcon;
        TextViewCustom dateView;
        TextViewCustom operatorView;
        TextViewCustom notesView;
    }
}
