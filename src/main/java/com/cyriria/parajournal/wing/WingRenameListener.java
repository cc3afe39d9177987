/*
 * Handles the OK button of the rename dialog. It reads the typed name, renames oldName in the
 * database, restarts the wing loader so every tab is rebuilt with the new name, and records the
 * rename as an analytics event.
 */
package com.cyriria.parajournal.wing;

import android.content.DialogInterface;
import android.widget.EditText;

import com.cyriria.parajournal.utilities.AnalyticsLogger;

class WingRenameListener implements DialogInterface.OnClickListener {
	final EditText nameInput;
	final String oldName;
	final WingActivity activity;

	WingRenameListener(WingActivity activity, EditText nameInput, String oldName) {
		this.activity = activity;
		this.nameInput = nameInput;
		this.oldName = oldName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The text is read at click time, so it reflects the user's last edit.
		String newName = nameInput.getText().toString();
		activity.database.renameWing(oldName, newName);
		activity.reloadWings();
		AnalyticsLogger.trackEvent(activity.getApplicationContext(), "WingActivity", "Rename Wing", String.format("%s TO %s", oldName, newName));
	}
}
