/*
 * Turns each cursor record of the flight log into a list row. newView inflates the layout, caches
 * its child views in a ViewHolder stored as the view's tag, and sets fonts. bindView then reads
 * that holder and fills every field through bindField, bindTextField and bindNumberField,
 * converting units from the SettingsRow, before tinting the background and greying busy rows.
 * Drawables and the wind arrow are loaded once in the constructor and shared by all rows. The
 * holder field is shared state that is overwritten on each bind and read inside bindField for the
 * date and time.
 */
package com.cyriria.parajournal.flightlog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.custom.TextViewCustom;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.UnitConverter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Binds one flight row per cursor record. Fonts and unit settings are fixed when the adapter or
 * the row view is created.
 */
public class FlightLogAdapter extends CursorAdapter {

    /**
     * Indexed directly by the cloudCover column, so that value must lie in 0 to 8. Several covers
     * share one icon: a cover of 4 picks index 4, the cloud345 drawable, as do 3 and 5.
     */
    private static final Integer[] cloudIconIds = new Integer[]{
            R.drawable.cloud0,
            R.drawable.cloud12,
            R.drawable.cloud12,
            R.drawable.cloud345,
            R.drawable.cloud345,
            R.drawable.cloud345,
            R.drawable.cloud67,
            R.drawable.cloud67,
            R.drawable.cloud8
    };
    /**
     * Filled from cloudIconIds in loadResources, one drawable per index, so the same Drawable
     * objects are reused on every row.
     */
    private Drawable[] cloudDrawables;
    private Drawable footStartDrawable, winchStartDrawable;
    /**
     * windImage is the unrotated arrow; each bind draws it rotated into a bitmap of the row's own.
     */
    private Bitmap windImage;
    /**
     * Size of the unrotated arrow, used both for each row's rotated bitmap and to find its centre
     * as the pivot.
     */
    private int windWidth, windHeight;
    private Context context;
    private int layoutId;
    private SettingsRow settings;

    /**
     * Last holder read or created. bindView and greyOutRow set it from the row's tag, and
     * bindField relies on it being set before "startDateTime" is bound, because that branch writes
     * to holder.startDate and holder.startTime rather than to the view argument.
     */
    private ViewHolder holder;

    public FlightLogAdapter(Context context, int layout, Cursor c, SettingsRow settings) {
        // Flags 0 registers neither auto-requery nor a content observer, so rows change only when
        // a new cursor is handed to the adapter.
        super(context, c, 0);
        this.context = context;
        layoutId = layout;
        this.settings = settings;
        loadResources();
    }

    /**
     * Needs context, so it runs in the constructor after context is assigned; every resource here
     * is decoded once for the adapter's lifetime.
     */
    private void loadResources() {
        cloudDrawables = new Drawable[cloudIconIds.length];
        for (int i = 0; i < cloudIconIds.length; ++i) {
            cloudDrawables[i] = context.getResources().getDrawable(cloudIconIds[i]);
        }
        footStartDrawable = context.getResources().getDrawable(R.drawable.flight_startmethod_foot);
        winchStartDrawable = context.getResources().getDrawable(R.drawable.flight_startmethod_winch);
        windImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.wind);
        windWidth = windImage.getWidth();
        windHeight = windImage.getHeight();
    }

    /**
     * Reads a float column, converts it by the unit setting for that field and writes
     * Float.toString of the result. Only distance gets a unit label; vario and wind speed are
     * shown as bare numbers, and any other field is shown unconverted.
     */
    private void bindNumberField(Cursor cursor, String field, View view) {
        String value = "";
        if (field.equals("distance")) {
            int unit = settings.unitDistance;
            float distance = cursor.getFloat(cursor.getColumnIndex(field));
            distance = UnitConverter.convertKilometersToMiles(distance, unit);
            value = Float.toString(distance) + UnitConverter.getDistanceUnitLabel(unit, context);
            TextViewCustom textView = (TextViewCustom) view;
            if (textView != null) {
                textView.setText(value);
            }
        } else if (field.equals("maxVario")) {
            int unit = settings.unitVerticalSpeed;
            float maxVario = cursor.getFloat(cursor.getColumnIndex(field));
            maxVario = UnitConverter.convertMetersToFeetDecimal(maxVario, unit);
            value = Float.toString(maxVario);
            TextViewCustom textView = (TextViewCustom) view;
            if (textView != null) {
                textView.setText(value);
            }
        } else if (field.equals("minVario")) {
            int unit = settings.unitVerticalSpeed;
            float minVario = cursor.getFloat(cursor.getColumnIndex(field));
            minVario = UnitConverter.convertMetersToFeetDecimal(minVario, unit);
            value = Float.toString(minVario);
            TextViewCustom textView = (TextViewCustom) view;
            if (textView != null) {
                textView.setText(value);
            }
        } else if (field.equals("windSpeed")) {
            int unit = settings.unitWindSpeed;
            float windSpeed = cursor.getFloat(cursor.getColumnIndex(field));
            windSpeed = UnitConverter.convertWindSpeed(windSpeed, unit);
            value = Float.toString(windSpeed);
            TextViewCustom textView = (TextViewCustom) view;
            if (textView != null) {
                textView.setText(value);
            }
        } else {
            // Fallback for float columns that have no unit setting.
            value = Float.toString(cursor.getFloat(cursor.getColumnIndex(field)));
            TextViewCustom textView = (TextViewCustom) view;
            if (textView != null) {
                textView.setText(value);
            }
        }
    }

    /**
     * States 1 and 2 grey the row and hide its icons. Any other state gives a recycled row back
     * the text colours it was inflated with and shows its icons.
     */
    private void greyOutRow(View view, int flightState) {
        // Takes the holder from this row's tag so the colours and icons changed below belong to
        // this view, not to the last row bound.
        holder = (ViewHolder) view.getTag();
        // 1 = importing, 2 = recalculating
        boolean busy = flightState == 1 || flightState == 2;
        // Restoring the colours captured in newView matters because rows are recycled: a row
        // greyed while its flight was processing would otherwise stay grey after showing a
        // finished flight.
        ColorStateList fontColour = busy ? ColorStateList.valueOf(Color.GRAY) : holder.textColours;
        holder.startDate.setTextColor(fontColour);
        holder.startTime.setTextColor(fontColour);
        holder.startLocation.setTextColor(fontColour);
        holder.wing.setTextColor(fontColour);
        holder.duration.setTextColor(fontColour);
        holder.distance.setTextColor(fontColour);
        holder.maxAltitude.setTextColor(fontColour);
        holder.maxVario.setTextColor(fontColour);
        holder.minVario.setTextColor(fontColour);
        holder.windSpeed.setTextColor(fontColour);
        holder.notes.setTextColor(fontColour);

        // INVISIBLE rather than GONE keeps the icons' space, so the row layout does not shift
        // while greyed.
        int iconVisibility = busy ? View.INVISIBLE : View.VISIBLE;
        holder.startMethodIcon.setVisibility(iconVisibility);
        holder.windDirectionIcon.setVisibility(iconVisibility);
        holder.cloudCoverIcon.setVisibility(iconVisibility);
    }

    /**
     * Dispatches on the column name: icons for start method and cloud cover, formatted date, time
     * and duration, a freshly rotated wind arrow, and integer text for the rest, with only
     * maxAltitude converted and labelled.
     */
    private void bindField(Cursor cursor, String field, View view) {
        if (field.equals("startMethod")) {
            int startMethod = cursor.getInt(cursor.getColumnIndex(field));
            Drawable src;
            switch (startMethod) {
                case 0:
                    src = footStartDrawable;
                    break;
                case 1:
                    src = winchStartDrawable;
                    break;
                // Powered (2) and unknown start methods show no icon, also on a recycled row.
                default:
                    src = null;
                    break;
            }

            ((ImageView) view).setImageDrawable(src);
        } else if (field.equals("cloudCover")) {
            ((ImageView) view).setImageDrawable(cloudDrawables[cursor.getInt(cursor.getColumnIndex(field))]);
        } else if (field.equals("startDateTime")) {
            // Stored as epoch milliseconds; the date uses the device's locale date format and the
            // time is formatted by DateUtils with the time only.
            long dateMillis = cursor.getLong(cursor.getColumnIndex(field));

            java.text.DateFormat df = DateFormat.getDateFormat(context);
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(dateMillis);
            // Writes through holder rather than view, since this one column fills both the date
            // and the time views.
            holder.startDate.setText(df.format(cal.getTime()));
            holder.startTime.setText(DateUtils.formatDateTime(context, dateMillis, DateUtils.FORMAT_SHOW_TIME));
        } else if (field.equals("duration")) {
            // The duration column is milliseconds; formatting it as a UTC clock time with pattern
            // H:mm turns it into hours and minutes, e.g. 5400000 ms gives "1:30", and UTC keeps
            // the device's time zone from shifting the hours.
            Date dateObj = new Date(cursor.getLong(cursor.getColumnIndex(field)));
            TextViewCustom textView = (TextViewCustom) view;
            SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm", Locale.ROOT);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String formattedTime = dateFormat.format(dateObj);
            textView.setText(formattedTime);
        } else if (field.equals("windDirection")) {
            ImageView imageView = (ImageView) view;
            int degrees = cursor.getInt(cursor.getColumnIndex(field));
            // A new bitmap is made on every bind so each row holds its own rotated arrow and the
            // shared windImage is never drawn on.
            Bitmap rotatedWind = Bitmap.createBitmap(windWidth, windHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(rotatedWind);
            // Rotates about the bitmap's centre; positive degrees turn clockwise, so 90 turns the
            // arrow a quarter turn from its drawn direction.
            canvas.rotate(degrees, windWidth / 2, windHeight / 2);
            canvas.drawBitmap(windImage, 0, 0, null);
            imageView.setImageBitmap(rotatedWind);
        } else {
            String result = "";
            if (field.equals("maxAltitude")) {
                // Altitude is rounded to a whole number in the chosen unit and gets a unit label,
                // unlike the other integer fields.
                int altitude = cursor.getInt(cursor.getColumnIndex(field));
                altitude = UnitConverter.convertMetersToFeetRounded(altitude, settings.unitAltitude);
                result = Integer.toString(altitude) + UnitConverter.getAltitudeUnitLabel(settings.unitAltitude, context);
                TextViewCustom textView = (TextViewCustom) view;
                if (textView != null) {
                    textView.setText(result);
                }
            } else {
                // Fallback for integer columns, shown as plain numbers with no conversion.
                result = Integer.toString(cursor.getInt(cursor.getColumnIndex(field)));
                TextViewCustom textView = (TextViewCustom) view;
                if (textView != null) {
                    textView.setText(result);
                }
            }
        }
    }

    /**
     * Shows a string column as it is, except the start location, which is replaced by a status
     * text while the flight is importing or recalculating.
     */
    private void bindTextField(Cursor cursor, String field, View view) {
        String contents = cursor.getString(cursor.getColumnIndex(field));

        TextViewCustom textView = (TextViewCustom) view;

        if (field.equals("startLocation")) {
            // Only states 1 and 2 replace the location; any other state leaves the stored location
            // text in place.
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            switch (state) {
                case 1:
                    contents = view.getContext().getString(R.string.importing);
                    break;
                case 2:
                    contents = view.getContext().getString(R.string.recalculating);
                    break;
            }
        }

        if (textView != null) {
            textView.setText(contents);
        }
    }

    /**
     * Linear scan over the cursor's ids that returns the list position of a flight, or -1 when no
     * row has that id; the cost grows with the number of flights.
     */
    public int positionOfId(long id) {
        for (int i = 0; i < getCount(); ++i) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fields are bound only when the view carries the ViewHolder set in newView; the background
     * and grey-out steps follow in either case.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
            bindField(cursor, "startDateTime", holder.startDate);
            bindTextField(cursor, "startLocation", holder.startLocation);
            bindTextField(cursor, "wing", holder.wing);
            bindField(cursor, "duration", holder.duration);
            bindNumberField(cursor, "distance", holder.distance);
            bindField(cursor, "startMethod", holder.startMethodIcon);
            bindField(cursor, "maxAltitude", holder.maxAltitude);
            bindNumberField(cursor, "maxVario", holder.maxVario);
            bindNumberField(cursor, "minVario", holder.minVario);
            bindField(cursor, "windDirection", holder.windDirectionIcon);
            bindNumberField(cursor, "windSpeed", holder.windSpeed);
            bindField(cursor, "cloudCover", holder.cloudCoverIcon);
            bindTextField(cursor, "notes", holder.notes);
        }

        // Color favourites differently
        int color;
        // Favourites get an orange tint at alpha 35. Other rows alternate by cursor position: even
        // positions are fully transparent and odd ones white at alpha 25, so position 3 gets the
        // faint white stripe.
        if (cursor.getInt(cursor.getColumnIndex("isFavourite")) == 1) {
            color = Color.argb(35, 255, 168, 0);
        } else {
            if (cursor.getPosition() % 2 == 0) {
                color = Color.argb(0, 255, 255, 255);
            } else {
                color = Color.argb(25, 255, 255, 255);
            }
        }

        // Set on every bind so a recycled row never keeps the colour of the flight it showed
        // before.
        view.setBackgroundColor(color);

        // Grey out the row if the flight is under processing
        greyOutRow(view, cursor.getInt(cursor.getColumnIndex("state")));
    }

    /**
     * Runs once per inflated row, so the fonts chosen here from settings stay with the view even
     * when it is recycled for other flights.
     */
    @Override
    public View newView(Context parentContext, Cursor cursor, ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(parentContext);
        View view = li.inflate(layoutId, parent, false);

        if (view != null) {
            // Hold the views in order to speed up the process of finding them.
            holder = new ViewHolder();

            holder.startDate = view.findViewById(R.id.flightStartDate);
            holder.startTime = view.findViewById(R.id.flightStartTime);
            holder.startLocation = view.findViewById(R.id.flightStartLocation);
            holder.wing = view.findViewById(R.id.flightWing);
            holder.duration = view.findViewById(R.id.flightDuration);
            holder.distance = view.findViewById(R.id.flightDistance);
            holder.startMethodIcon = view.findViewById(R.id.flightStartMethod);
            holder.maxAltitude = view.findViewById(R.id.flightMaxAltitude);
            holder.maxVario = view.findViewById(R.id.flightMaxVario);
            holder.minVario = view.findViewById(R.id.flightMinVario);
            holder.windDirectionIcon = view.findViewById(R.id.flightWindDirection);
            holder.windSpeed = view.findViewById(R.id.flightWindSpeed);
            holder.cloudCoverIcon = view.findViewById(R.id.flightCloudCover);
            holder.notes = view.findViewById(R.id.flightNotes);
            // Captured before any binding so greyOutRow can later restore the layout's own text
            // colours.
            holder.textColours = holder.startDate.getTextColors();

            // useStandardFont is an index into SettingsRow.fontPaths; the three icon views take no
            // font.
            holder.startDate.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            holder.startTime.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            holder.startLocation.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            holder.wing.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            holder.duration.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            holder.distance.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            holder.maxAltitude.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            holder.maxVario.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            holder.minVario.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            holder.windSpeed.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            holder.notes.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);

            // bindView and greyOutRow read this tag back, so without it a row would never be
            // filled.
            view.setTag(holder);
        }

        return view;
    }

    /**
     * Cached child views of one row, plus its original text colours, so binding avoids repeated
     * findViewById lookups.
     */
    static class ViewHolder {
        TextViewCustom startDate;
        TextViewCustom startTime;
        TextViewCustom startLocation;
        TextViewCustom wing;
        TextViewCustom duration;
        TextViewCustom distance;
        ImageView startMethodIcon;
        TextViewCustom maxAltitude;
        TextViewCustom maxVario;
        TextViewCustom minVario;
        ImageView windDirectionIcon;
        TextViewCustom windSpeed;
        ImageView cloudCoverIcon;
        TextViewCustom notes;
        ColorStateList textColours;
    }
}
