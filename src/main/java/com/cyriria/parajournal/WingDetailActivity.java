/*
 * Shows the history entries of one wing, whose name arrives in the "name" extra when the "ACTION"
 * extra is 900. onCreate reads that name, sets it as the title, and starts a loader that fetches
 * the wing's entries; onLoadFinished hands the resulting cursor to a WingDetailAdapter. The add
 * menu item opens WingDetailAddActivity with the same ACTION and name extras. A long press asks
 * for confirmation before deleteWingDetailEntry is called with the row id. The database handle is
 * created in onCreate, opened in onStart and closed in onStop, so it exists before the first
 * onStart.
 */
package com.cyriria.parajournal;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

public class WingDetailActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String LOGTAG = "WINGDETAILACTIVITY";
    private static final int WINGDETAILLOADER_ID = 100;
    private FlightLogDatabase dbFlightLog;
    private WingDetailAdapter adapter;
    private Setup setup;
    private String wing;

    @Override
    public void onStart() {
        super.onStart();
        dbFlightLog.openIfClosed();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        dbFlightLog.close();
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ParaJournalApp application = (ParaJournalApp) getApplication();
        application.getTracker();

        setContentView(R.layout.activity_wing_detail);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        dbFlightLog =FlightLogDatabase.construct(this);
        setup = dbFlightLog.fetchOrCreateSettings();

        // Get the wing to load
        Intent intent = getIntent();
        // A missing extra yields 0, and any value other than 900 leaves wing null, which is then
        // used for both the title and the loader query.
        int action = intent.getIntExtra("ACTION", 0);

        switch (action) {
            case 900:
                wing = intent.getStringExtra("name");
                break;

            default:
        }


        // The title is the wing name, so the screen is identified without a header row.
        setTitle(wing);

        initListeners();
        loadWingDetail();
    }

    /**
     * Tells the {@link LoaderManager} to load the detail entries of the wing
     * in the background and fill the {@link ListView} with them.
     */
    private void loadWingDetail() {
        ListView listView = getListView();

        if (listView == null) {
            Debug.e(LOGTAG, "ListView not found", this);
        } else {
            adapter = null;
            adapter = new WingDetailAdapter(this, R.layout.wing_detail_row, null, setup);

            // The adapter starts without a cursor and shows no rows until onLoadFinished swaps one
            // in.
            listView.setAdapter(adapter);
            LoaderManager loaderManager = getLoaderManager();
            if (loaderManager != null) {
                // initLoader reuses an existing loader with this id, for example after a
                // configuration change, and only otherwise calls onCreateLoader. It must run after
                // wing is set, because onCreateLoader queries by that name.
                loaderManager.initLoader(WINGDETAILLOADER_ID, null, this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_wing_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_wingDetail_Add:
                createEntry();
                break;
            case R.id.menu_wingDetail_Rename:
                renameWing();
                break;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private void renameWing() {
        // TODO: Implement
    }

    private void createEntry() {
        Intent intent = new Intent(this, WingDetailAddActivity.class);
        // ACTION 900 together with "name" is the same pair that this activity's onCreate and
        // WingDetailAddActivity's onCreate read.
        intent.putExtra("ACTION", 900);
        intent.putExtra("name", wing);
        startActivity(intent);
    }

    /**
     * Creates the {@link Loader} for the detail entries of the wing.
     *
     * @param id   The id of the {@link android.content.Loader}
     * @param args Any arguments that might be needed for the {@link Cursor} construction
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // While the query runs, the empty view reads as loading; onLoadFinished replaces the text
        // so that an empty result is not left showing that message.
        TextView empty = (TextView) getListView().getEmptyView();
        if (empty != null) {
            empty.setText(getResources().getString(R.string.loading));
        }



        return dbFlightLog.fetchWingDetailLoader(wing);
    }

    /**
     * Swaps the data in the adapter with the data from the loader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the cursor of this activity's loader id is shown. swapCursor does not close the
        // previous cursor, which stays with the loader that produced it.
        if (loader.getId() == WINGDETAILLOADER_ID) {
            adapter.swapCursor(data);
        }

        TextView empty = (TextView) getListView().getEmptyView();
        if (empty != null) {
            // After loading, an empty list reads as a wing with no history.
            empty.setText(getResources().getString(R.string.noWingHistory));
        }

    }

    /**
     * Removes the cursor from the adapter when reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor here so that it does not keep using one the loader is about
        // to release.
        adapter.swapCursor(null);

    }

    /**
     * Initializes the on long click listener.
     */
    private void initListeners() {

        // For a CursorAdapter, id is the value of the row's "_id" column, which is why it can be
        // passed on for deletion while position is ignored.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, final long id) {

                // Both dialog buttons share this listener, but only the positive button acts; the
                // negative button just lets the dialog close.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                    deleteWingDetailEntry(id);
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(WingDetailActivity.this);
                builder.setMessage(R.string.confirmDeleteWingDetailEntry).setPositiveButton(R.string.yes, dialogClickListener)
                        .setNegativeButton(R.string.no, dialogClickListener).show();

                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
    }

    private void deleteWingDetailEntry(long id){
        // TODO: Implement
    }


}
