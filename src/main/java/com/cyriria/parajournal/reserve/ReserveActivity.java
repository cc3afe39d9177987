/*
 * Shows each stored reserve as an action bar tab backed by a ViewPager page listing that reserve's
 * log entries, with menu actions to add, delete, rename or re-serial a reserve and to add a log
 * entry. Loader 100 queries the reserves, and onLoadFinished rebuilds the reserves list and the
 * tabs in the same cursor order, so the pager's current item indexes the reserve on screen. Each
 * page is a ReserveLogFragment that runs its own loader 200 for one reserve's entries. The dialog
 * listeners in this package write through store, then call reloadReserves or reloadLogs to rerun
 * the matching loader.
 */
package com.cyriria.parajournal.reserve;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.billing.Billing;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.custom.EditTextCustom;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

import java.util.ArrayList;

public class ReserveActivity extends Activity implements
        LoaderManager.LoaderCallbacks<Cursor>{

	private ActionBar actionBar;
	private ReservePagerAdapter pagerAdapter;
	/**
	 * Package visible so DeleteReserveListener can read the current page.
	 */
	ViewPager pager;
	FlightLogDatabase store;
	/**
	 * Index i matches tab and page i; it is replaced on every reserve load and read through
	 * pager.getCurrentItem() by the delete, rename, serial and add-log actions.
	 */
	ArrayList<Reserve> reserves = new ArrayList<Reserve>();

	/**
	 * One pager page: lists the log entries of the reserve whose id and serial it gets as
	 * arguments, shows the serial in a text field and deletes an entry after a long press and
	 * confirmation.
	 */
	public static class ReserveLogFragment extends ListFragment implements
            LoaderManager.LoaderCallbacks<Cursor> {

		private ReserveLogAdapter adapter;
		private EditTextCustom serialField;
		FlightLogDatabase store;
		private String serial;
        private SettingsRow settings;
        /**
         * Set in onCreate from the arguments; selects whose entries loader 200 queries.
         */
        private long reserveId;
        ListView listView;
        
		/**
		 * The keys _id and serial must match those read back in onCreate; arguments survive the
		 * framework recreating the fragment, plain fields would not.
		 */
		public static ReserveLogFragment newInstance(long reserveId, String serial) {  
			ReserveLogFragment f = new ReserveLogFragment();  
			Bundle args = new Bundle();
			args.putLong("_id", reserveId);
			args.putString("serial", serial);
			f.setArguments(args);
			return f;
		}

        /**
         * The font comes from SettingsRow.fontPaths indexed by settings.useStandardFont, so
         * settings must already be loaded by onCreate.
         */
        private void bindViews(View view) {
            Context context = view.getContext();

            serialField = view.findViewById(R.id.reserveLogSerial);
            serialField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            serialField.setText(serial);
        }

        private void registerListeners(){
            // The listener gets this fragment so its dialog can reach store and reloadLogs.
            listView.setOnItemLongClickListener(new LogLongClickListener(this));
        }

        private void setupAdapter() {
            // Starts without a cursor; onLoadFinished swaps the query result in later.
            adapter = new ReserveLogAdapter(getActivity(),
                    R.layout.reservelog_row, null, settings);
            setListAdapter(adapter);
            LoaderManager lm = getLoaderManager();
            if (lm != null) {
                // initLoader reuses loader 200 if this fragment already has one rather than
                // starting a new query.
                lm.initLoader(200, null, this);
            }
        }

		public void reloadLogs() {
			// restartLoader drops the old query and calls onCreateLoader again, so entries added
			// or deleted since the last load appear; called after a delete, on resume and on stop.
			getLoaderManager().restartLoader(200, null, this);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Only loader 200 feeds the adapter; the empty text below is set in any case.
			if(loader.getId()==200) {
				adapter.swapCursor(data);
			}
			// Replaces the loading text set in onCreateLoader; the empty view is shown only while
			// the list has no rows.
			TextView emptyText = ((TextView) getListView().getEmptyView());
			if(emptyText != null) {
				emptyText.setText(getResources().getString(R.string.noLogs));
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Both arguments are read before super.onCreate; they come from newInstance.
			this.reserveId = getArguments().getLong("_id");
			this.serial = getArguments().getString("serial");
			super.onCreate(savedInstanceState);
			store = FlightLogDatabase.getInstance(getActivity());
		    // Settings are loaded once here and used by bindViews and the adapter, both of which
		    // run later in onViewCreated.
		    settings = store.getSettings();
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// getListView needs the fragment's view; the loader is first created from setupAdapter
			// inside onViewCreated, after that view exists.
			TextView emptyText = ((TextView) getListView().getEmptyView());
			if(emptyText != null) {
				emptyText.setText(getResources().getString(R.string.loading));
			}
			return store.createReserveLogLoader(reserveId);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
	        // attachToRoot is false because the fragment manager adds the view to the container
	        // itself.
	        View view = inflater.inflate(R.layout.fragment_reserve, container, false);
	        return view;
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Lets go of the cursor the loader is about to close.
			adapter.swapCursor(null);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Re-queries on return, so an entry saved by ReserveLogAddActivity, which then
			// finishes, shows up here.
			reloadLogs();
			store.ensureOpen();
		}
		
		@Override
		public void onStop() {
			super.onStop();
			reloadLogs();
		}
		
		@Override
		 public void onViewCreated(View view, Bundle savedInstanceState) {
			// Must be set first: registerListeners uses listView, and the loader started by
			// setupAdapter reads the list's empty view.
			listView = getListView();

			registerListeners();
            bindViews(view);
            setupAdapter();
		 }
	}

	/**
	 * Holds the argument Bundle a tab's page is built from; the same object is also set as the
	 * tab's tag.
	 */
	final class TabInfo {  
		private final Bundle arguments;


		TabInfo(Class<?> _class, Bundle _args) {  
			arguments = _args;  
		}  
	} 

	/**
	 * Keeps action bar tabs and pager pages in step: tabs is the page list, selecting a tab moves
	 * the pager and changing the page selects the tab.
	 */
	public class ReservePagerAdapter extends FragmentStatePagerAdapter  
	implements ActionBar.TabListener, ViewPager.OnPageChangeListener {  

		private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();  
		private final ActionBar actionBar;
		private final ViewPager pager;

		ReservePagerAdapter(Activity act, ViewPager view) {  
			super(act.getFragmentManager());  
			actionBar = act.getActionBar();  
			pager = view;

			// Wiring the pager here means constructing the adapter is all the activity needs to
			// do.
			pager.setAdapter(this);  
			pager.setOnPageChangeListener(this);  
		}  

		/**
		 * Add the given tab, backed by a fragment built from the given arguments
		 */
		void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {   
			TabInfo info = new TabInfo(clss, args);  
			tab.setTag(info);  
			tab.setTabListener(this);  
			// The page is added to tabs before the action bar tab, since adding the first tab can
			// select it at once and onTabSelected then moves the pager to it.
			tabs.add(info);  
			actionBar.addTab(tab);  
			// refresh the pages
			notifyDataSetChanged();  
		}

		// Number of pages
		@Override  
		public int getCount() {  
			return tabs.size();  
		}

		/**
		 * Get the instance of the fragment given a position
		 */
		@Override  
		public Fragment getItem(int position) {  
			TabInfo info = tabs.get(position);  

			// Builds a fresh fragment each call; with POSITION_NONE below, every
			// notifyDataSetChanged rebuilds the pages through here.
			return ReserveLogFragment.newInstance(info.arguments.getLong("_id"), info.arguments.getString("serial"));  
		}  

		@Override  
		public void onPageScrolled(int position, float positionOffset,  
				int positionOffsetPixels) {  
		}  

		// Refreshes the pages and keeps the selected tab in sync with the page
		@Override  
		public void onPageSelected(int position) {  
			pager.getAdapter().notifyDataSetChanged();
			actionBar.setSelectedNavigationItem(position);  
		}

		@Override  
		public void onPageScrollStateChanged(int state) {  
		}

		@Override  
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {  
		}

		@Override  
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {  
			pager.getAdapter().notifyDataSetChanged();
			// Moves the pager to the chosen tab; if the page changes, onPageSelected then selects
			// the same tab, keeping both in step.
			pager.setCurrentItem(tab.getPosition());
		}

		@Override  
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		}

		// Pages are always recreated when the data changes
		@Override  
		public int getItemPosition(Object object)  
		{  
			return POSITION_NONE;  
		}

		/**
		 * Empties only the page list; onLoadFinished also removes the action bar tabs.
		 */
		void resetTabs() {
			tabs.clear();
			notifyDataSetChanged();
		}
	}  

	private void addReserve() {
	    // Every editing action does nothing when Billing refuses it.
	    if (!Billing.isPremiumUnlocked(this)){
	        return;
	    }
		// ReserveAddActivity saves the new reserve and navigates back up here.
		Intent addIntent = new Intent(this, ReserveAddActivity.class);
		addIntent.putExtra("ACTION", 1100);
		startActivity(addIntent);
	}

    private void addLog() {
        if (!Billing.isPremiumUnlocked(this)){
            return;
        }
        // The current page's reserve; only reached when reserves is non-empty.
        Reserve reserve = reserves.get(pager.getCurrentItem());
        if(reserve != null){
            Intent addReserveLogIntent = new Intent(this, ReserveLogAddActivity.class);
            // ReserveLogAddActivity reads _id only when ACTION is 1100, otherwise the entry gets
            // reserve id 0.
            addReserveLogIntent.putExtra("ACTION",1100);
            addReserveLogIntent.putExtra("_id",reserve.id);
            startActivity(addReserveLogIntent);
        }
    }

    private void confirmDelete(){
        if (!Billing.isPremiumUnlocked(this)){
            return;
        }
        // Which reserve is deleted is decided when Yes is pressed, since DeleteReserveListener
        // reads the current page then, not now.
        DialogInterface.OnClickListener dialogClickListener = new DeleteReserveListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirmDeleteReserve).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }

    private void startLoader() {
        LoaderManager lm = getLoaderManager();
        if(lm!=null) {
            // Loader 100 feeds onLoadFinished below; initLoader keeps an existing loader instead
            // of starting a second query.
            lm.initLoader(100, null, this);
        }
    }

    private void showRenameDialog() {
        if (!Billing.isPremiumUnlocked(this)){
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The Reserve is captured here and handed to the listener, so the rename hits this reserve
        // even if the page changes while the dialog is open.
        Reserve reserve = reserves.get(pager.getCurrentItem());
        alert.setTitle(R.string.rename);
        alert.setMessage(String.format(getString(R.string.renameReserve), reserve.name));

        EditText input = new EditText(this);
        input.setText(reserve.name);
        // Prefilled and fully selected, so typing replaces the old name and OK without typing
        // keeps it.
        input.selectAll();
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.ok), new RenameReserveListener(this, input, reserve));
        alert.setNegativeButton(getString(R.string.cancel), new CancelRenameListener(this));

        alert.show();
    }

    private void showChangeSerialDialog() {
        if (!Billing.isPremiumUnlocked(this)){
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        Reserve reserve = reserves.get(pager.getCurrentItem());
        alert.setTitle(R.string.changeserial);
        // The message names the reserve by its name; the field below holds its current serial.
        alert.setMessage(String.format(getString(R.string.renameReserveSerial), reserve.name));

        EditText input = new EditText(this);
        // Prefilled with the current serial and selected, so typing replaces it.
        input.setText(reserve.serial);
        input.selectAll();
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.ok), new RenameSerialListener(this, input, reserve));
        alert.setNegativeButton(getString(R.string.cancel), new CancelSerialListener(this));

        alert.show();
    }

    final void reloadReserves() {
        // Reruns loader 100; onLoadFinished then rebuilds every tab and page from scratch, which
        // also picks up renames and new serials.
        getLoaderManager().restartLoader(100, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A fresh list each time, so rows from an earlier load never remain.
        reserves = new ArrayList<Reserve>();
        if (loader.getId() == 100) {
            pagerAdapter.resetTabs();
            actionBar.removeAllTabs();

            // With no rows, tabs and list stay empty, and the menu guards then skip every action
            // that needs a current reserve.
            if (data == null || (!data.moveToFirst())) {
                return;
            }

            // Walks rows in cursor order: with rows A then B, reserves becomes [A, B] and tabs 0
            // and 1 show A and B, so page 1 lists B's entries and menu actions on page 1 act on B.
            for (int i = 0; i < data.getCount(); i++) {
                Reserve curRow = Reserve.fromCursor(data);
                reserves.add(curRow);
                Bundle args = new Bundle();
                args.putLong("_id", curRow.id);
                args.putString("serial", curRow.serial);
                pagerAdapter.addTab(actionBar.newTab().setText((curRow.name)), ReserveLogFragment.class, args);
                data.moveToNext();
            }
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve);

		store = FlightLogDatabase.getInstance(this);

		pager = findViewById(R.id.reservePager);
		setContentView(pager);

		actionBar = getActionBar();
		// Without an action bar there is no tab navigation; the method returns before the adapter
		// and loader are created, so no reserves load.
		if(actionBar==null) {
		    AnalyticsLogger.logError("ReserveActivity", "No actionbar loaded",this.getBaseContext());
		    return;
		}
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Must come before startLoader, because onLoadFinished uses pagerAdapter.
		pagerAdapter = new ReservePagerAdapter(this, pager);

		startLoader();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return store.createReserveLoader();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_reserve, menu);

		return true;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) { 
		Toast toast = Toast.makeText(this, "Loader reset", Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Actions that read the current reserve are guarded by isEmpty, so reserves.get never runs
		// on an empty list; Add needs no current reserve.
		switch (item.getItemId()) {
			case R.id.menu_reserve_Add:
                    addReserve();
                break;
			case R.id.menu_reserve_Delete:
				if(!reserves.isEmpty()) {
                    confirmDelete();
				}
				break;
			case R.id.menu_reserve_Rename:
				if(!reserves.isEmpty()) {
                    showRenameDialog();
				}
				break;
			case R.id.menu_reserve_ChangeSerial:
				if(!reserves.isEmpty()) {
                    showChangeSerialDialog();
				}
				break;
			case R.id.menu_reserveLog_Add:
				if(!reserves.isEmpty()) {
                    addLog();
				}
				break;
			case android.R.id.home:
			    NavUtils.navigateUpFromSameTask(this);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
	    AnalyticsLogger.trackScreen(this, "ReserveActivity");
	}

	@Override
	public void onStart() {
		super.onStart();
		store.ensureOpen();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
