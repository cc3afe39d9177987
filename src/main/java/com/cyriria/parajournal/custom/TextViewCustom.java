package com.cyriria.parajournal.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that takes its font from the same attribute and setter as EditTextCustom.
 */
public class TextViewCustom extends TextView {

    public TextViewCustom(Context _context) {
        super(_context);
    }

    public TextViewCustom(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        EditTextCustom.applyFontAttribute(this, _context, _attrs);
    }

    public boolean setCustomFont(Context _context, String _asset) {
        return EditTextCustom.applyFont(this, _context, _asset);
    }
}
