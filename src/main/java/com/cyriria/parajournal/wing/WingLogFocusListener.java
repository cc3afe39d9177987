/*
 * When the date field gains focus, the soft keyboard is hidden using that field's window token and
 * the date picker opens; losing focus does nothing.
 */
package com.cyriria.parajournal.wing;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class WingLogFocusListener implements View.OnFocusChangeListener {
	final WingLogAddActivity activity;

	WingLogFocusListener(WingLogAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.dateField.getWindowToken(), 0);
			activity.showDatePicker();
		}
	}
}
