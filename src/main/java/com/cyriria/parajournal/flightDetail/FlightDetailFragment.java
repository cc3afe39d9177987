/*
 * Base for flight detail pages that move the flight between the page and its hosting activity at
 * each lifecycle step. The host must implement ActivityInterface, or the cast in onAttach fails.
 * On resume a page pulls the current flight and registers itself with the application as the
 * active detail fragment. On pause it asks the activity to save. On destroy it clears that
 * registration. Subclasses supply coach-mark sequencing, which continues each time a showcase view
 * hides.
 */
package com.cyriria.parajournal.flightDetail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.cyriria.parajournal.Flight;
import com.cyriria.parajournal.FlightComputer;
import com.cyriria.parajournal.ParaJournalApp;
import com.cyriria.parajournal.Setup;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;

public abstract class FlightDetailFragment extends Fragment implements OnShowcaseEventListener {
	protected ActivityInterface activityCommunicator;
	protected Flight flight;
	protected ShowcaseView showcaseView;
	protected Context context;
	protected Setup setup;
	
	abstract protected void showCoachMarkQueue();
	abstract public void updateFlightFromBackground(Flight flight, FlightComputer.UpdateFields updateField);

	protected void setSetup(Setup newSetup) {
		setup = newSetup;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The attaching activity serves both as context and as the communicator.
		context = getActivity();
		activityCommunicator = (ActivityInterface) context;
	}
	
	@Override
	public void onResume() {
		flightToGUI();
    	((ParaJournalApp) context.getApplicationContext()).setActiveFlightDetailFragment(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		guiToFlight();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
    	((ParaJournalApp) context.getApplicationContext()).setActiveFlightDetailFragment(null);
		super.onDestroy();
	}
	
	// Id of the current flight.
	// 0 if there is no current flight
	public long getFlightId() {
		// Zero stands for no flight, as before the first onResume loads one.
		return flight == null ? 0 : flight.id;
	}

	protected void init(View view) {
		// Hands this fragment to the activity; the view argument is not used here.
		activityCommunicator.fragmentCreated(this);
	}
	
	protected void flightToGUI() {
		flight = activityCommunicator.flightFromActivity();
	}
	
	protected void guiToFlight() {
		activityCommunicator.saveFlight();
	}
	
	public void refreshPage() {
		flightToGUI();
	}

	////////////////////////////////////////
	// ShowcaseView Listener Related
	///////////////////////////////////////
	public void onShowcaseViewShow(ShowcaseView showcaseView) { }
	public void onShowcaseViewDidHide(ShowcaseView showcaseView) { }
	public void onShowcaseViewHide(ShowcaseView showcaseView) {
		// Hiding one coach mark moves the subclass on to its next queued mark.
		showCoachMarkQueue();
	}

}
