/*
 * The host interface the flight detail pages call to register themselves, refresh or save the
 * shown flight, and read it.
 */
package com.cyriria.parajournal.flightdetail;

import com.cyriria.parajournal.flightlog.FlightLog;

public interface FlightDetailCallbacks {
	public void registerFragment(AbstractFlightDetailFragment _fragment);
	public void refreshPages();
	public void saveFlight();
	public FlightLog getCurrentFlight();
}
