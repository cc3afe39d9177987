package com.cyriria.parajournal.flightdetail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.cyriria.parajournal.ParaJournalApp;
import com.cyriria.parajournal.flightlog.FlightLog;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.utilities.FlightComputer.RecalcOptions;

/** Base class which handles common stuff across child flight detail fragments
 * 
 */
public abstract class AbstractFlightDetailFragment extends Fragment {
    protected Context context;
    protected SettingsRow settings;
    protected FlightLog flightLog;
    protected FlightDetailCallbacks host;

    
    /** Allow derived classes to register their layout and widgets **/
    protected void registerFragment(View view) {
        host.registerFragment(this);
    }
    
    /** get currently selected flight from the host **/
    protected void loadFlightLog() {
        flightLog = host.getCurrentFlight();
    }

    /** Should update all applicable UI-fields from a FlightLog object **/
    public abstract void updateFromFlight( FlightLog fl, RecalcOptions options );
    
    /** Allow Fragment to save flightLog through the host **/
    protected void saveToHost() {
        host.saveFlight();
    }
    
    /** Sets the user settings used by this fragment **/
    protected void setSettings( SettingsRow s ) {
        settings = s;
    }
    
    /** allows derived classes to get an _id of the current flight **/
    public long getFlightId() {
        // Returns 0 while no flight is loaded.
        return flightLog != null ? flightLog.rowId : 0;
    }
    
    /**
     * Reloads the current flight
     */
     public void refresh() {
        loadFlightLog(); 
    }
  
    // Implementation of android Fragment base class
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        // The hosting activity must implement FlightDetailCallbacks; any other activity fails here with
        // a ClassCastException.
        host = (FlightDetailCallbacks) context;
    }
    
    @Override
    public void onDestroy() {
        // Unregister this fragment from the application
        ParaJournalApp app = (ParaJournalApp) context.getApplicationContext();
        // Sets the application's current fragment to null, whichever fragment is current at that
        // moment.
        app.setCurrentFragment(null);        
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        // Save changes
        saveToHost();
        // Changes are saved before the base class pauses, while the views still hold the user's
        // input.
        super.onPause();
    }
    
    @Override
    public void onResume() {        
        // Refresh data
        loadFlightLog();
        ((ParaJournalApp)context.getApplicationContext()).setCurrentFragment(this);
        // Reloads the flight and registers as the current fragment before the base class resumes.
        super.onResume();
    }
}
