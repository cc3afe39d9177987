/*
 * Edits the left page of a flight's details: start location, wing, start date and time, notes, and
 * the flag toggles. registerFragment looks up the views, applies the configured font and attaches
 * autocomplete adapters filled from the database. loadFlightLog copies the current flightLog into
 * the widgets, and saveToHost copies them back before handing on to the superclass. The start time
 * lives in dateTimeMillis, which seeds the date-time dialog and from which both text fields are
 * redrawn. A database must be set before registerFragment runs, or the activity is closed.
 */
package com.cyriria.parajournal.flightdetail;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.custom.AutoCompleteEditTextCustom;
import com.cyriria.parajournal.custom.DateTimePickerCustom;
import com.cyriria.parajournal.custom.EditTextCustom;
import com.cyriria.parajournal.flightlog.FlightLog;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.AnalyticsLogger;
import com.cyriria.parajournal.utilities.FlightComputer;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The widget fields stay null until registerFragment runs with a non-null view, so loadFlightLog
 * and saveToHost depend on that call having happened.
 */
public class FlightDetailLeftFragment extends AbstractFlightDetailFragment {
    private AutoCompleteEditTextCustom wingField;
    private EditTextCustom startDateField, startTimeField, notesField;
    public AutoCompleteEditTextCustom startLocationField;
    ToggleButton startMethodToggle, poweredToggle, favouriteToggle;
    private ToggleButton typeToggle, hikeToggle, tandemToggle, outlandingToggle, competitionToggle, reserveToggle, topLandingToggle;

    /**
     * One shared listener instance is attached to both startMethodToggle and poweredToggle in
     * registerFragment.
     */
    private CompoundButton.OnCheckedChangeListener toggleCheckListener = new ExclusiveSwitchListener(this);

    FlightLogDatabase database;
    private ArrayAdapter<String> startLocationAdapter, wingAdapter;
    /**
     * Start time in milliseconds since the epoch, loaded from flightLog.startDateTime and written
     * back to it unchanged in saveToHost.
     */
    long dateTimeMillis;


    /**
     * Settings are set before the database. With a null database the shared database instance
     * is used instead, and its settings replace the ones passed in.
     */
    public static FlightDetailLeftFragment newInstance(SettingsRow settings, FlightLogDatabase database) {
        final FlightDetailLeftFragment f = new FlightDetailLeftFragment();
        f.setSettings(settings);
        f.setDatabase(database);
        return f;
    }

    private void setDatabase(FlightLogDatabase database) {
        if (database == null) {
            this.database = FlightLogDatabase.getInstance(context);
            setSettings(this.database.getSettings());
        } else {
            this.database = database;
        }
    }


    /**
     * Builds a title-less dialog around the dialog_datetimedialog layout. Its confirm, cancel and
     * reset buttons are wired to listeners that receive this fragment together with the picker or
     * the dialog. The picker is seeded with dateTimeMillis and set to 24-hour mode.
     */
    final void showDateTimeDialog() {
        Activity owner = getActivity();
        Dialog dateTimeDialog = new Dialog(context);
        final RelativeLayout dialogContent = (RelativeLayout) owner.getLayoutInflater().inflate(R.layout.dialog_datetimedialog, null);
        final DateTimePickerCustom dateTimePicker = dialogContent.findViewById(R.id.DateTimePicker);

        dialogContent.findViewById(R.id.SetDateTime).setOnClickListener(new DateTimeConfirmListener(this, dateTimePicker, dateTimeDialog));
        dialogContent.findViewById(R.id.CancelDialog).setOnClickListener(new DialogCancelListener(this, dateTimeDialog));
        dialogContent.findViewById(R.id.ResetDateTime).setOnClickListener(new DateTimeResetListener(this, dateTimePicker));

        dateTimePicker.setDateTimeMillis(dateTimeMillis);
        dateTimePicker.setIs24HourView(true);

        dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateTimeDialog.setContentView(dialogContent);
        dateTimeDialog.show();
    }

    /**
     * Fills the start-location and wing suggestion lists from the database. The first call creates
     * the adapters; later calls clear and refill the same objects, so fields already bound to them
     * see the new lists without being rebound. Does nothing while database is null.
     */
    private void refreshAdapters() {
        if (database == null) {
            return;
        }
        database.ensureOpen();

        if (startLocationAdapter != null) {
            startLocationAdapter.clear();
            startLocationAdapter.addAll(database.getStartLocations());
        } else {
            startLocationAdapter = new ArrayAdapter<>(context,
                    android.R.layout.simple_dropdown_item_1line,
                    database.getStartLocations());

        }

        if (wingAdapter != null) {
            wingAdapter.clear();
            wingAdapter.addAll(database.getWings());
        } else {
            wingAdapter = new ArrayAdapter<>(context,
                    android.R.layout.simple_dropdown_item_1line,
                    database.getWings());
        }
    }

    /**
     * Redraws the two read-only fields from dateTimeMillis: the date through the device's date
     * format and the time through DateUtils with FORMAT_SHOW_TIME.
     */
    final void updateDateTimeFields() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(dateTimeMillis);

        this.startDateField.setText(DateFormat.getDateFormat(context).format(cal.getTime()));
        this.startTimeField.setText(android.text.format.DateUtils.formatDateTime(context, this.dateTimeMillis, DateUtils.FORMAT_SHOW_TIME));
    }

    @Override
    protected void registerFragment(View v) {
        // Nothing below can run without a database, so the error is logged and the hosting
        // activity is finished instead.
        if (database == null) {
            AnalyticsLogger.logError("FlightDetailLeftFragment", "Called registerFragment() with database null", getActivity().getApplicationContext());
            getActivity().finish();
            return;
        }

        // A null settings is replaced by the stored settings, with the database opened first.
        if (settings == null) {
            database.ensureOpen();
            settings = database.getSettings();
        }

        // The adapters are built here so that setAdapter below receives them.
        refreshAdapters();
        // With a null view, only settings and adapters are prepared and no widget fields are
        // assigned.
        if (v != null) {
            startLocationField = v.findViewById(R.id.startLocation);
            wingField = v.findViewById(R.id.wing);
            startDateField = v.findViewById(R.id.startDate);
            startTimeField = v.findViewById(R.id.startTime);
            notesField = v.findViewById(R.id.notes);

            startMethodToggle = v.findViewById(R.id.swStartMethod);
            typeToggle = v.findViewById(R.id.swType);
            hikeToggle = v.findViewById(R.id.swHike);
            tandemToggle = v.findViewById(R.id.swTandem);
            outlandingToggle = v.findViewById(R.id.swOutlanding);
            competitionToggle = v.findViewById(R.id.swComp);
            reserveToggle = v.findViewById(R.id.swReserve);
            topLandingToggle = v.findViewById(R.id.swToplanding);
            poweredToggle = v.findViewById(R.id.swPowered);
            favouriteToggle = v.findViewById(R.id.setFavourite);

            // All three texts are cleared so the favourite toggle shows no label in either state.
            favouriteToggle.setText(null);
            favouriteToggle.setTextOn(null);
            favouriteToggle.setTextOff(null);
            favouriteToggle.setOnCheckedChangeListener(new PremiumCheckListener(this));

            /* Apply font and auto-complete settings */
            startDateField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            // settings.useStandardFont is used directly as an index into SettingsRow.fontPaths, so
            // it must be a valid index for that array.
            startTimeField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);

            startLocationField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            wingField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);

            startLocationField.setAdapter(startLocationAdapter);
            // A threshold of 1 shows suggestions after the first typed character.
            startLocationField.setThreshold(1);
            wingField.setAdapter(wingAdapter);
            wingField.setThreshold(1);

            notesField.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
            // With no key listener, the date and time fields cannot be typed into. Both share the
            // one focus listener set on the next two lines.
            startDateField.setKeyListener(null);
            startTimeField.setKeyListener(null);
            startDateField.setOnFocusChangeListener(new FocusGainedListener(this));
            startTimeField.setOnFocusChangeListener(startDateField.getOnFocusChangeListener());
            super.registerFragment(v);
            startLocationField.setOnFocusChangeListener(new FocusLostSaveListener(this));
            startMethodToggle.setOnCheckedChangeListener(toggleCheckListener);
            poweredToggle.setOnCheckedChangeListener(toggleCheckListener);
        }
    }

    @Override
    public void updateFromFlight(FlightLog flightLog, FlightComputer.RecalcOptions options) {
    }

    @Override
    public void loadFlightLog() {
        super.loadFlightLog();
        // Nothing is copied while flightLog is null, so the widgets keep whatever they showed
        // before.
        if (flightLog != null) {
            // A null or empty start location is shown as the unknown string, which saveToHost
            // recognises and does not store.
            this.startLocationField.setText((flightLog.startLocation != null && !flightLog.startLocation.isEmpty() ? flightLog.startLocation : getString(R.string.unknown)));
            this.wingField.setText(flightLog.wing);

            dateTimeMillis = flightLog.startDateTime;
            // dateTimeMillis is set first because updateDateTimeFields reads it.
            updateDateTimeFields();

            this.notesField.setText(flightLog.notes);
            // A startMethod of 1 checks the start-method toggle and 2 checks the powered toggle;
            // any other value leaves both off.
            this.startMethodToggle.setChecked(flightLog.startMethod == 1);
            this.poweredToggle.setChecked(flightLog.startMethod == 2);
            // Each flag is an int where only 1 means checked. For example, an isTandem of 2 shows
            // as off and is saved back as 0.
            typeToggle.setChecked(flightLog.isSoar == 1);
            hikeToggle.setChecked(flightLog.isHikeFly == 1);
            tandemToggle.setChecked(flightLog.isTandem == 1);
            outlandingToggle.setChecked(flightLog.isOutLanding == 1);
            competitionToggle.setChecked(flightLog.isCompetition == 1);
            reserveToggle.setChecked(flightLog.isReserve == 1);
            topLandingToggle.setChecked(flightLog.isTopLanding == 1);

            favouriteToggle.setChecked(flightLog.isFavourite == 1);
        }
    }

    @Override
    public void saveToHost() {
        // Without a loaded flight there is nothing to write into, and the superclass save is
        // skipped too.
        if (flightLog == null) return;

        // The "unknown" text shown for a missing location is not stored in its place.
        flightLog.startLocation = !startLocationField.getTextString().equals(getString(R.string.unknown)) ? startLocationField.getTextString() : flightLog.startLocation;
        this.flightLog.wing = this.wingField.getTextString();

        flightLog.startDateTime = dateTimeMillis;
        this.flightLog.notes = this.notesField.getTextString();
        // startMethod is decided in two steps: the start-method toggle gives 1 or 0, then a
        // checked powered toggle overrides it with 2. Both checked yields 2; neither checked
        // yields 0.
        this.flightLog.startMethod = startMethodToggle.isChecked() ? 1 : 0;
        this.flightLog.startMethod = poweredToggle.isChecked() ? 2 : flightLog.startMethod;
        this.flightLog.isSoar = typeToggle.isChecked() ? 1 : 0;
        this.flightLog.isHikeFly = hikeToggle.isChecked() ? 1 : 0;
        this.flightLog.isTandem = tandemToggle.isChecked() ? 1 : 0;
        this.flightLog.isOutLanding = outlandingToggle.isChecked() ? 1 : 0;
        this.flightLog.isCompetition = competitionToggle.isChecked() ? 1 : 0;
        this.flightLog.isReserve = reserveToggle.isChecked() ? 1 : 0;
        this.flightLog.isTopLanding = topLandingToggle.isChecked() ? 1 : 0;
        flightLog.isFavourite = favouriteToggle.isChecked() ? 1 : 0;

        // Called only after every field has been copied into flightLog.
        super.saveToHost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_flight_details_left, container, false);
        registerFragment(v);
        this.setRetainInstance(true);   //Retain instance through screen rotation
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }
}
