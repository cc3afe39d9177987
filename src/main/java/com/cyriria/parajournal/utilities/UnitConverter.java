/*
 * Static conversions between stored metric or knot values and the user's chosen units, plus
 * matching unit label lookups. Each method takes a unit setting and converts only when that
 * setting selects the other unit: 1 for distance, altitude, speed and temperature, and 1 to 3 for
 * wind. Otherwise the value comes back as given. Some results are rounded by formatting with a
 * root-locale DecimalFormat and parsing back to a float.
 */
package com.cyriria.parajournal.utilities;

import android.content.Context;
import android.content.res.Resources;

import com.cyriria.parajournal.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class UnitConverter {
    /**
     * Converts when unitDistance is 1 and rounds to at most two decimals either way; e.g. 5 km
     * gives 3.106856, returned as 3.11.
     */
    public static float convertKilometersToMiles(float km, int unitDistance) {
        // Locale.ROOT keeps the decimal separator a dot, which Float.valueOf can parse; a
        // comma-separated locale would make it throw NumberFormatException.
        DecimalFormatSymbols symbols=new DecimalFormatSymbols(Locale.ROOT);
        DecimalFormat df = new DecimalFormat("#.##", symbols);

        if (unitDistance == 1) {
            km = km * 0.6213712f;
        }

        return Float.valueOf(df.format(km));
    }

    /**
     * Rounds to the nearest whole foot, e.g. 100 m is 328.08 ft and is returned as 328.
     */
    public static int convertMetersToFeetRounded(int m, int unitAltitude) {
        if (unitAltitude == 1) {
            m = (int) Math.round((double) m * 3.2808399);
        }

        return m;
    }

    /**
     * Keeps one decimal, e.g. 100 m gives 328.1 ft. Metres are also rounded to one decimal when no
     * conversion applies.
     */
    public static float convertMetersToFeetDecimal(float m, int unitAltitude) {
        DecimalFormatSymbols symbols=new DecimalFormatSymbols(Locale.ROOT);
        DecimalFormat df = new DecimalFormat("#.#", symbols);
        double formattedAltitude = m;

        if (unitAltitude == 1) {
            formattedAltitude = m * 3.2808399;
        }

        return Float.valueOf(df.format(formattedAltitude));
    }

    /**
     * Not rounded: 1 mile gives 1.609344 km.
     */
    public static float convertMilesToKilometers(float miles, int unitDistance) {
        if (unitDistance == 1) {
            miles = miles * 1.609344f;
        }

        return miles;
    }

    /**
     * Rounds to whole metres, e.g. 1000 ft is 304.8 m and is returned as 305.
     */
    public static int convertFeetToMetersRounded(int feet, int unitAltitude) {
        if (unitAltitude == 1) {
            feet = (int) Math.round((double) feet * 0.3048);
        }

        return feet;
    }

    public static float convertFeetToMetersDecimal(float feet, int unitAltitude) {
        if (unitAltitude == 1) {
            feet = feet * 0.3048f;
        }

        return feet;
    }

    /**
     * Rounded to the nearest degree, e.g. 21 °C is 69.8 °F and is returned as 70.
     */
    public static int convertCelsiusToFahrenheit(int celsius, int unitSystem) {
        if (unitSystem == 1) {
            celsius = (int) Math.round((double) celsius  * 1.8d + 32d);
        }

        return celsius;
    }

    /**
     * For example 70 °F gives 38 / 1.8 = 21.1, returned as 21.
     */
    public static int convertFahrenheitToCelsius(int fahrenheit, int unitSystem) {
        if (unitSystem == 1) {
            fahrenheit = (int) Math.round((double) (fahrenheit - 32)/1.8d);
        }

        return fahrenheit;
    }

    /**
     * From the stored knots to the wind unit: 1 m/s, 2 ft/s, 3 km/h, any other value knots.
     */
    public static float convertWindSpeed(float knots, int unitWindSpeed) {
        // For cleaner UI, round off values to two decimals
        DecimalFormatSymbols symbols=new DecimalFormatSymbols(Locale.ROOT);
        // For example 10 knots is 18.52 in km/h, while in m/s it is 5.144444, returned as 5.14.
        DecimalFormat df = new DecimalFormat("#.##", symbols);
        double speed = knots;

        // Codes outside 1 to 3 leave the value in knots, still rounded to two decimals.
        switch (unitWindSpeed) {
            case 1: {
                speed = knots * 0.5144444;
                break;
            }

            case 2: {
                speed = knots * 1.6878099;
                break;
            }

            case 3: {
                speed = knots * 1.852d;
                break;
            }
        }

        return Float.valueOf(df.format(speed));
    }

    /**
     * The inverse of convertWindSpeed: from the wind unit back to knots. Unlike convertWindSpeed,
     * the result is not rounded. Any value other than 1 to 3 returns the input.
     */
    public static float convertWindSpeedToKnots(float windSpeed, int unitWindSpeed) {
        // Each factor is the reciprocal of its convertWindSpeed factor, so 18.52 km/h comes back
        // as about 10 knots.
        switch (unitWindSpeed) {
            case 1: {
                windSpeed = windSpeed * 1.9438446f;
                break;
            }

            case 2: {
                windSpeed = windSpeed * 0.5924838f;
                break;
            }

            case 3: {
                windSpeed = windSpeed * 0.5399568f;
                break;
            }
        }

        return windSpeed;
    }

    /**
     * Any unitDistance other than 1 gives the km label.
     */
    public static String getDistanceUnitLabel(int unitDistance, Context context) {
        return unitDistance == 1 ? context.getResources().getString(R.string.mile) : context.getResources().getString(R.string.km);
    }

    public static String getAltitudeUnitLabel(int unitAltitude, Context context) {
        return unitAltitude == 1 ? context.getResources().getString(R.string.f) : context.getResources().getString(R.string.m);
    }

    /**
     * Only 1 selects the fps string; any other value gives mps.
     */
    public static String getSpeedUnitLabel(int unitSpeed, Context context) {
        return unitSpeed == 1 ? context.getResources().getString(R.string.fps) : context.getResources().getString(R.string.mps);
    }

    public static String getTemperatureUnitLabel(int unitTemperature, Context context) {
        return unitTemperature == 1 ? context.getResources().getString(R.string.degreesFahrenheit) : context.getResources().getString(R.string.degreesCelcius);
    }

    /**
     * Starts from the knots label and replaces it for codes 1 to 3, the same codes
     * convertWindSpeed uses.
     */
    public static String getWindSpeedUnitLabel(int unitWind, Context context) {
        String windSuffix = context.getResources().getString(R.string.kts);

        switch (unitWind) {
            case 1: {
                windSuffix = context.getResources().getString(R.string.mps);
                break;
            }

            case 2: {
                windSuffix = context.getResources().getString(R.string.fps);
                break;
            }

            case 3: {
                windSuffix = context.getResources().getString(R.string.kmph);
                break;
            }
        }

        return windSuffix;
    }
}
