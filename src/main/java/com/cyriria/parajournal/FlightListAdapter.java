/*
 * Shows flight records from a database cursor as list rows, turning stored values into formatted
 * text and icons. newView inflates a row, caches its child views in a ViewHolder, applies the
 * chosen font and stores the holder as the row's tag. bindView takes that holder back and sends
 * each column through bindString, bindInt or bindFloat, which convert units using the Setup, then
 * tints the row. Icons and the source wind bitmap are loaded once by the constructor. The
 * viewHolder field is shared: bindView must set it before bindInt handles startDateTime, because
 * that branch writes through the field rather than its view argument.
 */
package com.cyriria.parajournal;

import android.content.Context;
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

import com.cyriria.parajournal.custom.TextViewCustom;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FlightListAdapter extends CursorAdapter {
	
	/**
	 * Indexed directly by the stored cloud cover value, so values 0 to 8 are expected and any
	 * other value throws ArrayIndexOutOfBoundsException in bindInt; several values share one icon,
	 * e.g. 3, 4 and 5 all show cloud345.
	 */
	private static final Integer[] cloudIconDrawables = {
		R.drawable.cloud0,
		R.drawable.cloud12,
		R.drawable.cloud12,
		R.drawable.cloud345,
		R.drawable.cloud345,
		R.drawable.cloud345,
		R.drawable.cloud67,
		R.drawable.cloud67,
		R.drawable.cloud8};
	
	private Drawable[] cloudIcons;
	private Drawable launchFoot;
	private Drawable launchWinch;
	/**
	 * Unrotated wind arrow, decoded once; its cached width and height size every per-row bitmap
	 * drawn in bindInt.
	 */
	private Bitmap bmpOriginal;
	private Bitmap bmpWind;
	private int bmpOriginalWidth;
	private int bmpOriginalHeight;
	private Context context;
	private int layout;
	private Setup setup;
	/**
	 * Holder of the row currently being created or bound, overwritten by each newView and bindView
	 * call.
	 */
	private ViewHolder viewHolder;
		
    public FlightListAdapter(Context _context, int _layout, Cursor _c, Setup _setup) {
		super(_context, _c, 0);
		context = _context;
		layout = _layout;
		setup = _setup;
		loadIcons();
	}
    
    /**
     * Scans every position in turn and compares getItemId, so the cost grows with the list length;
     * returns -1 when no row has that id.
     */
    public int getPositionByItemId(long _id) {
    	for (int i=0; i<getCount(); i++) {
    		if (getItemId(i) == _id) return i;
    	}
    	return -1;
    }
        
	/**
	 * The loop bound 9 must match the length of cloudIconDrawables.
	 */
	private void loadIcons() {
		cloudIcons = new Drawable[9];
		for (int x=0; x<9; x++) {
			cloudIcons[x] = context.getResources().getDrawable(cloudIconDrawables[x]);
		}
		launchFoot = context.getResources().getDrawable(R.drawable.flight_startmethod_foot);
		launchWinch = context.getResources().getDrawable(R.drawable.flight_startmethod_winch);
		bmpOriginal = BitmapFactory.decodeResource(context.getResources(), R.drawable.wind);
		bmpOriginalWidth = bmpOriginal.getWidth();
		bmpOriginalHeight = bmpOriginal.getHeight();
		// Only an initial bitmap; bindInt replaces it with a new one for each wind direction it
		// draws.
		bmpWind = Bitmap.createBitmap(bmpOriginalWidth, bmpOriginalHeight, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * A null view is skipped, but a view that is not a TextViewCustom fails the cast.
	 */
	private void bindString(Cursor _c, String _column, View _view) {
		String myString = _c.getString(_c.getColumnIndex(_column));
		TextViewCustom textView = (TextViewCustom)_view;
		if (textView != null) textView.setText(myString);
	}
	
	private void bindInt(Cursor _c, String _column, View _view) {
		// Chooses formatting by column name; a start method other than 0 or 1 leaves the image
		// view unchanged.
		if (_column.equals("startMethod")) {
			int intValue = _c.getInt(_c.getColumnIndex(_column));
			ImageView imageView = (ImageView)_view;	
			switch(intValue) {
			case 0:	
				imageView.setImageDrawable(launchFoot);	
				break;
			case 1:	
				imageView.setImageDrawable(launchWinch);	
				break;
			}
		} else if (_column.equals("cloudCover")) {
			int intValue = _c.getInt(_c.getColumnIndex(_column));
			ImageView imageView = (ImageView)_view;
			imageView.setImageDrawable(cloudIcons[intValue]);
		} else if (_column.equals("startDateTime")) {			
			// The _view argument is ignored here: the date and the time go into the holder's two
			// separate text views.
			long longValue = _c.getLong(_c.getColumnIndex(_column));
			Calendar c = Calendar.getInstance();
			c.setTimeZone(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(longValue);
			// Date text
			TextViewCustom textView = viewHolder.flightStartDate;
			textView.setText(DateFormat.getDateFormat(context).format(c.getTime()));
			// Time text
			textView = viewHolder.flightStartTime;
			textView.setText(DateUtils.formatDateTime(context, longValue, DateUtils.FORMAT_SHOW_TIME));
		} else if (_column.equals("duration")) {
			long longValue = _c.getLong(_c.getColumnIndex(_column));
			Date myDate = new Date(longValue);
			TextViewCustom textView = (TextViewCustom)_view;
			// Duration is stored in milliseconds and formatted as a UTC clock time, so 5,400,000
			// ms shows "1:30"; hours wrap at 24, so a 25-hour value shows "1:00".
			SimpleDateFormat formatter = new SimpleDateFormat("H:mm", Locale.ROOT);
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));			
			textView.setText(formatter.format(myDate));
		} else if (_column.equals("windDirection")) {
			int intValue = _c.getInt(_c.getColumnIndex(_column));
			ImageView imageView = (ImageView)_view;
			// Each row needs its own bitmap, a shared one would show the same arrow on every row
			bmpWind = Bitmap.createBitmap(bmpOriginalWidth, bmpOriginalHeight, Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(bmpWind);
			// Rotates about the bitmap centre by the stored value in degrees before the arrow is
			// drawn; e.g. 90 turns it a quarter turn clockwise.
			tempCanvas.rotate(intValue, (bmpOriginalWidth/2), (bmpOriginalHeight/2));
			tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);
			imageView.setImageBitmap(bmpWind);
		} else if (_column.equals("maxAltitude")) {
			int intValue = _c.getInt(_c.getColumnIndex(_column));
			// Converts from the stored base unit to the user's unit and appends that unit's label,
			// e.g. a converted 1200 becomes "1200" followed by the label.
			String myString = Integer.toString(Conversion.convertAltitudeFromBase(intValue, setup.unitAltitude));
			myString += Conversion.getAltitudeUnitString(setup.unitAltitude, context);
			TextViewCustom textView = (TextViewCustom)_view;
			if (textView != null) textView.setText(myString);
		} else {
			int intValue = _c.getInt(_c.getColumnIndex(_column));
			String myString = Integer.toString(intValue);
			TextViewCustom textView = (TextViewCustom)_view;
			if (textView != null) textView.setText(myString);
		}
	}
	
	private void bindFloat(Cursor _c, String _column, View _view) {
		if (_column.equals("distance")) {
			float floatValue = _c.getFloat(_c.getColumnIndex(_column));
			String myString = Float.toString(Conversion.convertDistanceFromBase(floatValue, setup.unitDistance));
			myString += Conversion.getDistanceUnitString(setup.unitDistance, context);
			TextViewCustom textView = (TextViewCustom)_view;
			if (textView != null) textView.setText(myString);
		} else if (_column.equals("maxVario")) {
			float floatValue = _c.getFloat(_c.getColumnIndex(_column));
			// Vario values are converted but, unlike distance and altitude, get no unit label.
			String myString = Float.toString(Conversion.convertVerticalSpeedFromBase(floatValue, setup.unitVerticalSpeed));
			TextViewCustom textView = (TextViewCustom)_view;
			if (textView != null) textView.setText(myString);
		} else if (_column.equals("minVario")) {
			float floatValue = _c.getFloat(_c.getColumnIndex(_column));
			String myString = Float.toString(Conversion.convertVerticalSpeedFromBase(floatValue, setup.unitVerticalSpeed));
			TextViewCustom textView = (TextViewCustom)_view;
			if (textView != null) textView.setText(myString);
		} else if (_column.equals("windSpeed")) {
			float floatValue = _c.getFloat(_c.getColumnIndex(_column));
			String myString = Float.toString(Conversion.convertWindSpeedFromBase(floatValue, setup.unitWindSpeed));
			TextViewCustom textView = (TextViewCustom)_view;
			if (textView != null) textView.setText(myString);
		} else {
			float floatValue = _c.getFloat(_c.getColumnIndex(_column));
			String myString = Float.toString(floatValue);
			TextViewCustom textView = (TextViewCustom)_view;
			if (textView != null) textView.setText(myString);
		}
	}

	@Override
	public View newView(Context _context, Cursor _c, ViewGroup _parent) {
		LayoutInflater inflater = LayoutInflater.from(_context);
		// attachToRoot is false because the list view adds the returned row itself; the parent is
		// passed only for layout parameters.
		View rowView = inflater.inflate(layout, _parent, false);
		if (rowView != null) {
			viewHolder = new ViewHolder();
			viewHolder.flightStartDate = rowView.findViewById(R.id.flightStartDate);
			viewHolder.flightStartTime = rowView.findViewById(R.id.flightStartTime);
			viewHolder.flightStartLocation = rowView.findViewById(R.id.flightStartLocation);
			viewHolder.flightWing = rowView.findViewById(R.id.flightWing);
			viewHolder.flightDuration = rowView.findViewById(R.id.flightDuration);
			viewHolder.flightDistance = rowView.findViewById(R.id.flightDistance);
			viewHolder.flightStartMethod = rowView.findViewById(R.id.flightStartMethod);
			viewHolder.flightMaxAltitude = rowView.findViewById(R.id.flightMaxAltitude);
			viewHolder.flightMaxVario = rowView.findViewById(R.id.flightMaxVario);
			viewHolder.flightMinVario = rowView.findViewById(R.id.flightMinVario);
			viewHolder.flightWindDirection = rowView.findViewById(R.id.flightWindDirection);
			viewHolder.flightWindSpeed = rowView.findViewById(R.id.flightWindSpeed);
			viewHolder.flightCloudCover = rowView.findViewById(R.id.flightCloudCover);
			viewHolder.flightNotes = rowView.findViewById(R.id.flightNotes);
			// The same font from Setup.FONTLIST, chosen by setup.useStandardFont, is applied to
			// the text views only; the three image views take no font.
			viewHolder.flightStartDate.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.flightStartTime.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.flightStartLocation.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.flightWing.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.flightDuration.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.flightDistance.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.flightMaxAltitude.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.flightMaxVario.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.flightMinVario.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.flightWindSpeed.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.flightNotes.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			// The tag lets bindView reuse the cached lookups when the list recycles this row.
			rowView.setTag(viewHolder);
		}
		return rowView;
	}

	@Override
	public void bindView(View _rowView,	Context _context, Cursor _c) {
		// A row without a holder skips field binding but still gets its background below.
		if (_rowView.getTag() != null) {
			viewHolder = (ViewHolder) _rowView.getTag();
			bindInt(_c, "startDateTime", viewHolder.flightStartDate);
			bindString(_c, "startLocation", viewHolder.flightStartLocation);
			bindString(_c, "wing", viewHolder.flightWing);
			bindInt(_c, "duration", viewHolder.flightDuration);
			bindFloat(_c, "distance", viewHolder.flightDistance);
			bindInt(_c, "startMethod", viewHolder.flightStartMethod);
			bindInt(_c, "maxAltitude", viewHolder.flightMaxAltitude);
			bindFloat(_c, "maxVario", viewHolder.flightMaxVario);
			bindFloat(_c, "minVario", viewHolder.flightMinVario);
			bindInt(_c, "windDirection", viewHolder.flightWindDirection);
			// windSpeed goes through bindFloat, which converts it to the chosen unit.
			bindFloat(_c, "windSpeed", viewHolder.flightWindSpeed);
			bindInt(_c, "cloudCover", viewHolder.flightCloudCover);		
			bindString(_c, "notes", viewHolder.flightNotes);
		}
		// The favourite tint takes precedence over striping; other rows alternate by cursor
		// position, with even positions transparent and odd ones a faint white, e.g. position 3
		// gets alpha 25.
		if (_c.getInt(_c.getColumnIndex("isFavourite")) == 1) {
			_rowView.setBackgroundColor(Color.argb(35, 255, 168, 0)); // Amberish
		} else {		
			if ((_c.getPosition() % 2) == 0) {
				_rowView.setBackgroundColor(Color.argb(0, 255, 255, 255));
			} else {
				_rowView.setBackgroundColor(Color.argb(25, 255, 255, 255));
			}
		}
	}

	/**
	 * Caches the child views of one row so binding needs no repeated findViewById calls.
	 */
	static class ViewHolder {
		TextViewCustom flightStartDate;
		TextViewCustom flightStartTime;
		TextViewCustom flightStartLocation;
		TextViewCustom flightWing;
		TextViewCustom flightDuration;
		TextViewCustom flightDistance;
		ImageView flightStartMethod;
		TextViewCustom flightMaxAltitude;
		TextViewCustom flightMaxVario;
		TextViewCustom flightMinVario;
		ImageView flightWindDirection;
		TextViewCustom flightWindSpeed;
		ImageView flightCloudCover;
		TextViewCustom flightNotes;
	}
}
