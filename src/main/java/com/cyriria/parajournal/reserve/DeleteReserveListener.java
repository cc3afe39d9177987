/*
 * Handles both buttons of the delete-reserve confirmation opened from ReserveActivity's menu.
 */
package com.cyriria.parajournal.reserve;

import android.content.DialogInterface;

class DeleteReserveListener implements DialogInterface.OnClickListener {

    final ReserveActivity activity;

    DeleteReserveListener(ReserveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        if(button==DialogInterface.BUTTON_POSITIVE) {
            // The reserve is picked by the pager's page at the moment Yes is pressed; reserves and
            // tabs share indices, so it is the one on screen.
            activity.store.deleteReserve(activity.reserves.get(activity.pager.getCurrentItem()).id);
            activity.reloadReserves();
        }

    }
}
