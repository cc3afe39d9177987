package com.cyriria.parajournal.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyriria.parajournal.R;

/**
 * A TextView that takes its font from the same attribute and setter as EditTextCustom.
 */
public class TextViewCustom extends TextView {

    public TextViewCustom(Context _context) {
        super(_context);
    }

    public TextViewCustom(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        TypedArray typedArray = _context.obtainStyledAttributes(_attrs, R.styleable.editableText);
        String customFont = typedArray.getString(0);
        if (customFont != null) {
            setFont(_context, customFont);
        }
        typedArray.recycle();
    }

    public boolean setFont(Context _context, String _asset) {
        return EditTextCustom.applyFont(this, _context, _asset);
    }

    public boolean setCustomFont(Context _context, String _asset) {
        return setFont(_context, _asset);
    }

    public boolean setCustomFont2(Context _context, String _asset) {
        return setFont(_context, _asset);
    }
}
