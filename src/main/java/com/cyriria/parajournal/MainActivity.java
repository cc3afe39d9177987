package com.cyriria.parajournal;

import com.cyriria.parajournal.igc.ImportIGCActivity;
import com.cyriria.parajournal.reserve.ReserveActivity;
import com.cyriria.parajournal.setup.SetupActivity;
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
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ActionItemTarget;

/**
 * Activity showing a list of flights. From here flight details can be viewed, this activity is the starting point for other functionality within the application.
 * The main ActionBar menus are defined as part of this activity.
 * This activity also controls when the Main tutorial screens are shown.
 */
public class MainActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor>, OnShowcaseEventListener {

	// Private Properties

	/** Used in Android logging entries. */
	private static final String LOGTAG = "MAINACTIVITY";

	/** Holds the data access to the flight database. */
    private FlightLogDatabase dbFlightLog;

    /** Contains the active settings for the application. */
    private Setup setup;

    /** Provides the rows of the listview containing each flight. */
    private FlightListAdapter adapter;

    /** Holds the ID of the cursor loader. Used when swapping the cursor between the list view through the adapter. */
    private static final int LOADER_ID = 100;

    /** Currently active and rendered list view. */
    private ListView listView;

    /**
     * Requests the flight loader to refresh it's data.
     */
    private void resetLoader() {
    	// restartLoader discards the current loader and calls onCreateLoader again, so a deleted
    	// flight or a changed sort order is queried afresh. initLoader would keep the old data.
    	getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    /**
     * Initialises the flight master adapter.
     */
    private void loadFlights() {
    	// A new adapter is built on every call. It starts with a null cursor, and onLoadFinished
    	// swaps the real one in.
    	// create the adapter, the cursor will get swapped out after the initialisation
        adapter = new FlightListAdapter(this, R.layout.flight_row, null, setup);
        setListAdapter(adapter);
        // create the new loader or reconnect to other
        LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses an existing loader with LOADER_ID if there is one, for example after a
        // configuration change. Its callbacks are rebound to this activity.
        if (loaderManager != null) { loaderManager.initLoader(LOADER_ID, null, this); }
    }

    /**
     * Creates a new flight recording within the logbook.
     */
    private void createFlight() {
    	Intent intent = new Intent(this, FlightDetailActivity.class);
    	// ACTION 100 starts a new flight. The detail activity also takes 200 together with "_id"
    	// to open an existing one.
    	intent.putExtra("ACTION", 100);
    	startActivity(intent);
    }

    /**
     * Opens an existing flight showing the flight detail.
     * @param _id ID of the flight to open.
     */
    private void openFlight(long _id) {

    	Intent intent = new Intent(this, FlightDetailActivity.class);
    	intent.putExtra("ACTION", 200);
		intent.putExtra("_id", _id);
    	startActivity(intent);
    }

    /**
     * Navigates to the Statistics screen / activity.
     */
    private void viewStatistics() {
    	Intent intent = new Intent(this, StatisticsActivity.class);
    	intent.putExtra("ACTION", 300);
    	startActivity(intent);
    }

    /**
     * Navigates to the wing specifications activity.
     */
    private void viewWings() {
    	Intent intent = new Intent(this, WingActivity.class);
    	intent.putExtra("ACTION", 400);
    	startActivity(intent);
    }

    /**
     * Navigates to the Reserve details activity.
     */
    private void viewReserves() {
    	Intent intent = new Intent(this, ReserveActivity.class);
    	intent.putExtra("ACTION", 1000);
    	startActivity(intent);
    }

    /**
     * Navigates to the application settings activity.
     */
    private void viewSettings() {
    	Intent intent = new Intent(this, SetupActivity.class);
    	intent.putExtra("ACTION", 500);
    	startActivity(intent);
    }

    /**
     * Navigates to the import IGC file from the SD card activity.
     */
    private void importIGCFromSD() {
    	Intent intent = new Intent(this, ImportIGCActivity.class);
    	intent.putExtra("ACTION", 700);
    	startActivity(intent);
    }


	// --------------------
	// ---- Activities ----
	// --------------------

    
    /**
     * Android - Activity Life Cycle
     * Ensures that the database is open, and the settings object is available when needed.
     */
    @Override
	public void onStart() {
		super.onStart();
        // Settings are read again on every start, so changes made in SetupActivity reach the next
        // onCreateLoader, which reads setup.sortFlightMethod.
        dbFlightLog.openIfClosed();
        // load the application settings
        setup = dbFlightLog.fetchOrCreateSettings();
		// setup google analytics as required
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

    /**
     * Called when the activity is resuming, nothing extra to do.
     */
	public void onResume() {
		super.onResume();

	}

	/**
	 * Called when the program is stopping, just store the ID of the last flight accessed so it can be opened quickly next time.
	 */
	public void onStop() {
		((ParaJournalApp) getApplication()).setSavedFlightId(listView.getItemIdAtPosition(listView.getFirstVisiblePosition()));
		// The id saved just above is taken from the list before the activity stops. onLoadFinished
		// later scrolls relative to that flight's position.
		super.onStop();
		// Release the Google Analytics tracker
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}


    /**
     * Called when the activity is created, handles loading of the list view and the coach marks.
     */
    @Override
	public void onCreate(Bundle _savedInstanceState) {
    	super.onCreate(_savedInstanceState);		

    	// init Google analytics
        ((ParaJournalApp) getApplication()).getTracker();

    	// The settings and the list view must exist before loadFlights, because the adapter and
    	// onCreateLoader both read setup.
    	setContentView(R.layout.activity_main);
    	// initialise database
		dbFlightLog = FlightLogDatabase.construct(this);
		setup = dbFlightLog.fetchOrCreateSettings();
		listView = getListView();

		loadFlights();
		// Listeners and coach marks both use listView, so they come after getListView and
		// loadFlights.
		initListeners();

		// This runs on every create. The settings counter decides whether anything is actually
		// shown.
		showCoachMarkQueue();

    }

    /**
     * Creates and registers various listener events required as part of the applications operation.
     */
    private void initListeners() {
    	// long click for confirmation to delete a flight
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> _parent, View _v, int _position, final long _id) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        // Only the Yes button acts. No falls through the switch, and the dialog
				        // simply closes.
				        switch (which){
				        	case DialogInterface.BUTTON_POSITIVE:
				        		//Yes button clicked
				        		dbFlightLog.deleteFlight(_id);
				        		// The loader is restarted so the deleted row leaves the list.
				        		resetLoader();
				            	break;
				        }
				    }
				};
				// MainActivity.this is needed because "this" here is the click listener.
				new AlertDialog.Builder(MainActivity.this)
								.setMessage(R.string.confirmDelete)
								.setPositiveButton(R.string.yes, dialogClickListener)
								.setNegativeButton(R.string.no, dialogClickListener)
								.show();
				// Returning true consumes the long click, so the plain item click does not also
				// open the flight.
				return true;
			}
		});

		// click to open a flight
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> _parent, View _v, int _position, long _id) {
				openFlight(_id);
			}
		});
    }

    /**
     * Creates and sets toolbar items to enable main menu navigation.
     */
	@Override
	public boolean onCreateOptionsMenu(Menu _menu) {
		getMenuInflater().inflate(R.menu.activity_main, _menu);
		// The Activity default returns true, so the inflated menu is shown.
		return super.onCreateOptionsMenu(_menu);
	}

	/**
	 * The ActionBar / overflow menu has the following options to navigate around the application:
	 * Add Flight
	 * Import IGC files from SD Card
	 * Details for the pilots main wings
	 * Manage details about the reserves loaded into the system
	 * Statistics and other useful flight related parameters
	 * Settings for the user application
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem _item) {
		// Handle auto clicks here.
		switch (_item.getItemId()) {
	    	// Up is handled and returns at once. The other handled items break out and still reach
	    	// super.
	    	case android.R.id.home:
	    		// This is called when the Home (Up) button is pressed
	    		// in the Action Bar.
	    		NavUtils.navigateUpFromSameTask(this);
	    		return true;
			case R.id.menu_addflight:
				createFlight();
		        break;
			case R.id.menu_importFromSD:
				importIGCFromSD();
		        break;
			case R.id.menu_wings:
				viewWings();
		        break;
			case R.id.menu_reserves:
				viewReserves();
		        break;
			case R.id.menu_summary:
				viewStatistics();
		        break;
			case R.id.menu_settings:
				viewSettings();
		        break;
			}
		// next process
		return super.onOptionsItemSelected(_item);
	}

	// ----------------
	// ---- Loader ----
	// ----------------

	/**
	 * Handles the creation of the list loader interface. A callback from Android.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int _id, Bundle _args) {
	    // While the query runs, the empty view shows "loading". A layout without an empty view is
	    // tolerated.
	    TextView empty = (TextView) getListView().getEmptyView();
	    if (empty != null) { empty.setText(getResources().getString(R.string.loading)); }		
  	    // The sort order is fixed when the loader is created. A new order needs resetLoader.
  	    return dbFlightLog.fetchAllFlightsFlightLogLoader(setup.sortFlightMethod);
	}

	/**
	 * The literal 100 matches LOADER_ID. Results from any other loader id only update the empty
	 * text and selection.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> _loader, Cursor _data) {
	    // if this is the data from the master, swap into the master
	    if (_loader.getId() == 100) { adapter.swapCursor(_data); }
	    TextView empty = (TextView) getListView().getEmptyView();
	    if (empty != null) { empty.setText(getResources().getString(R.string.noFlightData)); }		
	    // Scrolls to the stored flight's position: a flight at position 4 puts row 4 at the top. A
	    // flight no longer listed gives -1, which leaves the list where it is.
	    listView.setSelectionFromTop(adapter.getPositionByItemId(((ParaJournalApp) getApplication()).getSavedFlightId()), 0);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> _loader) {
	    // The adapter drops its cursor so it holds no reference after the loader releases the
	    // data.
	    adapter.swapCursor(null);
	}


	// ---------------------------
	// ---- Coach Marks Source----
	// ---------------------------

	@Override
	public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
	}

	@Override
	public void onShowcaseViewHide(ShowcaseView showcaseView) {
		// This undoes the 0.1 alpha set by dimView before the next mark is considered.
		listView.setAlpha(1.0f);
		// reshow the queue after hide to show any other coach marks
		showCoachMarkQueue();
	}

	@Override
	public void onShowcaseViewShow(ShowcaseView showcaseView) {
	}

	/**
	 * Makes the default behaviour of hiding top level views less destructive to our users, allowing the text present in the cached
	 * view to remain on screen as the page is dimmed.
	 */
	private void dimView(View _view) {
		// The view is left almost transparent rather than hidden, so its text stays faintly
		// visible behind the coach mark.
		_view.setAlpha(0.1f);
	}

	/**
	 * This is the heart of the coach marks experience operating outside of this activity. It is called at the initial startup of the
	 * activity as well as the completion of each other coach mark. <br/>
	 * Note that the setup class is saved after each mark is shown to avoid showing the contents again.
	 */
	public void showCoachMarkQueue() {
		// handle what coach mark to display next in the sequence.
    	switch (setup.cmFlightLog) {
    		// Counter 0 shows an untargeted introduction. Counter 1 points at the add-flight
    		// action item. Higher values show nothing.
    		case 0:
    			// what top level controls should be visible for the first coach mark
    	        new ShowcaseView.Builder(this, true)
    	        .setContentTitle(R.string.title_activity_main)
    	        .setContentText(R.string.coachMarkerFlightLog)
    	        .hideOnTouchOutside()
    	        .setShowcaseEventListener(this)
    	        .build();
    	        // dim the non displayed views
    	        dimView(listView);
    			break;
    		case 1:
    			// The add-flight item is the target, so this relies on the options menu being in
    			// the action bar.
    			ActionItemTarget targetAction = new ActionItemTarget(this, R.id.menu_addflight);
    	        new ShowcaseView.Builder(this, true)
    	        .setTarget(targetAction)
    	        .setContentTitle(R.string.title_activity_main)
    	        .setContentText(R.string.coachMarkerFlightLog_Menu)
    	        .hideOnTouchOutside()
    	        .setShowcaseEventListener(this)
    	        .build();
    	        // dim the non displayed views
    	        dimView(listView);
    			break;
    	}
    	// we've shown the coach mark, store it away to avoid showing again
    	setup.cmFlightLog++;
		// The counter is written on every call, even past 1. For example, first launch stores 1,
		// hiding the intro stores 2, and each later launch adds one more.
		dbFlightLog.updateSettings(setup);
	}

}
