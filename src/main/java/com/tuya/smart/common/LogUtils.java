package com.tuya.smart.common;

import android.util.Log;

/**
 * The app's debug log, behind a switch.
 */
public final class LogUtils {

    private static final String TAG = "MeshLamp";

    /** The log switch: nothing is logged while false. */
    public static boolean enabled = true;

    public static void log(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void error(String msg) {
        if (enabled) Log.e(TAG, msg);
    }

    /** Closes logging when the app goes away. */
    public static void close() {
        enabled = false;
    }
}
