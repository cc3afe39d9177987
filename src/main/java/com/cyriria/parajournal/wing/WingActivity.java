/*
 * Shows one action-bar tab and one pager page per wing. Loader 100 delivers wing summary rows.
 * onLoadFinished rebuilds wingNames, the tabs and the pager pages from those rows in one pass,
 * keeping index i the same wing in all three. WingPagerAdapter builds a WingLogListFragment for
 * each page, and each fragment runs its own loader 200 for that wing's entries. The add-log and
 * rename menu actions act on the wing of the current page. A rename calls reloadWings, which
 * re-runs the loader and rebuilds every tab. onCreate must create the adapter before starting the
 * loader, because the load callback calls into it.
 */
package com.cyriria.parajournal.wing;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.custom.EditTextCustom;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.billing.Billing;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.AnalyticsLogger;
import com.cyriria.parajournal.utilities.UnitConverter;

import java.util.ArrayList;

/**
 * The activity is itself the callback for the wing summary loader, which drives the tabs.
 */
public class WingActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Index-aligned with the pager: entry i is the wing on page i, so pager.getCurrentItem()
     * indexes it directly. It stays empty until the first load finishes, which the menu handler
     * checks.
     */
    private ArrayList<String> wingNames = new ArrayList<String>();

    /**
     * Converts milliseconds to hours:minutes and drops leftover seconds; hours are not padded.
     * Example: 5,430,000 ms → 5430 s → 5430/3600 = 1 hour, (5430 % 3600)/60 = 30 minutes → "1:30".
     */
    private String formatDuration(long millis) {

        String duration;
        long seconds = millis / 1000;

        String hours = String.valueOf(seconds / 3600);
        long minutes = (seconds % 3600) / 60;
        String strMinutes;

        // Single-digit minutes get a leading zero, so 65,000 ms gives "0:01" rather than "0:1".
        if (minutes > 9) {
            strMinutes = String.valueOf(minutes);
        } else {
            strMinutes = "0" + String.valueOf(minutes);
        }

        duration = hours + ":" + strMinutes;

        return duration;

    }

    /**
     * Opens the add-entry screen for the wing on the current page. It does nothing unless the
     * premium check passes, and it skips an empty wing name.
     */
    private void openAddLog() {

        if (!Billing.isPremiumUnlocked(this)) {
            return;
        }


        int page = pager.getCurrentItem();
        String wing = wingNames.get(page);

        if (!wing.isEmpty()) {

            Intent i = new Intent(this, WingLogAddActivity.class);

            // WingLogAddActivity reads the wing extra only when ACTION is 900; without this value
            // the new entry has no wing.
            i.putExtra("ACTION", 900);
            i.putExtra("wing", wing);
            startActivity(i);
        }

    }

    /**
     * Start up the loader for populating the wing tabs
     */
    private void startLoader() {

        LoaderManager mgr = getLoaderManager();

        if (mgr != null) {
            // Id 100 is the only id for which onLoadFinished rebuilds tabs. initLoader reuses an
            // existing loader with that id instead of starting a new query.
            mgr.initLoader(100, null, this);
        }
    }

    /**
     * Pops an alert dialog where the user can type in a new name for the wing.
     */
    private void showRenameDialog() {
        if (!Billing.isPremiumUnlocked(this)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int page = pager.getCurrentItem();
        // This name, captured before the dialog opens, is the one renamed in the database whatever
        // the user types.
        String oldwing = wingNames.get(page);
        builder.setTitle(R.string.rename);
        builder.setMessage(String.format(getString(R.string.renameWing), oldwing));

        EditText edittext = new EditText(this);

        // The field is pre-filled with the current name so the user edits it rather than retyping
        // it.
        edittext.setText(oldwing);

        builder.setView(edittext);

        // The listener keeps the EditText and reads its text only when OK is pressed.
        builder.setPositiveButton(getString(R.string.ok), new WingRenameListener(this, edittext, oldwing));

        builder.setNegativeButton(getString(R.string.cancel), new CancelListener(this));

        builder.show();
    }

    /**
     * These are set in onCreate. If the action bar is missing, they remain null and the wing
     * loader is never started.
     */
    private ActionBar actionBar;
    private WingPagerAdapter pagerAdapter;
    private ViewPager pager;

    /**
     * Restart the cursorloader after the wing names change
     */
    final void reloadWings() {
        LoaderManager mgr = getLoaderManager();
        mgr.restartLoader(100, null, this);
    }

    /**
     * Loads up the tabs with the appropriate summary data and wing names
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // A new list is built on every load so names from before a rename can't stay alongside the
        // rebuilt tabs.
        wingNames = new ArrayList<String>();

        Bundle pagerArgs;
        SettingsRow settings = database.getSettings();

        if (loader.getId() == 100) {

            //
            // Clear out existing view pager data
            //
            pagerAdapter.resetTabs();
            // The adapter's pages and the action bar's tabs are both emptied so the loop below can
            // add them back in the same order as wingNames.
            actionBar.removeAllTabs();

            // moveToFirst is false for an empty cursor, which leaves no tabs and an empty
            // wingNames.
            if (c != null && c.moveToFirst()) {

                for (int i = 0; i < c.getCount(); i++) {
                    // Column 0 is the wing name. Column 2 holds milliseconds for formatDuration.
                    // Column 3 is passed through convertKilometersToMiles with the user's distance
                    // unit setting.
                    String wing = c.getString(0);
                    wingNames.add(wing);

                    pagerArgs = new Bundle();

                    pagerArgs.putString("wing", wing);
                    pagerArgs.putString(
                            "duration",
                            formatDuration(c.getLong(2)));

                    pagerArgs.putString(
                            "distance",
                            String.valueOf(UnitConverter.convertKilometersToMiles(c.getFloat(3), settings.unitDistance)));

                    // This Bundle becomes the tab's TabInfo args, which getItem later reads to
                    // build the page's fragment.
                    pagerAdapter.addTab(actionBar.newTab().setText(wing), WingLogListFragment.class, pagerArgs);
                    c.moveToNext();
                }
            }
        }
    }

    /**
     * Shared with the listeners: WingRenameListener calls renameWing on it.
     */
    FlightLogDatabase database;

    //
    // Load up the components necessary to host the wing listing
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wing);

        database = FlightLogDatabase.getInstance(this);
        pager = findViewById(R.id.wingPager);

        setContentView(pager);

        actionBar = getActionBar();

        // Without an action bar there are no tabs to host, so setup stops here and no wings are
        // loaded.
        if (actionBar == null) {
            AnalyticsLogger.logError("WingActivity", "No actionbar loaded", getBaseContext());
            return;
        }

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Creating the adapter attaches it to the pager and makes it the page-change listener. It
        // must exist before startLoader because onLoadFinished calls resetTabs and addTab on it.
        pagerAdapter = new WingPagerAdapter(this, pager);

        startLoader();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The wing loader is returned for any id; this activity only ever requests id 100.
        return database.createWingLoader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_wing, menu);

        return true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add and rename both index wingNames by the current page, so both are skipped until at
        // least one wing has loaded.
        switch (item.getItemId()) {
            case R.id.menu_wingLog_Add:

                if (!wingNames.isEmpty()) {
                    openAddLog();
                }
                break;
            case R.id.menu_wing_Rename:
                if (!wingNames.isEmpty()) {
                    showRenameDialog();
                }
                break;
            case android.R.id.home:

                // Navigates up to the parent activity declared for this screen.
                NavUtils.navigateUpFromSameTask(this);

                break;
            default:
                break;
        }
        // super is also called for handled items, so the base class sees every selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // ensureOpen runs in both onStart and onResume so the shared database is open before
        // loaders or dialogs use it.
        database.ensureOpen();
        AnalyticsLogger.trackScreen(this, "WingActivity");
    }

    @Override
    public void onStart() {
        super.onStart();
        database.ensureOpen();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * This class populates the tab data from the wing loader query
     */
    public class WingPagerAdapter extends FragmentStatePagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

        /**
         * One TabInfo per page, in tab order. Each TabInfo is also its action-bar tab's tag, which
         * onTabSelected compares to find the page index.
         */
        private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

        private final ActionBar actionBar;
        private final ViewPager pager;

        /**
         * Holds the argument bundle of one page; getItem reads wing, duration and distance from
         * it.
         */
        final class TabInfo {
            private final Bundle args;

            TabInfo(Class<?> _class, Bundle _args) {

                args = _args;
            }
        }

        /**
         * Wires the adapter into the pager both as adapter and as page-change listener, so swipes
         * and tab taps stay in step.
         */
        public WingPagerAdapter(Activity activity, ViewPager pager) {
            super(activity.getFragmentManager());
            actionBar = activity.getActionBar();
            this.pager = pager;
            pager.setAdapter(this);
            pager.setOnPageChangeListener(this);
        }

        /**
         * The page is added and notifyDataSetChanged is called before the tab goes into the action
         * bar. That way, if the action bar selects the new tab and onTabSelected runs, the pager
         * already has the page.
         */
        public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
            TabInfo info = new TabInfo(clss, args);
            tab.setTag(info);
            tab.setTabListener(this);
            tabs.add(info);
            this.notifyDataSetChanged();
            actionBar.addTab(tab);
        }

        public void resetTabs() {
            // Emptying the list first makes getCount zero before the adapter is set on the pager
            // again.
            tabs.clear();
            // Setting the adapter again removes the old pages, so a renamed wing's page is made
            // anew with its new name.
            pager.setAdapter(this);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {

            // The position indexes tabs directly, which holds only while tabs and the action-bar
            // tabs share one order.
            TabInfo info = tabs.get(position);

            // A new fragment is built from the stored Bundle whenever the pager needs this page.
            // FragmentStatePagerAdapter may destroy a page that scrolls away and ask for it again
            // later.
            return WingLogListFragment.newInstance(
                    info.args.getString("wing"),
                    info.args.getString("duration"),
                    info.args.getString("distance"));

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageSelected(int position) {
            // A swipe selects the matching tab, which triggers onTabSelected. That handler sets
            // the pager to the page it is already on, so the exchange settles.
            actionBar.setSelectedNavigationItem(position);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // not used
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // The page is found by identity comparison of TabInfo tags. A tag not in the list
            // matches nothing and leaves the pager where it is.
            Object tag = tab.getTag();
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i) == tag) {
                    pager.setCurrentItem(i);
                }
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

    }

    /**
     * This fragment lists the individual wing log entries for the selected wing
     */
    public static class WingLogListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * These are copied from the arguments in onCreate. duration and distance arrive as strings
         * already formatted by WingActivity.onLoadFinished.
         */
        private String wingName;
        private String duration;
        private String distance;

        /**
         * DeleteEntryListener reaches this through EntryLongClickListener.fragment to delete
         * entries.
         */
        FlightLogDatabase database;
        private SettingsRow settings;
        private WingLogAdapter adapter;
        /**
         * Set in onViewCreated; EntryLongClickListener takes the dialog's context from it.
         */
        ListView listView;
        private EditTextCustom totalTimeField;
        private EditTextCustom longestFlightField;

        /**
         * Values go through setArguments so they can be restored if the system recreates the
         * fragment; onCreate reads them back with the same keys.
         */
        public static WingLogListFragment newInstance(String wing, String duration, String distance) {
            WingLogListFragment f = new WingLogListFragment();

            Bundle args = new Bundle();
            args.putString("wing", wing);
            args.putString("duration", duration);
            args.putString("distance", distance);

            f.setArguments(args);

            return f;
        }

        /**
         * Bind the clicklisteners
         */
        private void setupListeners() {
            listView.setOnItemLongClickListener(new EntryLongClickListener(this));
        }

        /**
         * Gets references to views and assigns values to them.
         */
        private void bindViews(View view) {
            Context context = view.getContext();
            totalTimeField = view.findViewById(R.id.wingTotalTime);
            // settings.useStandardFont is used as an index into fontPaths.
            totalTimeField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            longestFlightField = view.findViewById(R.id.wingLongestFlightDistance);
            longestFlightField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);

            totalTimeField.setText(duration);
            // The unit label for the distance setting is appended straight after the number.
            longestFlightField.setText(String.format("%s%s", distance, UnitConverter.getDistanceUnitLabel(settings.unitDistance, context)));
        }

        /**
         * The adapter starts with no cursor; loader 200 supplies one through swapCursor in
         * onLoadFinished.
         */
        private void setupAdapter() {

            adapter = new WingLogAdapter(
                    getActivity(),
                    R.layout.winglog_row,
                    null,
                    settings);

            setListAdapter(adapter);

            LoaderManager mgr = getLoaderManager();

            if (mgr != null) {
                // initLoader may reuse earlier results, so onResume also calls reloadLogs to force
                // a new query.
                mgr.initLoader(200, null, this);
            }
        }

        /**
         * Restarts loader 200. It is called on resume and after a delete, so entries added or
         * removed elsewhere show up.
         */
        final void reloadLogs() {
            LoaderManager mgr = getLoaderManager();
            mgr.restartLoader(200, null, this);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
            if (loader.getId() == 200) {
                // swapCursor hands back the previous cursor without closing it, leaving closing to
                // the loader that owns it.
                adapter.swapCursor(c);
            }

            //
            // Update text on empty view
            //
            TextView emptyText = (TextView) getListView().getEmptyView();
            // The empty view, shown only while the list has no rows, changes from the loading text
            // to the no-logs text once results arrive.
            if (emptyText != null) {
                emptyText.setText(getResources().getString(R.string.noLogs));
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The arguments are read before super.onCreate; newInstance set them.
            wingName = getArguments().getString("wing");
            duration = getArguments().getString("duration");
            distance = getArguments().getString("distance");
            super.onCreate(savedInstanceState);

            database = FlightLogDatabase.getInstance(getActivity());
            // Settings are read once per fragment, so font and unit settings apply as they were
            // when the fragment was created.
            settings = database.getSettings();
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            //
            // Update text on empty view
            //
            TextView emptyText = (TextView) getListView().getEmptyView();
            // This shows the loading text during the query. getListView needs the view, which
            // exists because the loader is first created from onViewCreated.
            if (emptyText != null) {
                emptyText.setText(getResources().getString(R.string.loading));
            }

            // The query is limited to the entries of this fragment's wing.
            return database.createWingLogLoader(wingName);
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {


            // The layout must contain the ListFragment's list view, because getListView is called
            // on it.
            View view = inflater.inflate(R.layout.fragment_wing, container, false);
            return view;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's reference to a cursor the loader is discarding.
            adapter.swapCursor(null);

        }

        @Override
        public void onResume() {
            super.onResume();
            // Re-queries every time the fragment resumes, so an entry saved in WingLogAddActivity
            // appears on return.
            reloadLogs();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

            // listView must be set before setupListeners uses it. bindViews relies on settings
            // loaded in onCreate. setupAdapter runs last and starts the loader.
            listView = getListView();
            setupListeners();
            bindViews(view);
            setupAdapter();

        }

    }
}
