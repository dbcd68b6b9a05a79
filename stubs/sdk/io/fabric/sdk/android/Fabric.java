package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric, which no registry serves: it only logs the kits it is started with.
 */
public class Fabric {

    /**
     * This only logs kit class names; the real Fabric.with initializes the kits and returns the
     * Fabric instance.
     */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "Started " + kit.getClass().getSimpleName());
        }
    }
}
