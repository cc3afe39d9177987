/*
 * Shows and edits the current flight's weather and statistics fields, converting stored values
 * into the user's units on load and back on save. onCreateView inflates the layout and calls
 * registerFragment, which ensures settings exist, binds the widgets, applies fonts and unit
 * labels, and registers with the host. The base class then calls loadFlightLog on resume to fill
 * the widgets, and saveToHost on pause to write them back. Cloud cover and wind direction live in
 * the image views' tags, which taps, flings and drags change.
 */
package com.cyriria.parajournal.flightdetail;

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

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.custom.EditTextCustom;
import com.cyriria.parajournal.flightlog.FlightLog;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.FlightComputer.RecalcOptions;
import com.cyriria.parajournal.utilities.UnitConverter;

/**
 * Displays weather and flight statistics of the current flight
 * 
 * Saves flight data through the host.
 * 
 */
public class FlightDetailCenterFragment extends AbstractFlightDetailFragment {
  
	// Cloud cover icons indexed by cloud cover value
    private static final Integer cloudIcons[] = new Integer[] {
    	R.drawable.cloud0,
    	R.drawable.cloud12,
	    R.drawable.cloud12, 
	    R.drawable.cloud345,
	    R.drawable.cloud345,
	    R.drawable.cloud345, 
	    R.drawable.cloud67,
	    R.drawable.cloud67,
	    R.drawable.cloud8,
    };
    
    // Specific to this fragment
    private EditTextCustom windSpeed;
    private EditTextCustom temperature;
    private EditTextCustom startAltitude;
    private EditTextCustom endAltitude;
    private EditTextCustom maxAltitude;
    private EditTextCustom minAltitude;
    private EditTextCustom maxVario;
    private EditTextCustom minVario;
    private EditTextCustom durationHour;
    private EditTextCustom durationMinute;
    private EditTextCustom distance;
    private TextView unitWindSpeed;
    private TextView unitTemperature;
    private TextView unitDistance;
    private TextView unitStartAltitude;
    private TextView unitEndAltitude;
    private TextView unitMaxAltitude;
    private TextView unitMinAltitude;
    private TextView unitMaxVario;
    private TextView unitMinVario;
    /**
     * Its tag holds the wind direction in whole degrees. loadFlightLog, updateFromFlight or a drag
     * sets it, and saveToHost reads it back.
     */
    private ImageView windDirection;
    /**
     * Its tag holds the cloud cover as an index into cloudIcons, and the gestures keep it within 0
     * to 8.
     */
    private ImageView cloudCover;
    
    // Temporarily enable or disable gesture navigation
    private boolean gesturesDisabled;  
    
    // Returns hours part of the duration
    private String formatHours(long time){
        // Whole hours of a millisecond duration, with no padding: 5,400,000 ms is 5400 s, which
        // gives "1".
        return String.valueOf( ( time / 1000 ) / 3600 );
    }
    // Return minutes part of the duration, will return 02 not 2, if less than 10
    private String formatMinutes(long time){
        // Minutes left over after whole hours, padded to two digits: 3,900,000 ms is 3900 s, 3900
        // % 3600 = 300 s, and 300 / 60 = 5, which gives "05".
        return (time / 1000) % 3600 / 60 > 9 ? String.valueOf((time / 1000) % 3600 / 60) : "0" + String.valueOf((time / 1000) % 3600 / 60);      
    }
    
    /**
     * Initialises gesture controllers and listeners and ties them to the widgets that needs them
     */
    private void setupTouchListeners() {
        
        // Cloud cover gesture handler
        GestureDetector cloudCoverDetector = new GestureDetector(new CloudCoverGestureListener());
        // The touch listener returns true for every event, so the detector sees the full down,
        // move and up sequence it needs to recognise flings and taps.
        cloudCover.setOnTouchListener(new CloudCoverTouchListener( this, cloudCoverDetector ));

        // Wind gesture handler
        GestureDetector windDetector = new GestureDetector(new WindGestureListener());
        windDirection.setOnTouchListener(new WindTouchListener( this, windDetector ));
    }
    
    /**
     *  Gesture controller for wind direction indicator
     */  
    class WindGestureListener extends GestureDetector.SimpleOnGestureListener {
        
        /**
         * Called repeatedly during a drag, with e0 as the down event and e1 as the latest move, so
         * the pointer follows the line from the start point to the finger.
         */
        @Override
        public boolean onScroll(MotionEvent e0, MotionEvent e1, float distanceX, float distanceY) {
            if ( gesturesDisabled ) {
                return false;
            }            
            // In raw screen coordinates, a drag straight up gives atan2(100, 0) = 90 and then 0. A
            // drag down gives -90 and then -180. A drag right gives atan2(0, -100) = 180 and then
            // 90. A drag left gives 0 and then -90.
            float angle = (float) Math.toDegrees(Math.atan2(e0.getRawY() - e1.getRawY(), e0.getRawX() - e1.getRawX()));
            angle = angle - 90.0F;            
            // The pointer is drawn with the unnormalised angle; a canvas rotation of -180 looks
            // the same as 180, so only the tag needs the compass form.
            rotateWindPointer(angle);
            
            // The tag should be an absolute compass direction (0-360)
            if (angle < 0) {
                // Continuing the examples, -180 becomes 180 and -90 becomes 270, so drags up,
                // right, down and left store 0, 90, 180 and 270.
                angle = angle + 360.0F;
            }           
            if (angle > 360) {
                angle = angle - 360.0F;
            }              
            // The int cast drops the fraction, and saveToHost later copies this tag into
            // flightLog.windDirection.
            windDirection.setTag((int)angle);
            return true;
        }
    }
    
    
    /**
     *  Gesture controller for user pressing something related to cloud cover
     */
    class CloudCoverGestureListener extends GestureDetector.SimpleOnGestureListener {
        
        /**
         * A fling counts only when the finger moved more than 25 px horizontally and the
         * horizontal speed exceeds 75 px per second. Since e0 is the down event, a positive e0.x -
         * e1.x means a leftward move.
         */
        @Override
        public boolean onFling(MotionEvent e0, MotionEvent e1, float velocityX, float velocityY) {
        	if( gesturesDisabled ) {
        		return false;
        	}
            try {
                if (e0.getX() - e1.getX() > 25 && Math.abs(velocityX) > 75) {                  
                	// Cover steps up by two and wraps past 8 back to 0, also from an odd cover such
                	// as 7; the tag must always hold an index into cloudIcons.
                	cloudCover.setTag( (int)cloudCover.getTag() < 7 ? (int)cloudCover.getTag() + 2 : 0 );
                    cloudCover.setImageDrawable( getResources().getDrawable( cloudIcons[ (int)cloudCover.getTag() ] ) );
                } else if (e1.getX() - e0.getX() > 25 && Math.abs(velocityX) > 75) {
                	// Steps down by two, wrapping below 0 (from 0 or 1) to 8.
                	cloudCover.setTag( (int)cloudCover.getTag() > 1 ? (int)cloudCover.getTag() - 2 : 8 );
                	// Example of stepping down: a tag of 4 becomes 2, and this line then shows
                	// cloudIcons[2].
                	cloudCover.setImageDrawable( getResources().getDrawable( cloudIcons[ (int)cloudCover.getTag() ] ) );
                }
            } catch (Exception e) {
            	// Any exception in the block, such as unboxing a null tag or casting a tag that is
            	// not an Integer, is replaced by a RuntimeException carrying only this message.
            	throw new RuntimeException("OnFling gesture crashed on cloud cover element" );
            }
            // The default onFling of SimpleOnGestureListener returns false, so this result does
            // not report the fling as handled.
            return super.onFling(e0, e1, velocityX, velocityY);
        }
        
        /**
         * Runs only after the detector has ruled out a double tap. A single tap steps the cover
         * up, exactly as a leftward fling does.
         */
        @Override
        public boolean onSingleTapConfirmed (MotionEvent e) {
        	if( gesturesDisabled ) {
        		return false;
        	}
        	// Examples: tag 0 becomes 2, tag 6 becomes 8, and tag 7 or 8 wraps to 0.
        	cloudCover.setTag( (int)cloudCover.getTag() < 7 ? (int)cloudCover.getTag() + 2 : 0 );
            cloudCover.setImageDrawable( getResources().getDrawable( cloudIcons[ (int)cloudCover.getTag() ] ) );
        	return super.onSingleTapUp(e);
        }
    }
    
    /**
     * Decodes the pointer resource afresh on each call and draws it rotated about its centre onto
     * a new bitmap of the same size, so rotations never add up. Corners that turn outside the
     * bitmap are cut off.
     */
    private void rotateWindPointer(final float angle) {
        Bitmap pointer = BitmapFactory.decodeResource(this.getResources(), R.drawable.wind_pointer);  
        Bitmap rotatedPointer = Bitmap.createBitmap(pointer.getWidth(), pointer.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotatedPointer);
        // When useDownwindDrag is 1, the pointer follows the angle as given; any other value turns
        // it a further 180 degrees, so an angle of 90 draws at 270. The tag is not flipped.
        float rotation = settings.useDownwindDrag == 1 ? angle : angle + 180.0F;
        canvas.rotate( rotation, pointer.getWidth() / 2, pointer.getHeight() / 2);
        canvas.drawBitmap(pointer, 0,  0, null);
        windDirection.setImageBitmap(rotatedPointer);
    }   
  
    /*
     * Create and return a FlightDetailCenterFragment with user settings as a single parameter
     */    
    public static FlightDetailCenterFragment newInstance(SettingsRow s) {
        FlightDetailCenterFragment f = new FlightDetailCenterFragment();
        f.setSettings(s);
        return f;
    }
      
    /**
     * Sets each unit label from the current unit settings and skips labels the layout lacks;
     * settings must already be set when this runs.
     */
    private void updateUnits() {  
        if ( unitWindSpeed != null) {
        	unitWindSpeed.setText( UnitConverter.getWindSpeedUnitLabel(settings.unitWindSpeed, context ) ) ;
        }
        if ( unitTemperature != null) {
        	unitTemperature.setText( UnitConverter.getTemperatureUnitLabel(settings.unitTemperature, context ) ) ;
        }
        if ( unitDistance != null) {
        	unitDistance.setText( UnitConverter.getDistanceUnitLabel(settings.unitDistance, context ) ) ;
        }
        if ( unitStartAltitude != null) {
        	unitStartAltitude.setText( UnitConverter.getAltitudeUnitLabel(settings.unitAltitude, context ) ) ;
        }
        if ( unitEndAltitude != null) {
        	unitEndAltitude.setText( UnitConverter.getAltitudeUnitLabel(settings.unitAltitude, context ) ) ;
        }
        if ( unitMaxAltitude != null) {
        	unitMaxAltitude.setText( UnitConverter.getAltitudeUnitLabel(settings.unitAltitude, context ) ) ;
        }
        if ( unitMinAltitude != null) {
        	unitMinAltitude.setText( UnitConverter.getAltitudeUnitLabel(settings.unitAltitude, context ) ) ;
        }
        if ( unitMaxVario != null) {
        	unitMaxVario.setText( UnitConverter.getSpeedUnitLabel(settings.unitVerticalSpeed, context ) ) ;
        }
        if ( unitMinVario != null) {
        	unitMinVario.setText( UnitConverter.getSpeedUnitLabel(settings.unitVerticalSpeed, context ) ) ;
        }
    } 
    
    // Update all widgets with FlightLog data
    @Override
    public void loadFlightLog() {
    	// Loads flightLog before populating the widgets
    	super.loadFlightLog();

    	// With no current flight, the widgets keep what they showed. A stored zero is shown as an
    	// empty field rather than 0, except for duration, which always shows hours and padded
    	// minutes.
    	if( flightLog != null ) {
        	// Each converter takes the stored value and the unit setting and returns the value in
        	// the user's unit; saveToHost applies the matching reverse converter.
        	temperature.setText(flightLog.temperature == 0 ? "" : Integer.toString( UnitConverter.convertCelsiusToFahrenheit( flightLog.temperature, settings.unitTemperature ) ));
            startAltitude.setText( flightLog.startAltitude == 0 ? "" : Integer.toString( UnitConverter.convertMetersToFeetRounded( flightLog.startAltitude, settings.unitAltitude) ));
            endAltitude.setText( flightLog.endAltitude == 0 ? "" : Integer.toString( UnitConverter.convertMetersToFeetRounded( flightLog.endAltitude, settings.unitAltitude ) ));  
            maxAltitude.setText( flightLog.maxAltitude == 0 ? "" : Integer.toString( UnitConverter.convertMetersToFeetRounded( flightLog.maxAltitude, settings.unitAltitude ) ));
            minAltitude.setText( flightLog.minAltitude == 0 ? "" : Integer.toString( UnitConverter.convertMetersToFeetRounded( flightLog.minAltitude, settings.unitAltitude ) ));
            windSpeed.setText( flightLog.windSpeed == 0 ? "" : Float.toString( UnitConverter.convertWindSpeed( flightLog.windSpeed, settings.unitWindSpeed) ));
            maxVario.setText( flightLog.maxVario == 0 ? "" : Float.toString( UnitConverter.convertMetersToFeetDecimal( flightLog.maxVario, settings.unitVerticalSpeed ) ));
            minVario.setText( flightLog.minVario == 0 ? "" : Float.toString( UnitConverter.convertMetersToFeetDecimal( flightLog.minVario, settings.unitVerticalSpeed ) ));
            distance.setText( flightLog.distance == 0 ? "" : Float.toString( UnitConverter.convertKilometersToMiles( flightLog.distance, settings.unitDistance )));
            durationHour.setText( formatHours( flightLog.duration ));
            durationMinute.setText( formatMinutes(flightLog.duration ));
            // flightLog.cloudCover is used directly as an array index, so it must lie within 0 to
            // 8, as the gesture-made tags do.
            cloudCover.setImageDrawable( getResources().getDrawable( cloudIcons[ flightLog.cloudCover ] ) );
            cloudCover.setTag(flightLog.cloudCover);
            // Setting the tags here means a flight the user leaves untouched is saved back with
            // the same cloud cover and wind direction.
            windDirection.setTag(flightLog.windDirection);
            rotateWindPointer(flightLog.windDirection);
    	}
    }  
    
    /**
     * Runs from onCreateView, after onAttach has set context and host, both of which this method
     * and the base method use.
     */
    @Override
    protected void registerFragment(View view) {
    	
    	// Load settings from the database if none were provided
    	if (settings == null) {
    		// Covers a fragment created without settings from newInstance. Settings must exist
    		// before the fonts and unit labels below are applied.
    		FlightLogDatabase db = FlightLogDatabase.getInstance(context);
    		db.ensureOpen();
    		settings = db.getSettings();    		
    	}
    	
    	// A null view skips both widget binding and host registration.
    	if( view != null ) {
            this.windSpeed = view.findViewById(R.id.windSpeed);
            this.temperature = view.findViewById(R.id.temperature); 
            this.startAltitude = view.findViewById(R.id.startAltitude);
            this.endAltitude = view.findViewById(R.id.endAltitude);
            this.maxAltitude = view.findViewById(R.id.maxAltitude);
            this.minAltitude = view.findViewById(R.id.minAltitude);
            this.maxVario = view.findViewById(R.id.maxVario);
            this.minVario = view.findViewById(R.id.minVario);
            this.durationHour = view.findViewById(R.id.durationHour);
            this.durationMinute = view.findViewById(R.id.durationMinute);
            this.distance = view.findViewById(R.id.distance);
            this.unitWindSpeed = view.findViewById(R.id.unitWindSpeed);
            this.unitTemperature = view.findViewById(R.id.unitTemperature);
            this.unitDistance = view.findViewById(R.id.unitDistance);
            this.unitStartAltitude = view.findViewById(R.id.unitStartAltitude);
            this.unitEndAltitude = view.findViewById(R.id.unitEndAltitude);
            this.unitMaxAltitude = view.findViewById(R.id.unitMaxAltitude);
            this.unitMinAltitude = view.findViewById(R.id.unitMinAltitude);
            this.unitMaxVario = view.findViewById(R.id.unitMaxVario);
            this.unitMinVario = view.findViewById(R.id.unitMinVario);
            this.windDirection = view.findViewById(R.id.weatherWindDirection);
            this.cloudCover = view.findViewById(R.id.weatherCloudCover);
            
            // useStandardFont is used as an index into SettingsRow.fontPaths, so it must stay
            // within that array's bounds.
            windSpeed.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]); 
            temperature.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]); 
            startAltitude.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]); 
            endAltitude.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]); 
            maxAltitude.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]); 
            minAltitude.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]); 
            maxVario.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]); 
            minVario.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]); 
            durationHour.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]); 
            durationMinute.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]); 
            distance.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);  
            // Placed after the lookups because it needs the label views.
            updateUnits();
            super.registerFragment(view);
    	}
    }
    
    /**
     * Rewrites only the widget groups whose flag in options is set, taking the values from fl.
     * flightLog itself is not changed here; the shown values enter the flight when saveToHost next
     * reads the widgets.
     */
    @Override
    public void updateFromFlight( FlightLog fl, RecalcOptions options ) {
    	
		if ( options.startLandingAltitude ) {
	        startAltitude.setText( fl.startAltitude == 0 ? "" : Integer.toString( UnitConverter.convertMetersToFeetRounded( fl.startAltitude, settings.unitAltitude) ));
	        endAltitude.setText( fl.endAltitude == 0 ? "" : Integer.toString( UnitConverter.convertMetersToFeetRounded( fl.endAltitude, settings.unitAltitude ) ));  
		}
		
		if ( options.minMaxAltitude ) {
            maxAltitude.setText( fl.maxAltitude == 0 ? "" : Integer.toString( UnitConverter.convertMetersToFeetRounded( fl.maxAltitude, settings.unitAltitude ) ));
            minAltitude.setText( fl.minAltitude == 0 ? "" : Integer.toString( UnitConverter.convertMetersToFeetRounded( fl.minAltitude, settings.unitAltitude ) ));
		}
		
		if( options.varioRate ) {
            maxVario.setText( fl.maxVario == 0 ? "" : Float.toString( UnitConverter.convertMetersToFeetDecimal( fl.maxVario, settings.unitVerticalSpeed ) ));
            minVario.setText( fl.minVario == 0 ? "" : Float.toString( UnitConverter.convertMetersToFeetDecimal( fl.minVario, settings.unitVerticalSpeed ) ));
		}
        
		if(options.distance) {
            distance.setText( fl.distance == 0 ? "" : Float.toString( UnitConverter.convertKilometersToMiles( fl.distance, settings.unitDistance )));
            
		}
		if( options.weather ) {
        	temperature.setText(fl.temperature == 0 ? "" : Integer.toString( UnitConverter.convertCelsiusToFahrenheit( fl.temperature, settings.unitTemperature ) ));
            windSpeed.setText( fl.windSpeed == 0 ? "" : Float.toString( UnitConverter.convertWindSpeed( fl.windSpeed, settings.unitWindSpeed) ));
            cloudCover.setImageDrawable( getResources().getDrawable( cloudIcons[ fl.cloudCover ] ) );
            cloudCover.setTag(fl.cloudCover);
            windDirection.setTag(fl.windDirection);
            rotateWindPointer(fl.windDirection);   			
		}
		if( options.duration ) {
	        durationHour.setText( formatHours( fl.duration ));
	        durationMinute.setText( formatMinutes(fl.duration ));
		}
    }
    
    /**
     * Copies every widget back into flightLog in stored units and then asks the host to save; the
     * base class calls this on pause.
     */
    @Override
    public void saveToHost() { 	
        // Without a loaded flight there is nothing to write into, so the host is not asked to
        // save.
        if ( flightLog == null ) { return; }
    	
        // Clear incomplete numeric input such as a lone dot or minus sign
        if ( maxVario != null && maxVario.getText() != null && ( maxVario.getText().toString().matches("\\.") ) ) {
        	maxVario.setText( "" );
        }
        // Min vario may be negative, so a lone minus, a lone dot and a minus followed by a dot are
        // all cleared. matches needs the whole text to fit.
        if ( minVario != null && minVario.getText() != null && ( minVario.getText().toString().matches("-" ) 
        		|| minVario.getText().toString().matches("\\." ) ||  minVario.getText().toString().matches("-\\." ) ) ) {
        	minVario.setText( "" );
        }

    	// Commit user data   	 
        flightLog.temperature = UnitConverter.convertFahrenheitToCelsius( temperature.getTextInt(), settings.unitTemperature );
        // Each field goes through the reverse of the converter loadFlightLog used, so a value
        // typed in the user's unit is stored in the base unit.
        flightLog.startAltitude = UnitConverter.convertFeetToMetersRounded( startAltitude.getTextInt(), settings.unitAltitude);
        flightLog.endAltitude = UnitConverter.convertFeetToMetersRounded( endAltitude.getTextInt(), settings.unitAltitude );
        flightLog.maxAltitude = UnitConverter.convertFeetToMetersRounded( maxAltitude.getTextInt(), settings.unitAltitude );
        flightLog.minAltitude = UnitConverter.convertFeetToMetersRounded( minAltitude.getTextInt(), settings.unitAltitude );
        flightLog.windSpeed = UnitConverter.convertWindSpeedToKnots( windSpeed.getTextFloat(), settings.unitWindSpeed);            	
        flightLog.maxVario = UnitConverter.convertFeetToMetersDecimal( maxVario.getTextFloat(), settings.unitVerticalSpeed );
        flightLog.minVario = UnitConverter.convertFeetToMetersDecimal( minVario.getTextFloat(), settings.unitVerticalSpeed );
        flightLog.distance = UnitConverter.convertMilesToKilometers( distance.getTextFloat(), settings.unitDistance );
        
        // Duration
        durationHour.setText(durationHour.getTextString().replaceAll("-:", "") );
        // replaceAll removes each occurrence of the two-character sequence minus-colon; a lone
        // minus or a lone colon stays.
        durationMinute.setText(durationMinute.getTextString().replaceAll("-:","") );
        int hours = durationHour.getTextInt();
        int minutes = durationMinute.getTextInt();
        // For example, 1 h 30 min gives 3,600,000 + 1,800,000 = 5,400,000, which formatHours and
        // formatMinutes turn back into "1" and "30".
        flightLog.duration = ( hours * 3600 * 1000 ) + ( minutes * 60 * 1000 );
        
        // Gather clouds
        flightLog.cloudCover = cloudCover.getTag() != null ? (int)cloudCover.getTag() : 0;
      
        // Gather wind direction
        flightLog.windDirection = windDirection.getTag() != null ? (int)windDirection.getTag() : 0;
        
        // The base method hands flightLog to the host only after every field, tags included, has
        // been written.
        super.saveToHost();
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flight_details_center, container, false); 
        // registerFragment must run before setupTouchListeners, which attaches listeners to the
        // cloud and wind views that it binds.
        registerFragment( view );
        setupTouchListeners();
        // Keeps this instance, with its settings and widget fields, across activity recreation
        // such as a rotation.
        setRetainInstance(true);
        return view;
    }   
}
