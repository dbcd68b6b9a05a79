/*
 * init dereferences settings, so it needs a non-null PGSettings; showAppSensorInformationDialog
 * never calls the listener it is given.
 */
package com.personagraph.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Personagraph agent, which no registry serves: it logs what it is told and sends
 * nothing anywhere.
 */
public class PGAgent {

    private static final String TAG = "PGAgent";

    public static void init(Context context, String key, PGSettings settings) {
        Log.i(TAG, "init: sensors " + settings.sensors + ", " + settings.appSensorState);
    }

    public static void showAppSensorInformationDialog(Activity activity, Object listener) {
        Log.i(TAG, "sensor information for " + activity.getClass().getSimpleName());
    }

    public static void startSession(Context context) {
        Log.i(TAG, "session started");
    }

    public static void endSession(Context context) {
        Log.i(TAG, "session ended");
    }

    public static void shareExternalUserId(String userId) {
        Log.i(TAG, "external user id: " + userId);
    }

    public static void logEvent(String name, Map<String, String> params, boolean timed) {
        Log.i(TAG, "event " + name + " " + params + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String name) {
        Log.i(TAG, "event " + name + " ended");
    }
}
