/*
 * Responds to a tap on a list row by reading the site name from the row's startLocation column and
 * opening the activity's rename dialog for it.
 */
package com.cyriria.parajournal.statistics;

import android.database.sqlite.SQLiteCursor;
import android.view.View;
import android.widget.AdapterView;

class SiteClickListener implements AdapterView.OnItemClickListener {
    // Handle short clicks on a site row

    final StatisticsSiteRecordsActivity activity;

    SiteClickListener(StatisticsSiteRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (position > 0) { // skip header row

            // The item at a position is the list adapter's cursor moved to that row, so the column
            // is read from the tapped row.
            SQLiteCursor cursor = (SQLiteCursor) activity.listView.getItemAtPosition(position);
            String siteName = cursor.getString(cursor.getColumnIndex("startLocation"));

            activity.showRenameDialog(siteName);
        }
    }
}
