/*
 * Form for adding one maintenance entry to a wing. onCreate takes the wing name from the starting
 * intent and setupViews wires the fields. The date field accepts no typing: focusing it opens a
 * date picker (dialog 999), whose listener updates the field and eventTimeMillis. The save menu
 * item builds a WingLogEntry from the form, writes it and finishes, returning to the wing list,
 * which re-queries on resume.
 */
package com.cyriria.parajournal.wing;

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
import com.cyriria.parajournal.custom.AutoCompleteEditTextCustom;
import com.cyriria.parajournal.custom.EditTextCustom;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

import java.util.Calendar;

public class WingLogAddActivity extends Activity {

    /**
     * Set only when the intent carries ACTION 900; otherwise it stays null.
     */
    private String wingName;

    private FlightLogDatabase database;
    private SettingsRow settings;

    private AutoCompleteEditTextCustom operatorField;
    private EditTextCustom notesField;
    private RadioGroup typeGroup;
    /**
     * Package-private so WingLogFocusListener and WingLogDateSetListener can reach it.
     */
    EditTextCustom dateField;

    /**
     * setupViews sets this to the current time. A picked date replaces it, so saving without
     * picking stores the moment the form opened.
     */
    long eventTimeMillis;
    /**
     * Kept between setupViews calls so an existing adapter is refilled rather than replaced.
     */
    private ArrayAdapter<String> operatorAdapter;

    private void setupViews() {

        operatorField = findViewById(R.id.operator);
        operatorField.setCustomFont(getApplicationContext(),
                SettingsRow.fontPaths[settings.useStandardFont]);

        notesField = findViewById(R.id.notes);
        notesField.setCustomFont(getApplicationContext(),
                SettingsRow.fontPaths[settings.useStandardFont]);

        typeGroup = findViewById(R.id.wingLogAddType);
        // Periodical is preselected.
        typeGroup.check(R.id.wingLogType_Periodical);

        dateField = findViewById(R.id.wingLogactivityDate);
        dateField.setCustomFont(getApplicationContext(),
                SettingsRow.fontPaths[settings.useStandardFont]);
        //Disable all input to disable the on-screen keyboard (enable 'focus to open DatePicker')
        dateField.setKeyListener(null);
        // Focus, not a click, opens the picker; the listener also hides the keyboard.
        dateField.setOnFocusChangeListener(new WingLogFocusListener(this));

        Calendar calendar = Calendar.getInstance();
        eventTimeMillis = calendar.getTimeInMillis();

        if(operatorAdapter != null) {
            operatorAdapter.clear();
            // Previous operators become autocomplete suggestions.
            operatorAdapter.addAll(database.getWingLogOperators());
        } else {
            operatorAdapter = new ArrayAdapter<String>(
                    getApplicationContext(), android.R.layout.simple_dropdown_item_1line,
                    database.getWingLogOperators());
        }
        operatorField.setAdapter(operatorAdapter);
    }

    private void saveEntry() {

        WingLogEntry entry = new WingLogEntry();
        entry.wing = this.wingName;
        entry.operator = operatorField.getTextString();
        entry.notes = notesField.getTextString();

        // Radio ids map to the codes on WingLogEntry.eventType: periodical 0, repair 1, line
        // adjustment 2. Any other id, including -1 when nothing is checked, becomes 3.
        switch(typeGroup.getCheckedRadioButtonId()){
            case R.id.wingLogType_Periodical:
                entry.eventType = 0;
                break;
            case R.id.wingLogType_Repair:
                entry.eventType = 1;
                break;
            case R.id.wingLogType_LineAdjustment:
                entry.eventType = 2;
                break;
            default:
                entry.eventType = 3;
        }

        entry.eventDate = eventTimeMillis;

        database.addWingLog(entry);

        // Finishing returns to the wing list, whose fragment reloads its entries in onResume.
        finish();
    }

    final void showDatePicker(){
        // The activity creates dialog 999 through onCreateDialog the first time and reuses that
        // instance when it is shown again.
        showDialog(999);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wing_log_add);

        if(getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        database = FlightLogDatabase.getInstance(this);
        settings = database.getSettings();

        Intent i = getIntent();

        if (i.getIntExtra("ACTION", 0) == 900) {
            this.wingName = i.getStringExtra("wing");
        }

        setupViews();

    }

    @Override
    protected Dialog onCreateDialog(int id) {

        if(id == 999){
            // The picker is created on today's date.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(this, dateSetListener, year, month, day);
        }
        // Ids other than 999 get no dialog.
        return null;
    }

    /**
     * Initialised when the activity is constructed, before onCreate; the listener only stores the
     * activity reference.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new WingLogDateSetListener(this);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_wing_log_add, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_wingLog_Add:
                saveEntry();
                break;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.trackScreen(this, "WingLogAddActivity");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The database is opened if needed before the form reads operators or saves an entry.
        database.ensureOpen();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
