/*
 * Stand-in for the analytics service, which cannot be had here: it records each screen and event
 * to the Android log (tag "Analytics") unless the "enable_analytics" setting has turned it off.
 */
package com.mivorio.dev232445.app401607;

import android.app.Activity;
import android.content.Context;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

public final class Analytics {
    private static final String TAG = "Analytics";
    private static final String ENABLE_KEY = "enable_analytics";

    /** The application's context, known from the first screen that is tracked. */
    private static Context appContext;

    private Analytics() {
    }

    public static boolean isAvailable() {
        return true;
    }

    public static boolean isOptOutEnabled(Context context) {
        appContext = context.getApplicationContext();
        return !PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(ENABLE_KEY, true);
    }

    public static void setOptOut(Context context, boolean optOut) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(ENABLE_KEY, !optOut).apply();
    }

    public static void startTracking(Activity activity, String screenName) {
        if (!isOptOutEnabled(activity)) {
            Log.i(TAG, "screen start: " + screenName);
        }
    }

    public static void stopTracking(Activity activity) {
        if (!isOptOutEnabled(activity)) {
            Log.i(TAG, "screen stop: " + activity.getClass().getSimpleName());
        }
    }

    public static void trackEvent(String category, String action, String label) {
        record(category + " / " + action + " / " + label);
    }

    public static void trackEvent(String category, String action) {
        record(category + " / " + action);
    }

    private static void record(String event) {
        if (appContext != null && !isOptOutEnabled(appContext)) {
            Log.i(TAG, "event: " + event);
        }
    }
}
