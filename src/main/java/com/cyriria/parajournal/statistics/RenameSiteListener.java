/*
 * Renames a site when its dialog button is pressed. It takes the typed text as the new name, asks
 * the activity's data helper to rename the old start location to it, reloads the activity's data
 * and logs an analytics event labelled "old TO new".
 */
package com.cyriria.parajournal.statistics;

import android.content.DialogInterface;
import android.widget.EditText;

import com.cyriria.parajournal.utilities.AnalyticsLogger;

class RenameSiteListener implements DialogInterface.OnClickListener {
    final StatisticsSiteRecordsActivity activity;
    final EditText input;
    final String oldName;

    RenameSiteListener(StatisticsSiteRecordsActivity activity,
                          EditText input, String oldName) {
        this.activity = activity;
        this.input = input;
        this.oldName = oldName;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The text is read at click time, so it holds whatever was typed; an empty field gives an
        // empty name.
        String newName = input.getText().toString();

        // Rename site and update list
        activity.dataHelper.renameStartLocation(oldName, newName);
        activity.reloadData();

        AnalyticsLogger.trackEvent(activity.getApplicationContext(), "STATISTICSITERECORDACTIVITY", "Rename Site",
                String.format("%s TO %s", oldName, newName));
    }
}
