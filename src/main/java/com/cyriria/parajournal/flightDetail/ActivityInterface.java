/*
 * Contract a host activity fulfils for flight detail pages: registering them, supplying, saving
 * and refreshing the flight.
 */
package com.cyriria.parajournal.flightDetail;

import com.cyriria.parajournal.Flight;

public interface ActivityInterface {
	public void 	fragmentCreated(FlightDetailFragment flightDetailFragment);
	public Flight 	flightFromActivity();
	public void 	saveFlight();
	public void 	refreshPages();
}
