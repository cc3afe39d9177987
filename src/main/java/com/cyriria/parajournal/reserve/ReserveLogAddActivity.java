/*
 * Form for adding a log entry to one reserve, opened by ReserveActivity with the reserve id in the
 * intent. bindViews fills the operator autocomplete with operators already in the store, checks
 * the Periodical type and sets the event time to now. The date field takes no typing;
 * ReserveLogFocusListener and ReserveLogDateListener, given this activity, work with it and with
 * the date picker dialog 999. The save menu item builds a ReserveLog from the fields, turns the
 * checked radio button into a type number, stores it and finishes.
 */
package com.cyriria.parajournal.reserve;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.custom.AutoCompleteEditTextCustom;
import com.cyriria.parajournal.custom.EditTextCustom;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

import java.util.Calendar;

public class ReserveLogAddActivity extends Activity {
	EditTextCustom dateField;
	private RadioGroup typeGroup;
    private long reserveId;
    private EditTextCustom notesField;
    private AutoCompleteEditTextCustom operatorField;
	/**
	 * Epoch milliseconds saved as eventDate; starts as the time bindViews runs.
	 */
	long eventTime;
    private FlightLogDatabase store;
    private SettingsRow settings;
    private ArrayAdapter<String> operatorAdapter;
    /**
     * Built in the field initializer, so it exists before onCreateDialog hands it to the picker.
     */
    private DatePickerDialog.OnDateSetListener dateListener = new ReserveLogDateListener(this);

	@SuppressWarnings("deprecation")
    private void bindViews() {
	    operatorField = findViewById(R.id.operator);
		operatorField.setCustomFont(getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);

        notesField = findViewById(R.id.notes);
        notesField.setCustomFont(getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);

        typeGroup = findViewById(R.id.reserveLogAddType);
        typeGroup.check(R.id.reserveLogType_Periodical);

        dateField = findViewById(R.id.reserveLogactivityDate);
        dateField.setCustomFont(getApplicationContext(), SettingsRow.fontPaths[settings.useStandardFont]);
        // A null key listener stops keyboard input, so the date cannot be typed.
        dateField.setKeyListener(null);
        dateField.setOnFocusChangeListener(new ReserveLogFocusListener(this));
        // Default event time is now, in case no date is picked.
        this.eventTime = Calendar.getInstance().getTimeInMillis();

        // On a later bindViews the existing adapter is refilled rather than replaced; either way
        // it holds the operators currently in the store.
        if(operatorAdapter != null) {
            operatorAdapter.clear();
            operatorAdapter.addAll(store.getReserveLogOperators());
        }else{
            operatorAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_dropdown_item_1line, store.getReserveLogOperators());
        }
        operatorField.setAdapter(operatorAdapter);
    }

    private void saveLog() {
        ReserveLog log = new ReserveLog();
        log.reserveId = reserveId;
        log.operator = operatorField.getTextString();
        log.notes = notesField.getTextString();
        int type;
        // Periodical gives 0, Water 1, Thrown 2, and any other id, including -1 when nothing is
        // checked, gives 3.
        switch(typeGroup.getCheckedRadioButtonId()){
            case R.id.reserveLogType_Periodical:
                type = 0;
                break;
            case R.id.reserveLogType_Thrown:
                type = 2;
                break;
            case R.id.reserveLogType_Water:
                type = 1;
                break;
            default:
                type = 3;
            break;
        }
        log.eventType = type;
        log.eventDate = this.eventTime;
        store.addReserveLog(log);
        // Returns to ReserveActivity, whose page reloads its entries in onResume.
        finish();
    }

	final void showDatePicker() {
		// showDialog builds dialog 999 through onCreateDialog the first time and reuses it
		// afterwards, so later openings keep the earlier dialog.
		this.showDialog(999);
	}

	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_reserve_log_add);
		if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
		
		store = FlightLogDatabase.getInstance(this);
		settings = store.getSettings();

		Intent intent = getIntent();
		// Only ACTION 1100 carries a reserve id; otherwise reserveId stays 0.
		if(intent.getIntExtra("ACTION", 0)==1100) {
			reserveId = intent.getLongExtra("_id",0);
		}

        bindViews();
	}

	@SuppressWarnings("deprecation")
	@Override  
	protected Dialog onCreateDialog(int id) {  
		if (id == 999) {  
			// The picker starts on today's date, not on eventTime.
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, dateListener, year, month, day);  
		}  
		// Any other id gets no dialog.
		return null;  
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
        case R.id.menu_reserveLog_Add:
            // saveLog finishes the activity itself, so this case does not navigate up.
            saveLog();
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
		this.store.ensureOpen();
        AnalyticsLogger.trackScreen(this, "ReserveLogAddActivity");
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
