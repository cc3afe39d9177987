/*
 * Dialog button handler that ignores the click; the dialog's own dismissal is all a cancel needs.
 */
package com.cyriria.parajournal.wing;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	final WingActivity activity;

	CancelListener(WingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//
		// Do Nothing on cancel
		//
	}
}
