/*
 * Handles both buttons of the confirmation dialog built by EntryLongClickListener. Only the
 * positive button deletes the entry, reaching the database through the holder's fragment, and then
 * refreshes that fragment's list.
 */
package com.cyriria.parajournal.wing;

import android.content.DialogInterface;

class DeleteEntryListener implements DialogInterface.OnClickListener {

	final EntryLongClickListener holder;
	final long entryId;

	DeleteEntryListener(EntryLongClickListener holder, long entryId) {
		this.holder = holder;
		this.entryId = entryId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			holder.fragment.database.deleteWingLog(entryId);
			// The list is restarted because the cursor already shown would otherwise still contain
			// the deleted row.
			holder.fragment.reloadLogs();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			//
			// No button clicked
			//
			break;
		}

	}
}
