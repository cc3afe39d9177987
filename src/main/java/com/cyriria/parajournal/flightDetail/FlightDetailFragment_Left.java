/*
 * Shows and edits the left-hand page of a flight's details: start location and wing with
 * autocomplete from the flight log database, start date and time chosen in a dialog, notes, and a
 * set of on/off flags. newInstance must supply the settings and database before the view exists,
 * because onCreateView calls init, which binds the widgets, fills the autocomplete lists and
 * installs listeners, and then runs one coach-mark step. flightToGUI copies the shared flight
 * object into the widgets and guiToFlight copies it back; the start time is staged in
 * startDateTime between the two. The coach-mark step counter is kept in the settings and saved to
 * the database after each step.
 */
package com.cyriria.parajournal.flightDetail;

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

import com.cyriria.parajournal.Debug;
import com.cyriria.parajournal.Flight;
import com.cyriria.parajournal.FlightComputer;
import com.cyriria.parajournal.FlightLogDatabase;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.Setup;
import com.cyriria.parajournal.custom.AutoCompleteEditTextCustom;
import com.cyriria.parajournal.custom.DateTimePickerCustom;
import com.cyriria.parajournal.custom.EditTextCustom;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ActionViewTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.Calendar;
import java.util.TimeZone;

public class FlightDetailFragment_Left extends FlightDetailFragment {
    /**
     * Tag passed to Debug.e when init finds no database.
     */
    private static final String LOGTAG = "FLIGHTDETAILFRAGMENT_LEFT";
    public AutoCompleteEditTextCustom edtStartLocation;
    private AutoCompleteEditTextCustom edtWing;
    private FlightLogDatabase dbFlightLog;
    private EditTextCustom edtStartDate;
    private EditTextCustom edtStartTime;

    private ToggleButton btnTow;
    private ToggleButton btnPowered;
    private ToggleButton btnComp;
    private ToggleButton btnType;
    private ToggleButton btnTandem;
    private ToggleButton btnReserve;
    private ToggleButton btnOutLanding;
    private ToggleButton btnHike;
    private ToggleButton btnTopLanding;
    private ToggleButton btnSetFavourite;
    private EditTextCustom edtNotes;
    /**
     * Start time staged in milliseconds: flightToGUI loads it from the flight and the date dialog
     * replaces it, but the flight only receives it in guiToFlight.
     */
    private long startDateTime;
    /**
     * Both adapters are created once by updateAutoCompleteAdapters and later refilled in place, so
     * the fields they are attached to keep the same adapter instance.
     */
    private ArrayAdapter<String> adapterStartLocations;
    private ArrayAdapter<String> adapterWings;
    /**
     * These containers exist only to be dimmed and restored around coach marks.
     */
    private View optionBoxTop;
    private View optionBoxBottom;
    private View startLocationContainer;
    private View lblStartDateTime;
    private View startDateTimeContainer;
    private View wingContainer;

    //Creates an instance of *this
    public static FlightDetailFragment_Left newInstance(Setup setupIn, FlightLogDatabase dbFlightLogIn) {
        // The settings are set before the database because setDBFlightLog replaces them with the
        // database's settings when it has to build its own database.
        FlightDetailFragment_Left fragmentDetail = new FlightDetailFragment_Left();
        fragmentDetail.setSetup(setupIn);
        fragmentDetail.setDBFlightLog(dbFlightLogIn);
        return fragmentDetail;
    }

    // Tow and powered start are mutually exclusive.
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListenerStartMethod = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton toggleButton, boolean isChecked) {

            // Only checking a button acts; the setChecked(false) it makes fires this listener
            // again with isChecked false, which does nothing, so the two calls cannot loop.
            if (isChecked) {
                // The tow button clears powered, and any other button using this listener (only
                // powered here) clears tow.
                if (toggleButton.getId() == R.id.swStartMethod) {
                    btnPowered.setChecked(false);
                } else {
                    btnTow.setChecked(false);
                }
            }


        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_flight_details_left, container, false);

        // init runs before showCoachMarkQueue because the coach marks dim the view fields that
        // init assigns.
        init(fragmentLayout);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
        super.onCreateView(inflater, container, savedInstanceState);
        showCoachMarkQueue();
        return fragmentLayout;
    }

    @Override
    protected void init(View view) {
        // Without a database nothing can be loaded or saved, so the error is logged and the
        // hosting activity is closed.
        if (dbFlightLog == null) {
            Debug.e(LOGTAG, "Called init() with dbFlight log null", getActivity().getApplicationContext());
            getActivity().finish();
        } else {
            // Settings missing at this point are read from the database, creating them if needed,
            // since the fonts and coach marks below depend on them.
            if (setup == null) {
                dbFlightLog.openIfClosed();
                setup = dbFlightLog.fetchOrCreateSettings();
            }
            // Runs before the fields are bound so that setAdapter below receives adapters that
            // already exist.
            updateAutoCompleteAdapters();

            if (view != null) {
                edtStartLocation = view.findViewById(R.id.startLocation);
                edtWing = view.findViewById(R.id.wing);
                edtStartDate = view.findViewById(R.id.startDate);
                edtStartTime = view.findViewById(R.id.startTime);
                edtNotes = view.findViewById(R.id.notes);
                btnTow = view.findViewById(R.id.swStartMethod);
                btnType = view.findViewById(R.id.swType);
                btnHike = view.findViewById(R.id.swHike);
                btnTandem = view.findViewById(R.id.swTandem);
                btnOutLanding = view.findViewById(R.id.swOutlanding);
                btnComp = view.findViewById(R.id.swComp);
                btnReserve = view.findViewById(R.id.swReserve);
                btnTopLanding = view.findViewById(R.id.swToplanding);
                btnPowered = view.findViewById(R.id.swPowered);
                btnSetFavourite = view.findViewById(R.id.setFavourite);

                // The favourite button has its text removed and is hidden, yet flightToGUI and
                // guiToFlight still read and write its checked state, and coach-mark step 2
                // targets its id.
                btnSetFavourite.setText(null);
                btnSetFavourite.setTextOn(null);
                btnSetFavourite.setTextOff(null);
                btnSetFavourite.setVisibility(View.GONE);

                // The font is picked by using setup.useStandardFont as an index into
                // Setup.FONTLIST.
                edtStartDate.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
                edtStartTime.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
                edtStartLocation.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
                edtWing.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
                edtStartLocation.setAdapter(adapterStartLocations);
                // A threshold of 1 offers suggestions after the first character typed.
                edtStartLocation.setThreshold(1);
                edtWing.setAdapter(adapterWings);
                edtWing.setThreshold(1);
                edtNotes.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);

                // Removing the key listeners stops typing into the date and time fields, so they
                // change only through showDateTimeDialog.
                edtStartDate.setKeyListener(null);
                edtStartTime.setKeyListener(null);

                edtStartDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Only gaining focus opens the dialog; losing it does nothing.
                        if (hasFocus)
                            showDateTimeDialog();
                    }
                });

                // The time field reuses the date field's listener, so focusing either opens the
                // same dialog.
                edtStartTime.setOnFocusChangeListener(edtStartDate.getOnFocusChangeListener());

                optionBoxTop = view.findViewById(R.id.optionBox);
                optionBoxBottom = view.findViewById(R.id.optionBox2);
                startLocationContainer = view.findViewById(R.id.startLocationContainer);
                lblStartDateTime = view.findViewById(R.id.startDateTimeLabel);
                wingContainer = view.findViewById(R.id.wingContainer);
                startDateTimeContainer = view.findViewById(R.id.startDateTimeContainer);

                // The base class init runs only after every view field here is assigned, and the
                // start-location focus listener is installed after it returns.
                super.init(view);

                // Fetch the start altitude for a changed start location when leaving the field.
                edtStartLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Acts when the location field loses focus, only if automatic altitude
                        // fetch is set to 1 and the typed text differs from the stored location.
                        if (!hasFocus) {
                            if (setup.flightAutoFetchAlt == 1 &&
                                    !flight.startLocation.equals(edtStartLocation.getTextString())) {
                                // guiToFlight first copies every widget into the flight, so the
                                // lookup below uses the new location; e.g. stored "A", typed "B"
                                // sets startLocation to "B" and then takes the start altitude
                                // stored for "B".
                                guiToFlight();
                                flight.startAltitude = dbFlightLog.getStartAltitudeFromStartLocation(flight.startLocation);
                                // Other pages are asked to redraw so they show the new start
                                // altitude.
                                activityCommunicator.refreshPages();
                            }
                        }
                    }
                });

                btnTow.setOnCheckedChangeListener(onCheckedChangeListenerStartMethod);
                btnPowered.setOnCheckedChangeListener(onCheckedChangeListenerStartMethod);
            }
        }
    }

    @Override
    public void updateFlightFromBackground(Flight flightIn, FlightComputer.UpdateFields updatedFieldsIn) {

    }

    @Override
    public void flightToGUI() {
        // The base class copy runs first, then this page's fields are filled.
        super.flightToGUI();
        if (flight != null) {
            // A null or empty location is shown as the "unknown" string; guiToFlight recognises
            // that text and does not store it.
            edtStartLocation.setText((flight.startLocation == null || flight.startLocation.isEmpty())
                    ? getString(R.string.unknown) : flight.startLocation);
            edtWing.setText(flight.wing);
            startDateTime = flight.startDateTime;
            updateDateTimeText();
            edtNotes.setText(flight.notes);

            // startMethod 1 checks tow and 2 checks powered; 0 or any other value leaves both
            // unchecked.
            btnTow.setChecked(flight.startMethod == 1);
            btnPowered.setChecked(flight.startMethod == 2);

            // Each flag is stored as an int where 1 means checked; any other value shows as
            // unchecked.
            btnType.setChecked(flight.isSoar == 1);
            btnHike.setChecked(flight.isHikeFly == 1);
            btnTandem.setChecked(flight.isTandem == 1);
            btnOutLanding.setChecked(flight.isOutLanding == 1);
            btnComp.setChecked(flight.isCompetition == 1);
            btnReserve.setChecked(flight.isReserve == 1);
            btnTopLanding.setChecked(flight.isTopLanding == 1);
            btnSetFavourite.setChecked(flight.isFavourite == 1);
        }
    }

    @Override
    public void guiToFlight() {
        if (flight != null) {
            // The "unknown" text shown for a missing location is not stored in its place.
            flight.startLocation = edtStartLocation.getTextString().equals(getString(R.string.unknown)) ?
                    flight.startLocation : edtStartLocation.getTextString();
            flight.wing = edtWing.getTextString();

            flight.startDateTime = startDateTime;

            flight.notes = edtNotes.getTextString();

            // Tow gives 1, then powered overrides with 2; with both checked the result is 2, and
            // with neither it is 0. The start-method listener normally keeps at most one checked.
            flight.startMethod = btnTow.isChecked() ? 1 : 0;
            flight.startMethod = btnPowered.isChecked() ? 2 : flight.startMethod;

            flight.isSoar = btnType.isChecked() ? 1 : 0;
            flight.isHikeFly = btnHike.isChecked() ? 1 : 0;
            flight.isTandem = btnTandem.isChecked() ? 1 : 0;
            flight.isOutLanding = btnOutLanding.isChecked() ? 1 : 0;
            flight.isCompetition = btnComp.isChecked() ? 1 : 0;
            flight.isReserve = btnReserve.isChecked() ? 1 : 0;
            flight.isTopLanding = btnTopLanding.isChecked() ? 1 : 0;
            flight.isFavourite = btnSetFavourite.isChecked() ? 1 : 0;

            // The base class copy runs after this page's fields are written into the flight.
            super.guiToFlight();
        }
    }

    private void setDBFlightLog(FlightLogDatabase dbFlightLogIn) {
        // With no database given, one is built from the fragment's context and its settings
        // replace those set by newInstance.
        if (dbFlightLogIn == null) {
            dbFlightLog = FlightLogDatabase.construct(context);
            setSetup(dbFlightLog.fetchOrCreateSettings());
        } else {
            dbFlightLog = dbFlightLogIn;
        }
    }

    private void updateAutoCompleteAdapters() {
        if (dbFlightLog != null) {
            // The database is reopened if needed before the location and wing lists are queried.
            dbFlightLog.openIfClosed();
            if (adapterStartLocations != null) {
                // An existing adapter is cleared and refilled so fields already attached to it see
                // the new lists.
                adapterStartLocations.clear();
                adapterStartLocations.addAll(dbFlightLog.getStartLocationStrings());
            } else {
                adapterStartLocations = new ArrayAdapter<String>(context,
                        android.R.layout.simple_dropdown_item_1line, dbFlightLog.getStartLocationStrings());
            }

            if (adapterWings != null) {
                adapterWings.clear();
                adapterWings.addAll(dbFlightLog.getWingStrings());
            } else {
                adapterWings = new ArrayAdapter<String>(context,
                        android.R.layout.simple_dropdown_item_1line, dbFlightLog.getWingStrings());
            }
        }
    }

    /**
     * Both texts are derived from startDateTime, so the date and time fields always describe the
     * same instant.
     */
    private void updateDateTimeText() {
        Calendar calendarStartDate = Calendar.getInstance();
        calendarStartDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendarStartDate.setTimeInMillis(startDateTime);
        // The date uses the device's short date format from the context; the time comes from
        // DateUtils with FORMAT_SHOW_TIME.
        edtStartDate.setText(android.text.format.DateFormat.getDateFormat(context).format(calendarStartDate.getTime()));
        edtStartTime.setText(DateUtils.formatDateTime(context, startDateTime, DateUtils.FORMAT_SHOW_TIME));
    }

    private void showDateTimeDialog() {
        final Activity activity = getActivity();
        final Dialog dateTimeDialog = new Dialog(context);
        RelativeLayout dateTimeDialogView =
                (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.dialog_datetimedialog, null);

        final DateTimePickerCustom dateTimePicker =
                dateTimeDialogView.findViewById(R.id.DateTimePicker);

        final View saveDateTimeButton = dateTimeDialogView.findViewById(R.id.SetDateTime);

        saveDateTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateTimePicker.clearFocus();
                // Saving only changes startDateTime and the displayed text; the flight is updated
                // later by guiToFlight.
                startDateTime = dateTimePicker.getDateTimeMillis();
                updateDateTimeText();
                dateTimeDialog.dismiss();
            }
        });

        dateTimeDialogView.findViewById(R.id.CancelDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and leaves startDateTime unchanged.
                dateTimeDialog.cancel();
            }
        });

        dateTimeDialogView.findViewById(R.id.ResetDateTime).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset calls the picker's reset and keeps the dialog open, so nothing is stored
                // until Save.
                dateTimePicker.reset();
            }
        });

        // The picker starts at the current staged time and shows a 24-hour clock.
        dateTimePicker.setDateTimeMillis(startDateTime);
        dateTimePicker.setIs24HourView(true);

        // Window features must be requested before setContentView, so this call comes first.
        dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dateTimeDialog.setContentView(dateTimeDialogView);
        dateTimeDialog.show();
    }

    @Override
    public void showCoachMarkQueue() {
        // Views dimmed by the previous step are restored before the next step dims its own set.
        unDimViews();
        // cmFlightDetail selects one step: 0 a general intro with no target, 1 the overflow menu,
        // 2 the favourite button, 3 the notes field, 4 the top option box. Each step dims the
        // views around its target and leaves the target itself undimmed.
        switch (setup.cmFlightDetail) {
            case 0:
                showcaseView = new ShowcaseView.Builder(getActivity())
                        .setContentTitle(R.string.title_activity_flightdetail)
                        .setContentText(R.string.coachMarkerFlightDetail)
                        .setShowcaseEventListener(this)
                        .build();
                dimView(startDateTimeContainer);
                dimView(wingContainer);
                dimView(startLocationContainer);
                dimView(optionBoxTop);
                dimView(optionBoxBottom);
                dimView(edtNotes);
                break;
            case 1:
                ActionViewTarget actionViewTarget =
                        new ActionViewTarget(getActivity(), ActionViewTarget.Type.OVERFLOW);
                showcaseView = new ShowcaseView.Builder(getActivity(), true)
                        .setTarget(actionViewTarget)
                        .setContentTitle(R.string.coachMarkerFlightDetail_OverflowTitle)
                        .setContentText(R.string.coachMarkerFlightDetail_Overflow)
                        .hideOnTouchOutside()
                        .setShowcaseEventListener(this)
                        .build();
                dimView(startDateTimeContainer);
                dimView(wingContainer);
                dimView(startLocationContainer);
                dimView(optionBoxTop);
                dimView(optionBoxBottom);
                dimView(edtNotes);
                break;
            case 2:
                ViewTarget viewTarget =
                        new ViewTarget(R.id.setFavourite, getActivity());
                showcaseView = new ShowcaseView.Builder(getActivity(), true)
                        .setTarget(viewTarget)
                        .setContentTitle(R.string.coachMarkerFlightDetail_CalendarTitle)
                        .setContentText(R.string.coachMarkerFlightDetail_Calendar)
                        .hideOnTouchOutside()
                        .setShowcaseEventListener(this)
                        .build();
                // Step 2 dims the date label and fields one by one instead of their container.
                dimView(lblStartDateTime);
                dimView(edtStartDate);
                dimView(edtStartTime);
                dimView(wingContainer);
                dimView(startLocationContainer);
                dimView(optionBoxTop);
                dimView(optionBoxBottom);
                dimView(edtNotes);
                break;
            case 3:
                viewTarget =
                        new ViewTarget(R.id.notes, getActivity());
                showcaseView = new ShowcaseView.Builder(getActivity(), true)
                        .setTarget(viewTarget)
                        .setContentTitle(R.string.coachMarkerFlightDetail_NotesTitle)
                        .setContentText(R.string.coachMarkerFlightDetail_Notes)
                        .hideOnTouchOutside()
                        .setShowcaseEventListener(this)
                        .build();
                dimView(startDateTimeContainer);
                dimView(wingContainer);
                dimView(startLocationContainer);
                dimView(optionBoxTop);
                dimView(optionBoxBottom);
                break;
            case 4:
                viewTarget =
                        new ViewTarget(R.id.optionBox, getActivity());
                showcaseView = new ShowcaseView.Builder(getActivity(), true)
                        .setTarget(viewTarget)
                        .setContentTitle(R.string.coachMarkerFlightDetail_OptionsTitle)
                        .setContentText(R.string.coachMarkerFlightDetail_Options)
                        .hideOnTouchOutside()
                        .setShowcaseEventListener(this)
                        .build();
                dimView(startDateTimeContainer);
                dimView(wingContainer);
                dimView(startLocationContainer);
                dimView(edtNotes);
                break;
        }
        // The counter advances and is saved after every call, even when the value is 5 or more and
        // no step matched; e.g. 2 shows the favourite step and stores 3, so the next call shows
        // the notes step.
        setup.cmFlightDetail++;
        dbFlightLog.updateSettings(setup);
    }

    private void unDimViews() {
        // Each view is checked for null because init returns early without binding views when the
        // database or layout is missing, and coach marks still run.
        if (lblStartDateTime != null) {
            lblStartDateTime.setAlpha(1.0f);
        }
        if (startDateTimeContainer != null) {
            startDateTimeContainer.setAlpha(1.0f);
        }
        if (edtStartDate != null) {
            edtStartDate.setAlpha(1.0f);
        }
        if (edtStartTime != null) {
            edtStartTime.setAlpha(1.0f);
        }
        if (wingContainer != null) {
            wingContainer.setAlpha(1.0f);
        }
        if (startLocationContainer != null) {
            startLocationContainer.setAlpha(1.0f);
        }
        if (edtNotes != null) {
            edtNotes.setAlpha(1.0f);
        }
        if (optionBoxTop != null) {
            optionBoxTop.setAlpha(1.0f);
        }
        if (optionBoxBottom != null) {
            optionBoxBottom.setAlpha(1.0f);
        }
    }

    /**
     * 0.1 alpha nearly hides a view during a coach mark; unDimViews sets it back to 1.0. A null
     * view is ignored.
     */
    void dimView(View v) {
        if (v != null) {
            v.setAlpha(0.1f);
        }
    }
}
