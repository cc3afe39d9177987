package com.cyriria.parajournal;

import android.app.Application;

import com.cyriria.parajournal.flightDetail.FlightDetailFragment;
import com.cyriria.parajournal.flightdetail.AbstractFlightDetailFragment;
import com.google.android.gms.analytics.Tracker;

/**
 * Application state shared by the screens: the premium state reported by billing.Billing, the
 * first visible flight of the list, the flight detail page on screen and the analytics tracker.
 */
public class ParaJournalApp extends Application {
    private int premiumStatus; // billing.Billing.UNDETERMINED, UNSUBSCRIBED or SUBSCRIBED
    private long savedFlightId;
    private AbstractFlightDetailFragment currentFragment;
    private Tracker tracker;
    private FlightDetailFragment activeFlightDetailFragment; // a page of the older detail screen

    public int getPremiumStatus() {
        return premiumStatus;
    }

    public void setSubscriptionStatus(int status) {
        premiumStatus = status;
    }

    public long getSavedFlightId() {
        return savedFlightId;
    }

    public void setSavedFlightId(long flightId) {
        savedFlightId = flightId;
    }

    public AbstractFlightDetailFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(AbstractFlightDetailFragment fragment) {
        currentFragment = fragment;
    }

    public FlightDetailFragment getActiveFlightDetailFragment() {
        return activeFlightDetailFragment;
    }

    public void setActiveFlightDetailFragment(FlightDetailFragment fragment) {
        activeFlightDetailFragment = fragment;
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
