/*
 * Lets the autocomplete field use the custom font set through EditTextCustom's static helpers, and
 * adds a text getter that never returns null.
 */
package com.cyriria.parajournal.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView with the font attribute and font setter of EditTextCustom.
 */
public class AutoCompleteEditTextCustom extends AutoCompleteTextView {

    /**
     * With no attributes to read, a field built in code keeps the default font until setCustomFont
     * is called.
     */
    public AutoCompleteEditTextCustom(Context _context) {
        super(_context);
    }

    public AutoCompleteEditTextCustom(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        EditTextCustom.applyFontAttribute(this, _context, _attrs);
    }

    public boolean setCustomFont(Context _context, String _asset) {
        return EditTextCustom.applyFont(this, _context, _asset);
    }

    public String getTextString() {
        return getText() == null ? "" : getText().toString();
    }
}
