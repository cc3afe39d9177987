/*
 * Converts flight measurements between display units and fixed base units (kilometres, metres,
 * metres per second, knots, Celsius), and looks up the label for each unit. Each quantity has
 * three methods: ToBase for values the user enters, FromBase for values shown back, and UnitString
 * for the label. All three take the same int unit code. Codes repeat across quantities, so a code
 * only has meaning with the methods of its own quantity, and any code a switch does not list is
 * treated as the base unit.
 */
package com.cyriria.parajournal;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/*
 * 
 * All internal calculations are performed using units from the following:
 * 	KM
 * 	METER
 * 	MPS
 * 	KNOTS
 * 	CELCIUS
 * 
 */
public final class Conversion
{
  /**
   * In every quantity the base unit is code 0 and the others count up from 1, so MILE, FEET, FPS,
   * WMPS and FAHRENHEIT all equal 1.
   */
  public static final int KM = 0;
  public static final int MILE = 1;

  public static final int METER = 0;
  public static final int FEET = 1;
  
  public static final int MPS = 0;
  public static final int FPS = 1;
  
  public static final int KNOTS = 0;
  public static final int WMPS = 1;
  public static final int WFPS = 2;
  public static final int KMH = 3;
  
  public static final int CELCIUS = 0;
  public static final int FAHRENHEIT = 1;
  
  /*
   * DISTANCE
   */
  public static float convertDistanceToBase(float _value, int _unit)
  {
    // Kilometres are the base, so KM or any unknown code returns the value unchanged; e.g. 10
    // miles gives 16.09344 km.
    switch (_unit)
    {
      case MILE:
        _value = _value * 1.609344F;
        break;

      default:
        break;
    }    
    return _value;
  }
  
  public static float convertDistanceFromBase(float _value, int _unit)
  {
    float value;
    // Root-locale symbols make the formatter always write '.' as the decimal separator, which
    // Float.valueOf needs; a comma separator would make the parse throw NumberFormatException.
    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ROOT);
    // Rounds to at most two decimals by formatting to text and parsing back; e.g. 10 km to miles
    // is 6.21371192, formatted "6.21", returned as 6.21f.
    DecimalFormat df = new DecimalFormat("#.##", otherSymbols);
    
    switch(_unit)
    {
      case MILE:
        value = Float.valueOf(df.format(_value * 0.621371192F));
        break;
        
      default:
        value = Float.valueOf(df.format(_value));
        break;
    }
    return value;
  }
  
  public static String getDistanceUnitString(int _unit, Context _context)
  {
    String unitString;
    
    switch (_unit)
    {
      case MILE:
        unitString = _context.getResources().getString(R.string.mile);
        break;
        
      default:
        unitString = _context.getResources().getString(R.string.km);
        break;
    }
    
    return unitString;
  }
  
  /*
   * ALTITUDE
   */
  public static int convertAltitudeToBase(int _value, int _unit)
  {
    switch (_unit)
    {
      case FEET:
        // Rounded to whole metres; e.g. 1000 ft gives 304.8, stored as 305.
        _value = (int)Math.round(_value * 0.3048);
        break;

      default:
        break;
    }    
    return _value;
  }
  
  public static int convertAltitudeFromBase(int _value, int _unit)
  {
    switch(_unit)
    {
      case FEET:
        // Converting back does not always restore the entered value: 305 m gives 1000.656, shown
        // as 1001 ft.
        _value = (int)Math.round(_value * 3.28083990);
        break;
        
      default:
        break;
    }
    return _value;
  }
  
  public static String getAltitudeUnitString(int _unit, Context _context)
  {
    String unitString;
    
    switch (_unit)
    {
      case FEET:
        unitString = _context.getResources().getString(R.string.f);
        break;
        
      default:
        unitString = _context.getResources().getString(R.string.m);
        break;
    }
    
    return unitString;
  }
  
  /*
   * VERTICAL SPEED
   */
  public static float convertVerticalSpeedToBase(float _value, int _unit)
  {
    switch (_unit)
    {
      case FPS:
        _value = _value * 0.3048F;
        break;

      default:
        break;
    }    
    return _value;
  }
  
  public static float convertVerticalSpeedFromBase(float _value, int _unit)
  {
    float value;
    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ROOT);
    // Vertical speed keeps one decimal, not the two used for distance and wind.
    DecimalFormat df = new DecimalFormat("#.#", otherSymbols);
    
    switch(_unit)
    {
      case FPS:
        // The float times the double factor is formatted as a double; e.g. 2 m/s gives 6.5616798,
        // shown as 6.6 ft/s.
        value = Float.valueOf(df.format(_value * 3.28083990));
        break;
        
      default:
        value = Float.valueOf(df.format(_value));
        break;
    }
    
    return value;
  }
  
  public static String getVerticalSpeedUnitString(int _unit, Context _context)
  {
    String unitString;
    
    switch (_unit)
    {
      case FPS:
        unitString = _context.getResources().getString(R.string.fps);
        break;
        
      default:
        unitString = _context.getResources().getString(R.string.mps);
        break;
    }
    return unitString;
  }
  
  /*
   * WIND SPEED
   */
  public static float convertWindSpeedToBase(float _value, int _unit)
  {
    switch (_unit)
    {
      case WMPS:
        // Wind is stored in knots; e.g. 10 m/s gives 19.44 knots, 10 ft/s gives 5.92 knots and 10
        // km/h gives 5.40 knots.
        _value = _value * 1.9438446F;
        break;
      
      case WFPS:
        _value = _value * 0.5924838F;
        break;
      
      case KMH:
        _value = _value * 0.5399568F;
        break;

      default:
        break;
    }    
    return _value;
  }
  
  public static float convertWindSpeedFromBase(float _value, int _unit)
  {
    float value;
    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ROOT);
    DecimalFormat df = new DecimalFormat("#.##", otherSymbols);
    
    switch(_unit)
    {
      case WMPS:
        // These factors invert the ToBase branches; e.g. 10 knots gives 5.14 m/s, 16.88 ft/s or
        // 18.52 km/h after rounding.
        value = Float.valueOf(df.format(_value * 0.5144444));
        break;
      
      case WFPS:
        value = Float.valueOf(df.format(_value * 1.6878099));
        break;
      
      case KMH:
        value = Float.valueOf(df.format(_value * 1.852));
        break;
        
      default:
        value = Float.valueOf(df.format(_value));
        break;
    }
    return value;
  }
  
  public static String getWindSpeedUnitString(int _unit, Context _context)
  {
    String unitString;
    
    switch (_unit)
    {
      case WMPS:
        unitString = _context.getResources().getString(R.string.mps);
        break;
      
      case WFPS:
        unitString = _context.getResources().getString(R.string.fps);
        break;
      
      case KMH:
        unitString = _context.getResources().getString(R.string.kmph);
        break;
        
      default:
        unitString = _context.getResources().getString(R.string.kts);
        break;
    }
    
    return unitString;
  }
  
  /*
   * TEMPERATURE
   */
  public static int convertTemperatureToBase(int _value, int _unit)
  {
    switch (_unit)
    {
      case FAHRENHEIT:
        // The integer subtraction runs before the division by 1.8 makes it a double; e.g. 50 F
        // gives 18 / 1.8 = 10 C.
        _value = (int)Math.round(((_value - 32) / 1.8));
        break;
      
      default:
        break;
    }    
    return _value;
  }
  
  public static int convertTemperatureFromBase(int _value, int _unit)
  {
    switch(_unit)
    {
      case FAHRENHEIT:
        // Rounding on both sides can shift a value: 71 F is stored as 22 C and shown back as 72 F.
        _value = (int)Math.round((_value * 1.8) + 32);
        break;
        
      default:
        break;
    }
    return _value;
  }
  
  public static String getTemperatureUnitString(int _unit, Context _context)
  {
    String unitString;
    
    switch (_unit)
    {
      case FAHRENHEIT:
        unitString = _context.getResources().getString(R.string.degreesFahrenheit);
        break;
        
      default:
        unitString = _context.getResources().getString(R.string.degreesCelcius);
        break;
    }
    
    return unitString;
  }

}
