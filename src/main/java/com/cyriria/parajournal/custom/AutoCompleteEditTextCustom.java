package com.cyriria.parajournal.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.cyriria.parajournal.R;

/**
 * An AutoCompleteTextView with the font attribute and font setter of EditTextCustom.
 */
public class AutoCompleteEditTextCustom extends AutoCompleteTextView {

    public AutoCompleteEditTextCustom(Context _context) {
        super(_context);
    }

    public AutoCompleteEditTextCustom(Context _context, AttributeSet _attrs) {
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

    public boolean setCustomFont2(Context _context, String _asset) {
        return setFont(_context, _asset);
    }

    public boolean setCustomFont(Context _context, String _asset) {
        return setFont(_context, _asset);
    }

    /**
     * Never returns null; an absent text becomes "".
     */
    public String getTextString() {
        return getText() == null ? "" : getText().toString();
    }
}
