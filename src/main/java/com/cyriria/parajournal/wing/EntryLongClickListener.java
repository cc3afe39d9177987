/*
 * Long-pressing a wing log row opens a yes/no confirmation dialog. The row's adapter id is handed
 * to a DeleteEntryListener, which performs the delete if the user confirms.
 */
package com.cyriria.parajournal.wing;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.cyriria.parajournal.R;

/**
 * Handles the long click on wing log rows
 */
class EntryLongClickListener implements AdapterView.OnItemLongClickListener {

	final WingActivity.WingLogListFragment fragment;

	EntryLongClickListener(WingActivity.WingLogListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// The same listener object serves both buttons and tells them apart by the button code it
		// receives.
		DeleteEntryListener listener = new DeleteEntryListener(this, id);

		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.listView.getContext());
		builder.setMessage(R.string.confirmDeleteEntry)
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();
		// Returning true consumes the long press.
		return true;
	}
}
