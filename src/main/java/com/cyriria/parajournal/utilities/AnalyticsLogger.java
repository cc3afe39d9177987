package com.cyriria.parajournal.utilities;

import android.content.Context;

import com.google.android.gms.analytics.k;
import com.cyriria.parajournal.ParaJournalApp;

/**
 * Every call casts the application context to ParaJournalApp, so it fails under any other
 * application class.
 */
public class AnalyticsLogger {
    public static void trackScreen(Context context, String screenName) {
        k mTracker = ((ParaJournalApp) context.getApplicationContext()).getTracker();
        mTracker.f(screenName);
        mTracker.a(new com.google.android.gms.analytics.h().a());
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        k mTracker = ((ParaJournalApp) context.getApplicationContext()).getTracker();
        com.google.android.gms.analytics.e builder = new com.google.android.gms.analytics.e();
        builder.b(category);
        builder.a(action);
        builder.c(label);
        mTracker.a(builder.a());
    }

    /**
     * The debug, info and verbose helpers only write to logcat; nothing goes to the tracker.
     */
    public static void logDebug(String classname, String message) {
        android.util.Log.d(classname, message);
    }

    /**
     * Errors are written to logcat and also sent through the tracker as a non-fatal report.
     */
    public static void logError(String classname, String message, Context context) {
        android.util.Log.e(classname, message);
        sendCrashReport(context, message);
    }

    private static void sendCrashReport(Context context, String message) {
        k mTracker = ((ParaJournalApp) context.getApplicationContext()).getTracker();
        com.google.android.gms.analytics.f builder = new com.google.android.gms.analytics.f();
        builder.a(message);
        builder.a(false); // false = not fatal
        mTracker.a(builder.a());
    }

    public static void logInfo(String classname, String message) {
        android.util.Log.i(classname, message);
    }

    public static void logVerbose(String classname, String message) {
        android.util.Log.v(classname, message);
    }

}
