/*
 * When the add screen's date field gains focus, hides the soft keyboard for that field's window
 * and opens the date picker, so the date is chosen from the dialog rather than typed. Losing focus
 * does nothing.
 */
package com.cyriria.parajournal.reserve;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ReserveLogFocusListener implements View.OnFocusChangeListener {
    final ReserveLogAddActivity activity;

    ReserveLogFocusListener(ReserveLogAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.dateField.getWindowToken(), 0);
            activity.showDatePicker();
        }
    }
}
