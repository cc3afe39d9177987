/*
 * Handles both buttons of the delete-entry dialog opened by a long press on a log row.
 */
package com.cyriria.parajournal.reserve;

import android.content.DialogInterface;

class DeleteLogListener implements DialogInterface.OnClickListener {
    final LogLongClickListener owner;
    final long id;

    DeleteLogListener(LogLongClickListener owner, long id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        // Yes and No share this listener, so only the positive button deletes the entry and
        // reloads the page's list.
        if(button==DialogInterface.BUTTON_POSITIVE) {
            this.owner.fragment.store.deleteReserveLog(id);
            this.owner.fragment.reloadLogs();
        }
    }
}
