/*
 * Shows and edits one flight at a time on a ViewPager of one page, or two when
 * R.bool.isStandardSizedLayout is true, and moves between flights, adds, deletes, shares and opens
 * the related screens. currentFlight is the shared state: the pages register into the fragments
 * array, read the flight through FlightDetailCallbacks and copy their edits back when
 * validateFlight calls saveToHost. Moving between flights runs validateFlight, then saveFlight,
 * then showFlight, which reloads the row, refreshes every registered page and rebuilds the menu.
 * onCreate must open the repository and load settings before setupPager, and build the pager
 * before any showFlight.
 */
package com.cyriria.parajournal.flightdetail;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.cyriria.parajournal.ParaJournalApp;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.billing.Billing;
import com.cyriria.parajournal.billing.BillingInterface;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.flightlog.FlightLog;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.setup.SetupActivity;
import com.cyriria.parajournal.statistics.StatisticsActivity;
import com.cyriria.parajournal.utilities.AnalyticsLogger;
import com.cyriria.parajournal.utilities.RecalculationActivity;
import com.cyriria.parajournal.wing.WingActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class FlightDetailActivity extends FragmentActivity implements FlightDetailCallbacks, BillingInterface {
	FlightLogDatabase repository;
	private SettingsRow settings;
	private Billing analyticsTracker;
	public FlightLog currentFlight;
	public FlightPagerAdapter pagerAdapter;
	public ViewPager viewPager;
	/**
	 * Indexed by pager position; entries stay null until registerFragment fills them, and
	 * refreshPages skips those.
	 */
	private AbstractFlightDetailFragment fragments[];
	private boolean standardSizedLayout;

	private void showFlight(long rowId) {
		this.currentFlight = repository.getFlight(rowId);
		pagerAdapter.refreshPages();
		// The recalculate item depends on the flight shown.
		invalidateOptionsMenu();
	}

	void showNextFlight(boolean next){
		// Moves to the row from getPreviousFlightId. If that is -1 and next is true, as after a
		// delete, it tries getNextFlightId through showPreviousFlight; with next false the current
		// flight stays.
		long rowid = repository.getPreviousFlightId(currentFlight.rowId);
		if (rowid != -1)
			showFlight(rowid);
		else {
			if(next)
				showPreviousFlight();
		}
	}


	private void handleIntent() {
		Intent _intent = getIntent();
		int _action = _intent.getIntExtra("ACTION", 0);

		// Only 100 and 200 are handled; any other or missing ACTION leaves currentFlight null,
		// which onCreateOptionsMenu logs.
		switch(_action) {
			case 100:
				addFlight();
				break;
			case 200:
				long rowid = _intent.getLongExtra("_id", -1);
				showFlight(rowid);
				break;
		}
	}

	private void addFlight() {
		// The flight being left must pass validation and is saved first; a failing one keeps the
		// user on it with the error toast.
		if(validateFlight()) {
			saveFlight();
			FlightLog newFlight = FlightLog.createFromSettings(settings, repository);
			long rowId = repository.addFlight(newFlight);
			showFlight(rowId);
		}
	}

	private void setupPager() {
		standardSizedLayout = getResources().getBoolean(R.bool.isStandardSizedLayout);

		pagerAdapter = new FlightPagerAdapter(getFragmentManager());
		// Sized from getCount, so one or two slots; registerFragment writes slot 1 only in the
		// two-page layout, where getItem creates the center page.
		fragments = new AbstractFlightDetailFragment[pagerAdapter.getCount()];
		viewPager = findViewById(R.id.activity_flight_details);
		viewPager.setAdapter(pagerAdapter);
		// With at most two pages, a limit of two keeps every page alive, so registered fragments
		// stay in place while paging.
		viewPager.setOffscreenPageLimit(2);
	}

	private void showPreviousFlight(){
		// Returns silently when getNextFlightId gives -1, leaving the current flight shown.
		long rowid = repository.getNextFlightId(currentFlight.rowId);

		if(rowid != -1) {
			showFlight(rowid);
		}
	}


	private void openRecalculation(){
		Intent intent = new Intent(this, RecalculationActivity.class);
		intent.putExtra("ACTION", 600);
		intent.putExtra("_id", currentFlight.rowId);
		startActivity(intent);
	}

	private boolean validateFlight(){
		// The pages first copy what is typed into the flight, so the check sees the edits.
		for (AbstractFlightDetailFragment page : fragments)
			if (page != null)
				page.saveToHost();
		// An empty string means valid; currentFlight itself is passed, so the check sees whatever
		// the pages just wrote into it.
		String _error = FlightLog.getValidationErrors(currentFlight);
		if (!_error.isEmpty())
			Toast.makeText(this, _error, Toast.LENGTH_LONG).show();
		return _error.isEmpty();
	}


	private void shareFlight(){
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.setType("text/html"); // Whatever kind of data you are sending
		// The shared text is the start location, wing and notes on three lines.
		i.putExtra(Intent.EXTRA_TEXT, currentFlight.startLocation + "\n" + currentFlight.wing + "\n" + currentFlight.notes);

		startActivity(Intent.createChooser(i, "Share using"));
	}


	/**
	 * The map opens only when the result code is SUCCESS; its ACTION 200 and "_id" are what
	 * MapViewActivity.readIntent expects.
	 */
	private void openMapView(){
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

		if(resultCode == ConnectionResult.SUCCESS) {
			Intent intent = new Intent(this, MapViewActivity.class);
			intent.putExtra("ACTION", 200);
			intent.putExtra("_id", currentFlight.rowId);
			startActivity(intent);
		}
		else {
			GooglePlayServicesUtil.getErrorDialog(resultCode, this, 32).show();
		}
	}

	private void openSettings() {
		Intent _intent = new Intent(this, SetupActivity.class);
		_intent.putExtra("ACTION", 500);
		startActivity(_intent);
	}

	private void openStatistics() {
		Intent _intent = new Intent(this, StatisticsActivity.class);
		_intent.putExtra("ACTION", 300);
		startActivity(_intent);
	}

	private void openWings() {
		Intent _intent = new Intent(this, WingActivity.class);
		_intent.putExtra("ACTION", 400);
		startActivity(_intent);
	}

	/**
	 * Left and single both use slot 0, since getItem() creates only one of them for a given layout.
	 */
	@Override
	public void registerFragment(AbstractFlightDetailFragment fragment){
		if(fragment instanceof FlightDetailLeftFragment)
			fragments[0] = fragment;
		if(fragment instanceof FlightDetailCenterFragment)
			fragments[1] = fragment;
		if(fragment instanceof FlightDetailFragmentSingle)
			fragments[0] = fragment;
	}

	@Override
	public void billingInventoryUpdated(){
		((ParaJournalApp)getApplicationContext()).setSubscriptionStatus(analyticsTracker.getPaymentStatus());
	}

	@Override
	public void refreshPages(){
		// A no-op until setupPager has built the adapter.
		if(pagerAdapter != null)
			pagerAdapter.refreshPages();
	}

	/**
	 * Does nothing until onCreate has set repository, or while the flight is not valid.
	 */
	@Override
	public void saveFlight(){
		// A flight with validation errors is not stored; validateFlight shows the errors.
		if(repository != null && FlightLog.getValidationErrors(currentFlight).isEmpty())
			repository.updateFlight(currentFlight);
	}

	@Override
	public FlightLog getCurrentFlight(){
		return currentFlight;
	}


	public void confirmDelete() {
		// One listener serves both buttons; DeleteConfirmListener tells them apart by the which
		// argument.
		DialogInterface.OnClickListener _listener = new DeleteConfirmListener(this);

		new AlertDialog.Builder(FlightDetailActivity.this)
				.setMessage(R.string.confirmDelete)
				.setPositiveButton(R.string.yes, _listener)
				.setNegativeButton(R.string.no, _listener)
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flight_details);

		ParaJournalApp _pjApp = (ParaJournalApp)getApplicationContext();
		// Billing is set up only for premium status 0; other statuses leave analyticsTracker null,
		// which billingInventoryUpdated relies on.
		if(_pjApp.getPremiumStatus() == 0)
			analyticsTracker = new Billing(this);

		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		// The repository and settings are needed before setupPager, because getItem passes them to
		// the page fragments.
		repository = FlightLogDatabase.getInstance(this);
		repository.ensureOpen();

		settings = repository.getSettings();

		setupPager();

		// A recreated activity reopens the flight id written by onSaveInstanceState; a fresh start
		// follows the intent's ACTION.
		if(savedInstanceState != null){
			showFlight(savedInstanceState.getLong("FlightId"));
		}
		else{
			handleIntent();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (menu != null) {
			getMenuInflater().inflate(R.menu.activity_flight_details, menu);
			MenuItem _item = menu.findItem(R.id.menu_flightdetail_recalculateFlightValues);
			if(currentFlight != null) {
				// The recalculate item shows only for a flight that isStored reports as stored.
				_item.setVisible(currentFlight.isStored(this));
			} else {
				AnalyticsLogger.logError("FlightDetailActivity","flightDetail onCreateOptionsMenu flight is null", getApplicationContext());
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int _id = item.getItemId();
		switch (_id) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
			case R.id.prev:
				// Prev and next save only a valid flight; otherwise the toast from validateFlight
				// shows and the flight stays.
				if(validateFlight()) {
					saveFlight();
					showPreviousFlight();
				}
				break;
			case R.id.menu_deleteflight:
				confirmDelete();
				break;

			case R.id.next:
				if(validateFlight()) {
					saveFlight();
					// False here means no fallback: at the end of the list the current flight
					// stays shown, unlike after a delete.
					showNextFlight(false);
				}
				break;

			case R.id.menu_settings:
				openSettings();
				break;

			case R.id.menu_wings:
				openWings();
				break;

			case R.id.menu_summary:
				openStatistics();
				break;

			case R.id.menu_fullScreenMap:
				openMapView();
				break;

			case R.id.menu_flightShare:
				shareFlight();
				break;

			case R.id.menu_addflight:
				addFlight();
				break;

			case R.id.menu_flightdetail_recalculateFlightValues:
				openRecalculation();
				break;

			default:
				break;
		}
		// Every item but home also reaches the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		repository.ensureOpen();
		AnalyticsLogger.trackScreen(this, "FlightDetailActivity");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// saveFlight runs before the id is written, so a valid flight's edits are stored before
		// the activity may be recreated from that id; currentFlight must be non-null here.
		saveFlight();
		outState.putLong("FlightId", currentFlight.rowId);
	}

	@Override
	public void onStart() {
		super.onStart();
		repository.ensureOpen();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Only copies page edits into currentFlight and toasts any errors; nothing is stored here,
		// and the result is ignored.
		validateFlight();
	}

	public class FlightPagerAdapter extends FragmentPagerAdapter {
		FlightPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Two pages, left and center, on standard-sized layouts; otherwise one
			// FlightDetailFragmentSingle.
			return standardSizedLayout ? 2 : 1;
		}

		@Override
		public CharSequence getPageTitle(int _pos) {
			return getString(R.string.title_activity_flightdetail);
		}


		void refreshPages(){
			// Loops up to getCount, which matches the fragments array length set in setupPager.
			for(int i = 0; i < getCount(); i++)
				if(fragments[i] != null)
					fragments[i].refresh();
		}

		@Override
		public Fragment getItem(int _pos) {
			switch (_pos) {
				case 0:
					if(standardSizedLayout)
						return FlightDetailLeftFragment.newInstance(settings, repository);
					else
						return FlightDetailFragmentSingle.newInstance(settings, repository);
				case 1:
					return FlightDetailCenterFragment.newInstance(settings);
				default:
					throw new RuntimeException("Function incorrectly called - getItem");
			}
		}
	}
}
