/*
 * Shows a stored flight's weather and performance values as editable text in the user's chosen
 * units, and writes edits back into the flight in base units. onCreateView binds views and fonts
 * through init, then attaches touch handlers. flightToGUI and guiToFlight move data between the
 * shared flight and setup fields and the widgets. updateFlightFromBackground refreshes only the
 * groups a FlightComputer update marks as changed. Cloud cover and wind direction have no text
 * field: their integer value is kept in the image view's tag, changed by gestures and read back by
 * guiToFlight.
 */
package com.cyriria.parajournal.flightDetail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyriria.parajournal.Conversion;
import com.cyriria.parajournal.Flight;
import com.cyriria.parajournal.FlightComputer;
import com.cyriria.parajournal.FlightLogDatabase;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.Setup;
import com.cyriria.parajournal.custom.EditTextCustom;

public class FlightDetailFragment_Center extends FlightDetailFragment {
	private static final String LOGTAG = "FLIGHTDETAILFRAGMENT_CENTER";

	/**
	 * Indexed directly by the cloud cover value, so it needs exactly nine entries for values 0 to
	 * 8; neighbouring values share an icon, e.g. 3, 4 and 5 all show cloud345.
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
		R.drawable.cloud8
	};
	
	private EditTextCustom edtWindSpeed;
	private EditTextCustom edtTemperature;
	private EditTextCustom edtStartAltitude;
	private EditTextCustom edtEndAltitude;
	private EditTextCustom edtMaxAltitude;
	private EditTextCustom edtMinAltitude;
	private EditTextCustom edtMaxVario;
	private EditTextCustom edtMinVario;
	private EditTextCustom edtDurationHour;
	private EditTextCustom edtDurationMinute;
	private EditTextCustom edtDistance;

	private ImageView imgWind;
	private ImageView imgCloud;

	private TextView lblUnitWindSpeed;
	private TextView lblUnitTemperature;
	private TextView lblUnitDistance;
	private TextView lblUnitStartAltitude;
	private TextView lblUnitEndAltitude;
	private TextView lblUnitMaxAltitude;
	private TextView lblUnitMinAltitude;
	private TextView lblUnitMaxVario;
	private TextView lblUnitMinVario;

	/**
	 * While set, each gesture handler returns false before changing the cloud or wind tag, so
	 * those values cannot be edited.
	 */
	private boolean isRecordLocked;

	/**
	 * When setup is null here, init later loads it from the database instead.
	 */
	public static FlightDetailFragment_Center newInstance(Setup setup) {
		FlightDetailFragment_Center fragment = new FlightDetailFragment_Center();
		fragment.setSetup(setup);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_flight_details_center, container, false);

		// init must run before setEventHandlers, because the handlers are attached to imgCloud and
		// imgWind, which init looks up.
		init(result);
		setEventHandlers();

		// maintain data between orientation changes
		setRetainInstance(true);

		return result;
	}

	@Override
	protected void init(View view) {
		if (this.setup == null) {
			// Without a supplied setup, the stored settings are fetched or created so that the
			// unit and font lookups below have values.
			FlightLogDatabase dbFlightLog = FlightLogDatabase.construct(this.context);
			dbFlightLog.openIfClosed();
			this.setup = dbFlightLog.fetchOrCreateSettings();
		}

		if (view != null) {
			edtWindSpeed = view.findViewById(R.id.windSpeed);
			edtTemperature = view.findViewById(R.id.temperature);
			edtStartAltitude = view.findViewById(R.id.startAltitude);
			edtEndAltitude = view.findViewById(R.id.endAltitude);
			edtMaxAltitude = view.findViewById(R.id.maxAltitude);
			edtMinAltitude = view.findViewById(R.id.minAltitude);
			edtMaxVario = view.findViewById(R.id.maxVario);
			edtMinVario = view.findViewById(R.id.minVario);
			edtDurationHour = view.findViewById(R.id.durationHour);
			edtDurationMinute = view.findViewById(R.id.durationMinute);
			edtDistance = view.findViewById(R.id.distance);
			
			lblUnitWindSpeed = view.findViewById(R.id.unitWindSpeed);
			lblUnitTemperature = view.findViewById(R.id.unitTemperature);
			lblUnitDistance = view.findViewById(R.id.unitDistance);
			lblUnitStartAltitude = view.findViewById(R.id.unitStartAltitude);
			lblUnitEndAltitude = view.findViewById(R.id.unitEndAltitude);
			lblUnitMaxAltitude = view.findViewById(R.id.unitMaxAltitude);
			lblUnitMinAltitude = view.findViewById(R.id.unitMinAltitude);
			lblUnitMaxVario = view.findViewById(R.id.unitMaxVario);
			lblUnitMinVario = view.findViewById(R.id.unitMinVario);

			imgWind = view.findViewById(R.id.weatherWindDirection);
			imgCloud = view.findViewById(R.id.weatherCloudCover);

			// setup.useStandardFont is used as an index into Setup.FONTLIST, so it must be a valid
			// index into that array.
			edtWindSpeed.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			edtTemperature.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			edtStartAltitude.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			edtEndAltitude.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			edtMaxAltitude.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			edtMinAltitude.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			edtMaxVario.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			edtMinVario.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			edtDurationHour.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			edtDurationMinute.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
			edtDistance.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);

			setUnitLabels();

			// The base init runs last, after the subclass views, fonts and unit labels are ready.
			super.init(view);
		}
	}

	@Override
	public void updateFlightFromBackground(Flight flight, FlightComputer.UpdateFields updateFields) {
		if (updateFields.startLandingAltitude) {
			edtStartAltitude.setText(flight.startAltitude == 0 ? "" : Integer.toString((Conversion.convertAltitudeFromBase(flight.startAltitude, setup.unitAltitude))));
			edtEndAltitude.setText(flight.endAltitude == 0 ? "" : Integer.toString((Conversion.convertAltitudeFromBase(flight.endAltitude, setup.unitAltitude))));
		}

		if (updateFields.minMaxAltitude) {
			edtMaxAltitude.setText(flight.maxAltitude == 0 ? "" : Integer.toString((Conversion.convertAltitudeFromBase(flight.maxAltitude, setup.unitAltitude))));
			edtMinAltitude.setText(flight.minAltitude == 0 ? "" : Integer.toString((Conversion.convertAltitudeFromBase(flight.minAltitude, setup.unitAltitude))));
		}

		if (updateFields.varioRate) {
			edtMaxVario.setText(flight.maxVario == 0 ? "" : Float.toString(Conversion.convertVerticalSpeedFromBase(flight.maxVario, setup.unitVerticalSpeed)));
			edtMinVario.setText(flight.minVario == 0 ? "" : Float.toString(Conversion.convertVerticalSpeedFromBase(flight.minVario, setup.unitVerticalSpeed)));
		}

		if (updateFields.distance) {
			edtDistance.setText(flight.distance == 0 ? "" : Float.toString(Conversion.convertDistanceFromBase(flight.distance, setup.unitDistance)));
		}

		if (updateFields.duration) {
			edtDurationHour.setText(getHours(flight.duration));
			edtDurationMinute.setText(getRemainMinutes(flight.duration));
		}
	}

	@Override
	public void flightToGUI() {
		super.flightToGUI();

		if (flight != null) {
			edtTemperature.setText(flight.temperature == 0 ? "" : Integer.toString(Conversion.convertTemperatureFromBase(flight.temperature, setup.unitTemperature)));

			edtStartAltitude.setText(flight.startAltitude == 0 ? "" : Integer.toString(Conversion.convertAltitudeFromBase(flight.startAltitude, setup.unitAltitude)));
			edtEndAltitude.setText(flight.endAltitude == 0 ? "" : Integer.toString(Conversion.convertAltitudeFromBase(flight.endAltitude, setup.unitAltitude)));
			edtMaxAltitude.setText(flight.maxAltitude == 0 ? "" : Integer.toString(Conversion.convertAltitudeFromBase(flight.maxAltitude, setup.unitAltitude)));
			edtMinAltitude.setText(flight.minAltitude == 0 ? "" : Integer.toString(Conversion.convertAltitudeFromBase(flight.minAltitude, setup.unitAltitude)));

			edtWindSpeed.setText(flight.windSpeed == 0 ? "" : Float.toString(Conversion.convertWindSpeedFromBase(flight.windSpeed, setup.unitWindSpeed)));
			edtMaxVario.setText(flight.maxVario == 0 ? "" : Float.toString(Conversion.convertVerticalSpeedFromBase(flight.maxVario, setup.unitVerticalSpeed)));
			edtMinVario.setText(flight.minVario == 0 ? "" : Float.toString(Conversion.convertVerticalSpeedFromBase(flight.minVario, setup.unitVerticalSpeed)));

			edtDistance.setText(flight.distance == 0 ? "" : Float.toString(Conversion.convertDistanceFromBase(flight.distance, setup.unitDistance)));

			// For example, 5,400,000 ms gives hours "1" and minutes "30".
			edtDurationHour.setText(getHours(flight.duration));
			edtDurationMinute.setText(getRemainMinutes(flight.duration));

			// cloudCover must be 0 to 8 to index cloudIconDrawables. The tag keeps the current
			// index for the gesture handlers and guiToFlight().
			imgCloud.setImageDrawable(getResources().getDrawable(cloudIconDrawables[flight.cloudCover]));
			imgCloud.setTag(flight.cloudCover);

			// The raw direction is stored as the tag and rotateWind is given the same value,
			// widened to float, so the drawn pointer and the saved value start out equal.
			imgWind.setTag(flight.windDirection);
			rotateWind(flight.windDirection);
		}
	}

	@Override
	public void guiToFlight() {
		if (this.flight != null) {

			// clear vario input that cannot be parsed as a number
			if (edtMaxVario != null && edtMaxVario.getText() != null && edtMaxVario.getText().toString().matches("\\.")) {
				edtMaxVario.setText("");
			}

			// Lone sign or point entries in the minimum vario field, "-", "." or "-.", are blanked
			// before the float read below.
			if (edtMinVario != null && edtMinVario.getText() != null &&
					(edtMinVario.getText().toString().matches("-")
					|| edtMinVario.getText().toString().matches("\\.")
					|| edtMinVario.getText().toString().matches("-\\."))) {
				edtMinVario.setText("");
			}
			
			// Each value is read in the user's display unit and converted to the base unit stored
			// in the flight.
			flight.temperature = Conversion.convertTemperatureToBase(edtTemperature.getTextInt(), setup.unitTemperature);

			flight.startAltitude = Conversion.convertAltitudeToBase(edtStartAltitude.getTextInt(), setup.unitAltitude);
			flight.endAltitude = Conversion.convertAltitudeToBase(edtEndAltitude.getTextInt(), setup.unitAltitude);
			flight.maxAltitude = Conversion.convertAltitudeToBase(edtMaxAltitude.getTextInt(), setup.unitAltitude);
			flight.minAltitude = Conversion.convertAltitudeToBase(edtMinAltitude.getTextInt(), setup.unitAltitude);

			flight.windSpeed = Conversion.convertWindSpeedToBase(edtWindSpeed.getTextFloat(), setup.unitWindSpeed);
			flight.maxVario = Conversion.convertVerticalSpeedToBase(edtMaxVario.getTextFloat(), setup.unitVerticalSpeed);
			flight.minVario = Conversion.convertVerticalSpeedToBase(edtMinVario.getTextFloat(), setup.unitVerticalSpeed);

			flight.distance = Conversion.convertDistanceToBase(edtDistance.getTextFloat(), setup.unitDistance);

			// replaceAll with "-:" removes only that exact two-character sequence; a lone "-" or
			// ":" stays.
			edtDurationHour.setText(edtDurationHour.getTextString().replaceAll("-:", ""));
			edtDurationMinute.setText(edtDurationMinute.getTextString().replaceAll("-:", ""));

			int hours = edtDurationHour.getTextInt();
			int minutes = edtDurationMinute.getTextInt();

			// Duration is stored in milliseconds, e.g. 2 h 15 min gives 7,200,000 + 900,000 =
			// 8,100,000 ms.
			flight.duration = (hours * 60 * 60 * 1000) + (minutes * 60 * 1000);

			// The tags hold Integer values set by flightToGUI or the gesture handlers; a missing
			// tag is saved as 0.
			flight.cloudCover = imgCloud.getTag() == null ? 0 : (int)imgCloud.getTag();
			flight.windDirection = imgWind.getTag() == null ? 0 : (int)imgWind.getTag();

			// The base class runs last, after every field of this view has been written into the
			// flight.
			super.guiToFlight();
		}
	}

	private void setUnitLabels() {
		// Each label is null-checked, so a layout without that label simply skips it.
		if (lblUnitWindSpeed != null) lblUnitWindSpeed.setText(Conversion.getWindSpeedUnitString(setup.unitWindSpeed, context));
		if (lblUnitTemperature != null) lblUnitTemperature.setText(Conversion.getTemperatureUnitString(setup.unitTemperature, context));
		if (lblUnitDistance != null) lblUnitDistance.setText(Conversion.getDistanceUnitString(setup.unitDistance, context));
		
		if (lblUnitStartAltitude != null) lblUnitStartAltitude.setText(Conversion.getAltitudeUnitString(setup.unitAltitude, context));
		if (lblUnitEndAltitude != null) lblUnitEndAltitude.setText(Conversion.getAltitudeUnitString(setup.unitAltitude, context));
		if (lblUnitMaxAltitude != null) lblUnitMaxAltitude.setText(Conversion.getAltitudeUnitString(setup.unitAltitude, context));
		if (lblUnitMinAltitude != null) lblUnitMinAltitude.setText(Conversion.getAltitudeUnitString(setup.unitAltitude, context));
		
		if (lblUnitMaxVario != null) lblUnitMaxVario.setText(Conversion.getVerticalSpeedUnitString(setup.unitVerticalSpeed, context));
		if (lblUnitMinVario != null) lblUnitMinVario.setText(Conversion.getVerticalSpeedUnitString(setup.unitVerticalSpeed, context));
	}

	@Override
	public void showCoachMarkQueue() {
		// There is no coachmark for center
	}

	private void setEventHandlers() {
		// cloud gesture detector
		final GestureDetector gestureDetectorCloudCover = new GestureDetector(new GestureListenerCloudCover());
		// Returning true consumes every touch event, including the first down event, so the
		// detector gets the whole sequence it needs to recognise taps and flings.
		imgCloud.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetectorCloudCover.onTouchEvent(event);
				return true;
			}
		});

		// wind gesture detector
		final GestureDetector gestureDetectorWindDirection = new GestureDetector(new GestureListenerWindDirection());
		// Same consuming pattern as above, so the wind detector receives the full drag sequence
		// for onScroll.
		imgWind.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetectorWindDirection.onTouchEvent(event);
				return true;
			}
		});
	}

	private String getHours(long ms) {
		// Integer division truncates, e.g. 5,399,999 ms gives 5399 s and so 1 hour.
		long hours = (ms / 1000) / 3600;
		String retVal = String.valueOf(hours);
		return retVal;
	}

	private String getRemainMinutes(long ms) {
		// The remainder after whole hours is turned into minutes and padded to two digits, e.g.
		// 420,000 ms gives 7 minutes and so "07".
		long minutes = ((ms / 1000) % 3600) / 60;
		return ((minutes > 9) ? String.valueOf(minutes) : "0" + String.valueOf(minutes));
	}

	/**
	 * Changes cloud cover in steps of 2; starting from an even value a tap or left swipe runs 0,
	 * 2, 4, 6, 8, then back to 0.
	 */
	class GestureListenerCloudCover extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// gesture not allowed on locked records
			if (isRecordLocked) {
				return(false);
			}

			// increase and create loop
			imgCloud.setTag( ((int) imgCloud.getTag() == 8 ? 0 : (int) imgCloud.getTag() + 2));
			imgCloud.setImageDrawable(getResources().getDrawable(cloudIconDrawables[(int) imgCloud.getTag()]));

			return super.onSingleTapUp(event);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// gesture not allowed on locked records
			if (isRecordLocked) {
				return(false);
			}

			try {
				// A left swipe needs more than 25 px of horizontal travel and more than 75 px/s
				// horizontal speed, e.g. from x=300 to x=200 at 200 px/s raises 4 to 6; a right
				// swipe that passes the same limits lowers the value, wrapping 0 to 8.
				if (( e1.getX() - e2.getX()) > 25 && Math.abs(velocityX) > 75) {
					// increase and create loop
					imgCloud.setTag( ((int) imgCloud.getTag() == 8 ? 0 : (int) imgCloud.getTag() + 2));

					imgCloud.setImageDrawable(getResources().getDrawable(cloudIconDrawables[(int)imgCloud.getTag()]));

				} else if (( e2.getX() - e1.getX()) > 25 && Math.abs(velocityX) > 75 ) {
					// decrease and create loop
					imgCloud.setTag( ((int) imgCloud.getTag() == 0 ? 8 : (int) imgCloud.getTag() - 2));

					imgCloud.setImageDrawable(getResources().getDrawable(cloudIconDrawables[(int)imgCloud.getTag()]));
				}
			} catch (Exception e) {
				// Any failure while reading the tag or loading the drawable is rethrown as a
				// RuntimeException with this message.
				throw new RuntimeException("OnFling gesture crashed on cloud cover element");
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}

	/**
	 * Sets wind direction from a drag; the angle comes from the drag's start point to its current
	 * point, not from the centre of the image.
	 */
	class GestureListenerWindDirection extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// gesture not allowed on locked records
			if (isRecordLocked) {
				return(false);
			}

			// atan2 of start minus current gives the direction pointing back to the start, in -180
			// to 180 degrees; subtracting 90 moves the result into -270 to 90.
			double radians = (Math.atan2(e1.getRawY() - e2.getRawY(), e1.getRawX() - e2.getRawX()));
			float delta = (float) Math.toDegrees(radians);
			delta -= 90;

			// The pointer is drawn with the unnormalised angle, and rotation by a negative angle
			// looks the same as by that angle plus 360.
			rotateWind(delta);

			// Adding 360 to negatives gives a stored value from 0 up to under 360, e.g. a straight
			// downward drag gives atan2 = -90, delta -180, stored 180; a rightward drag gives 180
			// - 90 = 90.
			if (delta < 0) {
				delta += 360;
			}

			if (delta > 360) {
				delta = delta -360;
			}

			// The cast truncates any fraction, so directions are saved in whole degrees.
			imgWind.setTag((int) delta);

			return true;
		}
	}

	private void rotateWind(float angle) {
		// The pointer is decoded again from the resource on each call, and each drag event creates
		// a new bitmap.
		Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.wind_pointer);
		// The result keeps the source size, so corners that a rotation moves outside the bitmap
		// are clipped.
		Bitmap bmResult = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas tempCanvas = new Canvas(bmResult);
		// The canvas turns around the bitmap's centre; an extra 180 degrees is added unless
		// useDownwindDrag is 1, so the pointer is drawn opposite the stored angle in that mode.
		tempCanvas.rotate((setup.useDownwindDrag != 1) ? angle + 180 : angle, bmpOriginal.getWidth() / 2, bmpOriginal.getHeight() / 2);
		tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);

		imgWind.setImageBitmap(bmResult);
	}

}
