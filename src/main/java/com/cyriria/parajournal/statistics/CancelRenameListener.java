/*
 * Dialog button handler whose click does nothing, so pressing that button changes no data and
 * renames no site.
 */
package com.cyriria.parajournal.statistics;

import android.content.DialogInterface;

class CancelRenameListener implements DialogInterface.OnClickListener {
    final StatisticsSiteRecordsActivity activity;

    CancelRenameListener(StatisticsSiteRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Canceled.
    }
}
