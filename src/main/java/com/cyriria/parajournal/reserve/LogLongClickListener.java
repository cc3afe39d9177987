/*
 * Turns a long press on a log row into a Yes/No confirmation whose listener deletes that entry and
 * reloads the page.
 */
package com.cyriria.parajournal.reserve;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.cyriria.parajournal.R;

class LogLongClickListener implements AdapterView.OnItemLongClickListener {
    final ReserveActivity.ReserveLogFragment fragment;

    LogLongClickListener(ReserveActivity.ReserveLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // The row id from the adapter is handed to DeleteLogListener, which passes it to
        // deleteReserveLog; both buttons use this one listener.
        DeleteLogListener dialogClickListener = new DeleteLogListener(this, id);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.listView.getContext());
        builder.setMessage(R.string.confirmDeleteEntry).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();

        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
