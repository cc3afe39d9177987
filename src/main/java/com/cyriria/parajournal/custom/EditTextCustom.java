/*
 * An EditText that can load its typeface from an asset path, given either as the first entry of
 * the editableText styleable or through setCustomFont, and that turns its text into numbers. The
 * constructors that take attributes call applyAttributes, which hands the path to setCustomFont
 * and so to the static applyFont. applyFontAttribute and applyFont are package-visible and accept
 * any TextView. A successful font load also sets the text color to paraJournalYellow. The numeric
 * getters return zero for null, empty or unparsable text, and log parse failures through
 * AnalyticsLogger with the stored context.
 */
package com.cyriria.parajournal.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

public class EditTextCustom extends EditText {
    /**
     * Stands in for a null context argument in applyAttributes and setCustomFont, and is the
     * context for error logging. The attribute constructors assign it only after applyAttributes
     * returns, so it is still null there.
     */
    private Context context;

    public EditTextCustom(Context _context){
        super(_context);
        context = _context;
    }

    public EditTextCustom(Context _context, AttributeSet _attrs){
        super(_context, _attrs);
        applyAttributes(_context, _attrs);
        context = _context;
    }

    public EditTextCustom(Context _context, AttributeSet _attrs, int _defStyle){
        super(_context, _attrs, _defStyle);
        applyAttributes(_context, _attrs);
        context = _context;
    }

    private void applyAttributes(Context _context, AttributeSet _attrs){
        if(_context == null) {
            if (context != null)
                _context = context;
            else {
                Log.e("EditTextCustom", "setCustomFont(_context, _attrs) - context is null");
                return;
            }
        }

        // Only index 0 of R.styleable.editableText is read, as the asset path; the array is
        // recycled once the font is applied.
        TypedArray typedArray = _context.obtainStyledAttributes(_attrs, R.styleable.editableText);
        // Unlike applyFontAttribute, this does not filter out a missing attribute: a null path
        // goes on to setCustomFont.
        String customFont = typedArray.getString(0);
        setCustomFont(_context, customFont);
        typedArray.recycle();
    }

    public boolean setCustomFont(Context _context, String _asset){
        if(_context == null) {
            if (context != null)
                _context = context;
            else {
                Log.e("EditTextCustom", "setCustomFont(_context, _asset) - context is null");
                return false;
            }
        }
        return applyFont(this, _context, _asset);
    }

    /**
     * The font attribute of the other custom text widgets, read as this class reads its own.
     */
    static void applyFontAttribute(TextView view, Context _context, AttributeSet _attrs) {
        TypedArray typedArray = _context.obtainStyledAttributes(_attrs, R.styleable.editableText);
        String customFont = typedArray.getString(0);
        if (customFont != null) {
            applyFont(view, _context, customFont);
        }
        typedArray.recycle();
    }

    /**
     * The one font setter body of the custom widgets.
     */
    static boolean applyFont(TextView view, Context _context, String _asset) {
        Typeface tf;
        try{
            // Any exception from loading the asset, such as a missing file, returns false before
            // the view's color or typeface is touched.
            tf = Typeface.createFromAsset(_context.getAssets(), _asset);
        }catch(Exception e){
            Log.e("EditTextCustom", "Could not get typeface: " + e.getMessage());
            return false;
        }

        view.setTextColor(_context.getResources().getColor(R.color.paraJournalYellow));
        view.setTypeface(tf);
        return true;
    }

    public float getTextFloat(){
        if(getText() == null)
            return 0f;

        if(getText().toString().matches(""))
            return 0f;

        float result = 0f;

        try {
            // Float.valueOf ignores surrounding whitespace, so " 2.5 " gives 2.5; text such as
            // "abc" is logged and the result stays 0.
            result = Float.valueOf(getText().toString());
        }
        catch(NumberFormatException _exception){
            AnalyticsLogger.logError("EditTextCustom", _exception.getMessage(), context);
        }

        return result;
    }

    public int getTextInt(){
        if(getText() == null)
            return 0;

        if(getText().toString().matches(""))
            return 0;

        int result = 0;
        try {
            // Unlike getTextFloat, surrounding whitespace is rejected, and values past the int
            // range throw: "3000000000" is logged and returns 0 here but parses in getTextLong.
            result = Integer.valueOf(getText().toString());
        }
        catch(NumberFormatException _exception){
            AnalyticsLogger.logError("EditTextCustom", _exception.getMessage(), context);
        }

        return result;
    }

    public long getTextLong(){
        if(getText() == null)
            return 0;

        if(getText().toString().matches(""))
            return 0;

        long result = 0;
        try {
            result = Long.valueOf(getText().toString());
        }
        catch(NumberFormatException _exception){
            AnalyticsLogger.logError("EditTextCustom", _exception.getMessage(), context);
        }

        return result;
    }

    public String getTextString(){
        if(getText() == null)
            return "";

        return getText().toString();
    }
}
