/*
 * Fills list rows from a cursor of reserve log entries. Each row shows an icon for the event type,
 * the event date in the device's date format, and the operator and notes text. newView inflates
 * the row layout, finds its four child views once, applies the font chosen in the settings and
 * stores the views in a ViewHolder tag. bindView reads that tag into the shared holder field and
 * copies the cursor columns into the views. The four icons are loaded once in the constructor and
 * reused for every row.
 */
package com.cyriria.parajournal.reserve;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.custom.TextViewCustom;
import com.cyriria.parajournal.setup.SettingsRow;

import java.util.Calendar;
import java.util.TimeZone;

public class ReserveLogAdapter extends CursorAdapter {

	/**
	 * Set by newView and again by bindView for each row. bindCell writes the date through it, so
	 * it must hold the ViewHolder of the row being bound when bindCell runs.
	 */
	private ViewHolder holder;
	private Drawable periodicalIcon;
	private Drawable waterIcon;
	private Drawable reserveIcon;
	private Drawable otherIcon;
	private Context context;
	private int layoutResource;
	private SettingsRow settings;

	static class ViewHolder {
		ImageView typeIcon;
		TextViewCustom dateView;
		TextViewCustom operatorView;
		TextViewCustom notesView;
	}

	/**
	 * The context is kept for loading icons, fonts and the date format. The settings row supplies
	 * the font index used in newView.
	 */
	public ReserveLogAdapter(Context context, int layout, Cursor cursor, SettingsRow settings) {
		super(context, cursor);
		this.layoutResource = layout;
		this.context = context;
		this.settings = settings;
		loadIcons();
	}

	private void loadIcons() {
		periodicalIcon = context.getResources().getDrawable(R.drawable.reservelogtypeperiodical);
		waterIcon = context.getResources().getDrawable(R.drawable.reservelogtypewater);
		reserveIcon = context.getResources().getDrawable(R.drawable.reserve);
		otherIcon = context.getResources().getDrawable(R.drawable.reservelogtypeother);
	}

	private void bindCell(Cursor cursor, String column, View target) {
		if (column.equals("eventType")) {
			ImageView view = (ImageView) target;
			// Type codes 0 to 3 pick the periodical, water, reserve and other icons. Any other
			// value leaves the view's previous drawable in place, which on a recycled row is the
			// icon of an earlier row.
			int icon = cursor.getInt(cursor.getColumnIndex(column));

			switch (icon) {
			case 0:
				view.setImageDrawable(periodicalIcon);
				break;
			case 1:
				view.setImageDrawable(waterIcon);
				break;
			case 2:
				view.setImageDrawable(reserveIcon);
				break;
			case 3:
				view.setImageDrawable(otherIcon);
				break;
			}
		} else if (column.equals("eventDate")) {
			// The column is read as a long holding epoch milliseconds.
			long datetime = cursor.getLong(cursor.getColumnIndex(column));
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(datetime);
			// Writes through the shared holder rather than through target, so holder must already
			// be this row's ViewHolder.
			holder.dateView.setText(DateFormat.getDateFormat(context).format(cal.getTime()));
		} else {
			// Any other column is read as an integer and shown in decimal, for example 42 becomes
			// "42". A null target is skipped.
			int value = cursor.getInt(cursor.getColumnIndex(column));
			String displayValue = Integer.toString(value);

			TextViewCustom text = (TextViewCustom) target;
			if (text != null) {
				text.setText(displayValue);
			}
		}
	}

	private void bindTextCell(Cursor cursor, String column, View target) {
		// Shows the column's string unchanged. A null target is skipped.
		String displayValue = cursor.getString(cursor.getColumnIndex(column));
		TextViewCustom text = (TextViewCustom) target;
		if (text != null) {
			text.setText(displayValue);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// A row without a ViewHolder tag keeps its old content and only gets the background
		// shading.
		if (view.getTag() != null) {
			holder = (ViewHolder) view.getTag();

			bindCell(cursor, "eventType", holder.typeIcon);
			bindCell(cursor, "eventDate", holder.dateView);
			bindTextCell(cursor, "operator", holder.operatorView);
			bindTextCell(cursor, "notes", holder.notesView);
		}

		// Alternate row shading
		View targetView = view;
		// Even positions get alpha 0 and odd positions get alpha 25 out of 255 white. Position 0
		// stays clear and position 1 is faintly lightened.
		int color = Color.argb(cursor.getPosition() % 2 == 0 ? 0 : 25, 255, 255, 255);
		targetView.setBackgroundColor(color);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false so the parent's layout params apply, while the list adds the row
		// itself.
		View view = LayoutInflater.from(context).inflate(layoutResource, parent, false);

		if (view != null) {
			holder = new ViewHolder();
			holder.typeIcon = view.findViewById(R.id.reserveLogType);
			holder.dateView = view.findViewById(R.id.reserveLogDate);
			holder.operatorView = view.findViewById(R.id.reserveLogOperator);
			holder.notesView = view.findViewById(R.id.reserveLogNotes);

			// settings.useStandardFont indexes SettingsRow.fontPaths, so it must be a valid index
			// into that array.
			holder.dateView.setCustomFont(this.context, SettingsRow.fontPaths[settings.useStandardFont]);
			holder.operatorView.setCustomFont(this.context, SettingsRow.fontPaths[settings.useStandardFont]);
			holder.notesView.setCustomFont(this.context, SettingsRow.fontPaths[settings.useStandardFont]);

			// The tag lets bindView reach the child views without looking them up again.
			view.setTag(holder);
		}

		return view;
	}
}
