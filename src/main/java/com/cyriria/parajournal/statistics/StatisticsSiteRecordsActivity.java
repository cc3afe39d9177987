/*
 * Lists per-site statistics in a ListActivity, fed by a LoaderManager loader with id 100 that gets
 * its cursor from the database helper. onCreate loads settings, wires click listeners and builds
 * the adapter with a styled header row before starting the loader. When loading finishes, the new
 * cursor is swapped into the adapter. reloadData restarts the same loader. Renaming a site opens a
 * dialog that only appears when premium is unlocked.
 */
package com.cyriria.parajournal.statistics;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.custom.TextViewCustom;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.billing.Billing;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

// Per-site statistics list

public class StatisticsSiteRecordsActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Created with a null cursor; it gets data only when loader 100 finishes.
	 */
	private SiteRecordsAdapter adapter;
	ListView listView;
	private SettingsRow settings;	
	FlightLogDatabase dataHelper; 

	private void setupListView() {
		listView = getListView();
		setListeners();
	}

	/**
	 * Pre-fills the input with the old name. Both the old name and the input view go to
	 * RenameSiteListener so the OK button can read the new text.
	 */
	final void showRenameDialog(final String oldSiteName) {
		if (!Billing.isPremiumUnlocked(this)) return;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.rename); 
		alert.setMessage(String.format(getString(R.string.renameSite), oldSiteName));

		final EditText input = new EditText(this);
		input.setText(oldSiteName);
		alert.setView(input);

		final RenameSiteListener renameSiteListener = new RenameSiteListener(this, input, oldSiteName);
		alert.setPositiveButton(getString(R.string.ok), renameSiteListener);

		alert.setNegativeButton(getString(R.string.cancel), new CancelRenameListener(this));
		alert.show();
	}

	private void setListeners() {
		listView.setOnItemLongClickListener(new SiteLongClickListener(this));
		listView.setOnItemClickListener(new SiteClickListener(this));
	}

	private void initAdapter() {
		adapter = new SiteRecordsAdapter(this, 
				R.layout.statistic_siterecord_row, 
				null, 
				settings); 
		// Every child of the header layout is cast to TextViewCustom to apply the font. The header
		// is added before setAdapter, which older ListView versions require.
		ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.statistic_siterecord_header, listView, false);
		for (int i = 0; i < header.getChildCount(); i++) {
			TextViewCustom view = (TextViewCustom) header.getChildAt(i);
			view.setCustomFont(this, SettingsRow.fontPaths[settings.useStandardFont]);
		}
		listView.addHeaderView(header);
		listView.setAdapter(adapter);
		LoaderManager lm = getLoaderManager();
		if (lm != null)
			lm.initLoader(100, null, this);
	}

	final void reloadData() {
		// Restarting with the same id discards the previous load and queries again.
		getLoaderManager().restartLoader(100, null, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics_site_records);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true); 
		}
		dataHelper = FlightLogDatabase.getInstance(this);
		dataHelper.ensureOpen();

		if (dataHelper != null)
			settings = dataHelper.getSettings();
		setupListView();
		initAdapter();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		TextView emptyText = (TextView) listView.getEmptyView();
		if (emptyText != null) {
			// The empty view reads "loading" while a query runs and switches to "no flight data"
			// in onLoadFinished.
			emptyText.setText(getResources().getString(R.string.loading));
		}
		return dataHelper.createStatisticsLoader();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only loader 100 supplies the adapter's cursor.
		if (loader.getId() == 100) {
			adapter.swapCursor(data);
		}
		TextView emptyText = (TextView) listView.getEmptyView();
		if (emptyText != null) {
			emptyText.setText(getResources().getString(R.string.noFlightData));
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the adapter's hold on the old cursor when the loader is reset.
		adapter.swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		dataHelper.ensureOpen();
		AnalyticsLogger.trackScreen(this, "STATISTICSITERECORDACTIVITY");
	}

	@Override
	protected void onStart() {
		super.onStart();
		dataHelper.ensureOpen();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
