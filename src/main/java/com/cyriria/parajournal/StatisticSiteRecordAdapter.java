/*
 * Fills one list row per start location from a cursor over the site-record query, formatting each
 * column by kind. Distances and altitudes are converted to the units chosen in Setup, durations
 * are shown as hours:minutes and counters as plain integers. newView inflates a row, looks up its
 * text views once, applies the configured font and stores the views in a ViewHolder tag. bindView
 * reads that tag back and calls bindString for each column by a fixed cursor index. These indices
 * follow the column order of Statistic.FETCH_SITERECORDS, so reordering that SELECT changes what
 * each view shows.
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

public class StatisticSiteRecordAdapter extends CursorAdapter {

	private Context context;
	private Setup setup;
	/**
	 * Row layout resource inflated for every new row.
	 */
	private int layout;
	/**
	 * Shared scratch reference that each newView and bindView call overwrites; the views of each
	 * row live in that row's tag, not here.
	 */
	private ViewHolder viewHolder;
	/**
	 * Formatting kinds that select a branch in bindString; any unknown value falls back to plain
	 * text, like TEXT.
	 */
	private final static int TEXT = 0;
	private final static int DISTANCE = 1;
	private final static int ALTITUDE = 2;
	private final static int DURATION = 3;
	private final static int COUNTER = 4;

	public StatisticSiteRecordAdapter(Context context, int layout, Cursor c, Setup _setup) {
		// CursorAdapter needs a column named _id in the cursor, which the site query supplies by
		// aliasing sum(duration).
		super(context, c);
		this.layout = layout;
		this.context = context;
		setup = _setup;
	}

	/*
	 * Bind the ColumnIndex to the GUI-Element
	 */

	private void bindString(Cursor c, View rowView, int edt, int columnIndex, TextViewCustom _textViewCustom) {

		// If the flight counter view is hidden, append the count to the total time
		TextViewCustom totalTimeView;
		// Column 1 is the flight count. When its own view is hidden, the count is appended to the
		// total-time text instead, so "3:05" with 12 flights becomes "3:05 (12)". This relies on
		// bindView writing column 0 into the total-time view first, which also resets the text so
		// the suffix does not pile up on rebinding.
		if (columnIndex == 1 && _textViewCustom.getVisibility() == View.GONE) {
			totalTimeView = rowView.findViewById(R.id.statisticSiteRecordTotalTime);
			totalTimeView.setText(String.format("%s (%d)", totalTimeView.getText(), c.getInt(columnIndex)));
		} else {
			switch (edt) {
				case DISTANCE:
					_textViewCustom.setText(String.format("%.1f%s", Conversion.convertDistanceFromBase(c.getFloat(columnIndex), setup.unitDistance), Conversion.getDistanceUnitString(setup.unitDistance, context)));
					break;
				case ALTITUDE:
					// %d only accepts integral values, so the converted altitude must be an
					// integer type or formatting throws.
					_textViewCustom.setText(String.format("%d%s", Conversion.convertAltitudeFromBase(c.getInt(columnIndex), setup.unitAltitude), Conversion.getAltitudeUnitString(setup.unitAltitude, context)));
					break;
				case DURATION:
					_textViewCustom.setText(getHours(c.getLong(columnIndex)));
					break;
				case COUNTER:
					_textViewCustom.setText(String.valueOf(c.getInt(columnIndex)));
					break;
				case TEXT:
				default:
					// TEXT and any unknown kind print the raw column string.
					_textViewCustom.setText(c.getString(columnIndex));
					break;
			}// switch
		}// if
	}// bindString

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing parent with attachToRoot false lets the layout params apply while the list
		// attaches the row itself.
		View rowView = inflater.inflate(layout, parent, false);
		if (rowView != null) {
			viewHolder = new ViewHolder();
			viewHolder.statisticSiteRecordStartLocation = rowView.findViewById(R.id.statisticSiteRecordStartLocation);
			viewHolder.statisticSiteRecordDistance = rowView.findViewById(R.id.statisticSiteRecordDistance);
			viewHolder.statisticSiteRecordDuration = rowView.findViewById(R.id.statisticSiteRecordDuration);
			viewHolder.statisticSiteRecordTotalTime = rowView.findViewById(R.id.statisticSiteRecordTotalTime);
			viewHolder.statisticSiteRecordFlights = rowView.findViewById(R.id.statisticSiteRecordFlights);
			viewHolder.statisticSiteRecordMaxAlt = rowView.findViewById(R.id.statisticSiteRecordMaxAlt);
			viewHolder.statisticSiteRecordOver200 = rowView.findViewById(R.id.statisticSiteRecordOver200);
			viewHolder.statisticSiteRecordOver100 = rowView.findViewById(R.id.statisticSiteRecordOver100);
			viewHolder.statisticSiteRecordOver50 = rowView.findViewById(R.id.statisticSiteRecordOver50);
			viewHolder.statisticSiteRecordOver20 = rowView.findViewById(R.id.statisticSiteRecordOver20);
			viewHolder.statisticSiteRecordTopLandings = rowView.findViewById(R.id.statisticSiteRecordTopLandings);

			// Every view gets the font picked by using setup.useStandardFont as an index into
			// Setup.FONTLIST.
			viewHolder.statisticSiteRecordStartLocation.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.statisticSiteRecordDistance.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.statisticSiteRecordDuration.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.statisticSiteRecordTotalTime.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.statisticSiteRecordFlights.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.statisticSiteRecordMaxAlt.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.statisticSiteRecordOver200.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.statisticSiteRecordOver100.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.statisticSiteRecordOver50.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.statisticSiteRecordOver20.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			viewHolder.statisticSiteRecordTopLandings.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);

			rowView.setTag(viewHolder);
		}

		return rowView;
	}

	@Override
	public void bindView(View rowView, Context context, Cursor c) {

		// Rows without a ViewHolder tag skip binding but still get their background below.
		if (rowView.getTag() != null) {
			viewHolder = (ViewHolder) rowView.getTag();

			// Column 0 must be bound before column 1; see bindString.
			bindString(c, rowView, DURATION, 0, viewHolder.statisticSiteRecordTotalTime);// "flightTime"
			bindString(c, rowView, COUNTER, 1, viewHolder.statisticSiteRecordFlights);// "flightTimeCnt"
			bindString(c, rowView, TEXT, 10, viewHolder.statisticSiteRecordStartLocation);// "startLocation"
			bindString(c, rowView, DISTANCE, 2, viewHolder.statisticSiteRecordDistance);// "longestFlightDistance"
			bindString(c, rowView, DURATION, 7, viewHolder.statisticSiteRecordDuration);// "longestFlightTime"
			bindString(c, rowView, COUNTER, 3, viewHolder.statisticSiteRecordOver200);// "xc200"
			bindString(c, rowView, COUNTER, 4, viewHolder.statisticSiteRecordOver100);// "xc100"
			bindString(c, rowView, COUNTER, 5, viewHolder.statisticSiteRecordOver50);// "xc50"
			bindString(c, rowView, COUNTER, 6, viewHolder.statisticSiteRecordOver20);// "xc20"
			bindString(c, rowView, ALTITUDE, 8, viewHolder.statisticSiteRecordMaxAlt);// "maxAltitude"
			bindString(c, rowView, COUNTER, 9, viewHolder.statisticSiteRecordTopLandings);// "topLandingCnt"
		}

		// Alternate the background color of the rows
		if (c.getPosition() % 2 == 0) {
			rowView.setBackgroundColor(Color.argb(25, 255, 255, 255));
		} else {
			rowView.setBackgroundColor(Color.argb(0, 255, 255, 255));
		}
	}// bindView()

	/**
	 * Converts milliseconds to h:mm, dropping seconds. For example, 3,900,000 ms is 3,900 s, which
	 * is 1 hour with 300 s left, or 5 minutes, giving "1:05". Hours are not wrapped, so 90,000,000
	 * ms gives "25:00".
	 */
	private String getHours(long _millies) {
		long duration = _millies / 1000;

		long hours = duration / 3600;

		long minutes = duration % 3600;
		minutes = minutes / 60;

		String retVal = String.valueOf(hours) + ":";

		// Minutes range from 0 to 59, and single digits get a leading zero.
		if (minutes > 9) {
			retVal += String.valueOf(minutes);
		} else {
			retVal += "0" + String.valueOf(minutes);
		}

		return retVal;
	}// getHours()

	/**
	 * Caches the row's text views so bindView need not search the layout on each call.
	 */
	static class ViewHolder {
		TextViewCustom statisticSiteRecordStartLocation;
		TextViewCustom statisticSiteRecordDistance;
		TextViewCustom statisticSiteRecordDuration;
		TextViewCustom statisticSiteRecordTotalTime;
		TextViewCustom statisticSiteRecordFlights;
		TextViewCustom statisticSiteRecordMaxAlt;
		TextViewCustom statisticSiteRecordOver200;
		TextViewCustom statisticSiteRecordOver100;
		TextViewCustom statisticSiteRecordOver50;
		TextViewCustom statisticSiteRecordOver20;
		TextViewCustom statisticSiteRecordTopLandings;
	}

}
