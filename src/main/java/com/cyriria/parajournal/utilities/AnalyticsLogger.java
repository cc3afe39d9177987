/*
 * Static helpers that send screen views, events and non-fatal exception reports to the analytics
 * Tracker held by the ParaJournalApp application object, and write debug, info, verbose and error
 * messages to the Android log. logError both logs and reports the message, so it needs a Context
 * whose application context is ParaJournalApp. The purely logging methods need no Context.
 */
package com.cyriria.parajournal.utilities;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyriria.parajournal.ParaJournalApp;

public class AnalyticsLogger {
    public static void trackScreen(Context context, String screenName) {
        // Each tracker call casts the application context to ParaJournalApp, so it throws
        // ClassCastException under any other application class.
        Tracker mTracker = ((ParaJournalApp) context.getApplicationContext()).getTracker();
        // The screen name stays set on the shared tracker, so later hits sent through it carry
        // this name too.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        Tracker mTracker = ((ParaJournalApp) context.getApplicationContext()).getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);
        mTracker.send(builder.build());
    }

    public static void logDebug(String classname, String message) {
        android.util.Log.d(classname, message);
    }

    public static void logError(String classname, String message, Context context) {
        android.util.Log.e(classname, message);
        sendCrashReport(context, message);
    }

    private static void sendCrashReport(Context context, String message) {
        Tracker mTracker = ((ParaJournalApp) context.getApplicationContext()).getTracker();
        HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
        builder.setDescription(message);
        builder.setFatal(false); // false = not fatal
        mTracker.send(builder.build());
    }

    public static void logInfo(String classname, String message) {
        android.util.Log.i(classname, message);
    }

    public static void logVerbose(String classname, String message) {
        android.util.Log.v(classname, message);
    }

}
