/*
 * On a long press, asks for confirmation, using one DeleteClickListener bound to the pressed
 * item's id as both the yes and no handler.
 */
package com.cyriria.parajournal.flightlog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.cyriria.parajournal.R;

class FlightLongClickListener implements AdapterView.OnItemLongClickListener {
    final MainActivity activity;

    FlightLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DeleteClickListener listener = new DeleteClickListener(this, id);
        new AlertDialog.Builder(this.activity).setMessage(R.string.confirmDelete).setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener).show();
        // Returning true consumes the long press, so the ordinary click handler does not also
        // fire.
        return true;
    }
}
