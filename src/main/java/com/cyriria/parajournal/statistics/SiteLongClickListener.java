/*
 * Responds to a long press on a list row in the same way as a tap: it reads the row's
 * startLocation name and opens the rename dialog.
 */
package com.cyriria.parajournal.statistics;

import android.database.sqlite.SQLiteCursor;
import android.view.View;
import android.widget.AdapterView;

class SiteLongClickListener implements AdapterView.OnItemLongClickListener {
    // Handle long clicks on a site row

    final StatisticsSiteRecordsActivity activity;

    SiteLongClickListener(StatisticsSiteRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                    long id) {
        if (position > 0) { // skip header row

            SQLiteCursor cursor = (SQLiteCursor) activity.listView.getItemAtPosition(position);
            String siteName = cursor.getString(cursor.getColumnIndex("startLocation"));

            activity.showRenameDialog(siteName);
        }

        // Returning true, even for the header row, marks the long press as handled, so no tap
        // event follows it.
        return true;
    }
}
