/*
 * Lists per-site flight records in a ListActivity. onCreate reads the settings, then
 * loadSiteRecords builds the adapter with no cursor yet, adds a header row in the configured font,
 * and starts a loader. The loader comes from FlightLogDatabase and delivers its cursor to
 * onLoadFinished, which swaps it into the adapter; onLoaderReset swaps in null. During loading the
 * list's empty view shows the loading text, and afterwards the no-flight-data text.
 */
package com.cyriria.parajournal;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyriria.parajournal.custom.TextViewCustom;

public class StatisticsSiteRecordsActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private FlightLogDatabase dbFlightLog;
    /**
     * Read once in onCreate; passed to the adapter and used for the header font.
     */
    private Setup setup;
    private ListView listSiteRecord;
    private StatisticSiteRecordAdapter statisticSiteRecordAdapter;

    private static final String LOGTAG = "STATISTICSITERECORDACTIVITY";

    /**
     * Loader id given to initLoader and checked in onLoadFinished.
     */
    private static final int SITERECORDLOADER_ID = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_site_records);
        // Show the Up button in the action bar.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        dbFlightLog = FlightLogDatabase.construct(this);

        setup = dbFlightLog.fetchOrCreateSettings();

        init();
        loadSiteRecords();

    }

    private void init() {
        listSiteRecord = getListView();
    }

    private void loadSiteRecords() {
        // The adapter starts with a null cursor; rows appear once onLoadFinished swaps the loaded
        // cursor in.
        statisticSiteRecordAdapter = null;
        statisticSiteRecordAdapter = new StatisticSiteRecordAdapter(this, R.layout.statistic_siterecord_row, null, setup);

        LayoutInflater vi = this.getLayoutInflater();
        ViewGroup header = (ViewGroup) vi.inflate(R.layout.statistic_siterecord_header, listSiteRecord, false);
        // Every child of the header is cast to TextViewCustom, so the header layout may contain
        // only such views.
        for (int x = 0; x < header.getChildCount(); x++) {
            ((TextViewCustom) header.getChildAt(x)).setCustomFont(this, Setup.FONTLIST[setup.useStandardFont]);
        }
        // The header is added before setAdapter, which older platform versions require for header
        // views.
        listSiteRecord.addHeaderView(header);
        listSiteRecord.setAdapter(statisticSiteRecordAdapter);

        // initialize the loader for the id
        LoaderManager lm = this.getLoaderManager();
        if (lm != null) {
            // initLoader reuses a loader that already has this id; otherwise it calls
            // onCreateLoader.
            lm.initLoader(SITERECORDLOADER_ID, null, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The empty view shows the loading text until onLoadFinished replaces it.
        TextView emptyText = (TextView) listSiteRecord.getEmptyView();
        if (null != emptyText) {
            emptyText.setText(getResources().getString(R.string.loading));
        }

        return dbFlightLog.fetchStatisticsSiteRecordsLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case SITERECORDLOADER_ID:
                // The asynchronous load is complete and the data
                // is now available for use. swap in the new cursor.
                statisticSiteRecordAdapter.swapCursor(cursor);
                break;
        }

        // text shown when the list has no entries
        TextView emptyText = (TextView) listSiteRecord.getEmptyView();
        if (null != emptyText) {
            // Set after every load, so an empty result reads as no flight data instead of loading.
            emptyText.setText(getResources().getString(R.string.noFlightData));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        /*
        The loader is being reset and the data is unavailable
        swap in a null Cursor to make the cursor unavailable
        */
        statisticSiteRecordAdapter.swapCursor(null);
    }

}
