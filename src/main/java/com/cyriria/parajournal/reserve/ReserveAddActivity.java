/*
 * Form for creating a reserve from a name and a serial. onCreate loads the settings before
 * bindViews so both text fields get the chosen font, and the store is fetched before any save can
 * happen. The save menu item writes a new Reserve through the shared store, then navigates up to
 * the parent screen; the home button only navigates up.
 */
package com.cyriria.parajournal.reserve;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.custom.EditTextCustom;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

public class ReserveAddActivity extends Activity {

    private EditTextCustom nameField;
    private EditTextCustom serialField;
    private FlightLogDatabase store;
    private SettingsRow settings;

    private void bindViews() {
        nameField = findViewById(R.id.reserveName);
        // SettingsRow.fontPaths is indexed by settings.useStandardFont, so settings must be loaded
        // before this runs.
        nameField.setCustomFont(getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);

        serialField = findViewById(R.id.reserveSerial);
        serialField.setCustomFont(getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
    }

	/**
	 * Only name and serial are filled in; id and purchaseDate keep the default of 0 when passed to
	 * addReserve.
	 */
	private void saveReserve() {
        Reserve reserve = new Reserve();
        reserve.name = nameField.getTextString();
        reserve.serial = serialField.getTextString();
        store.addReserve(reserve);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_add);

		if (getActionBar() != null) {
	        getActionBar().setDisplayHomeAsUpEnabled(true);
		}

        store = FlightLogDatabase.getInstance(this);
        settings = store.getSettings();

        bindViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_reserve_log_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		    // The save item uses the id from the log form's menu, which this screen inflates; no
		    // check on the fields runs before saving.
		    case R.id.menu_reserveLog_Add:
                saveReserve();
                // Navigates up only after the reserve has been written.
                NavUtils.navigateUpFromSameTask(this);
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
        store.ensureOpen();
	    AnalyticsLogger.trackScreen(this, "ReserveAddActivity");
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
