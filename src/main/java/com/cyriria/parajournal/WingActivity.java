package com.cyriria.parajournal;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.cyriria.parajournal.custom.TextViewCustom;

/**
 * Lists all the wings of {@link Flight}s.
 * <p>
 * <b>List Items:</b>
 * <p>
 * <ol>
 * <li>Wing</li>
 * <li>Flight Time</li>
 * </ol>
 */
public class WingActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Tag passed to Debug.e when the list view is missing.
     */
    private static final String LOGTAG = "WINGACTIVITY";
    private static final int WINGLOADER_ID = 100;
    private FlightLogDatabase dbFlightLog;
    private WingAdapter adapter;
    private Setup setup;

    @Override
    public void onStart() {
        super.onStart();
        // onCreate always runs before onStart, so dbFlightLog is set here. The database is
        // reopened on each return to the foreground because onStop closes it.
        dbFlightLog.openIfClosed();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        // Closed on every stop and reopened in onStart.
        dbFlightLog.close();
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ParaJournalApp application = (ParaJournalApp) getApplication();
        application.getTracker();

        setContentView(R.layout.activity_wing);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        dbFlightLog = FlightLogDatabase.construct(this);
        setup = dbFlightLog.fetchOrCreateSettings();

        initListeners();
        loadWings();
    }

    /**
     * Tells the {@link LoaderManager} to load the wings of {@link Flight}s
     * in the background and fill the {@link ListView} with them.
     */
    private void loadWings() {
        ListView listView = getListView();

        if (listView == null) {
            Debug.e(LOGTAG, "ListView not found", this);
        } else {
            // Starts with no cursor. The loader supplies it later through onLoadFinished.
            adapter = new WingAdapter(this, R.layout.wing_row, null, setup);

            ViewGroup headerWing = (ViewGroup) getLayoutInflater().inflate(R.layout.wing_row_header, listView, false);
            // Every direct child of the header layout must be a TextViewCustom, or this cast
            // throws. Setup.useStandardFont must be a valid index into Setup.FONTLIST.
            for (int x = 0; x < headerWing.getChildCount(); x++) {
                ((TextViewCustom) headerWing.getChildAt(x)).setCustomFont(this, Setup.FONTLIST[setup.useStandardFont]);
            }
            // The header is added before setAdapter because older platform versions reject
            // addHeaderView after an adapter is set. It takes list position 0.
            listView.addHeaderView(headerWing);

            listView.setAdapter(adapter);
            LoaderManager loaderManager = getLoaderManager();
            if (loaderManager != null) {
                // initLoader reuses an existing loader with this id, for example after a
                // configuration change. In that case onCreateLoader is not called again.
                loaderManager.initLoader(WINGLOADER_ID, null, this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes this activity and returns to the parent declared for it.
                NavUtils.navigateUpFromSameTask(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the {@link Loader} for the wing flight times.
     *
     * @param id   The id of the {@link android.content.Loader}
     * @param args Any arguments that might be needed for the {@link Cursor} construction
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Shows "loading" until the first result arrives. The empty view is only visible while the
        // adapter has no rows.
        TextView empty = (TextView) getListView().getEmptyView();
        if (empty != null) {
            empty.setText(getResources().getString(R.string.loading));
        }


        return dbFlightLog.fetchWingFlightTimesLoader();
    }

    /**
     * Swaps the data in the adapter with the data from the loader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == WINGLOADER_ID) {
            // swapCursor does not close the old cursor. The loader owns the cursors it delivers.
            adapter.swapCursor(data);
        }

        TextView empty = (TextView) getListView().getEmptyView();

        if (empty != null) {
            // Changed only after a load, so an empty result reads as "no data" instead of
            // "loading".
            empty.setText(getResources().getString(R.string.noFlightData));
        }
    }

    /**
     * Removes the cursor from the adapter when reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor the loader is about to close, so the list no longer reads from it.
        adapter.swapCursor(null);

    }

    /**
     * Initializes the on click listener.
     */
    private void initListeners() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The wing is identified by the name shown in the row, not by the row id.
                TextViewCustom textView = view.findViewById(R.id.wingWing);
                if (textView != null) {
                    openOrCreateWingDetail(textView.getText().toString());
                }


            }
        });
    }

    private void openOrCreateWingDetail(String wing) {
        // TODO: Implement
    }
}
