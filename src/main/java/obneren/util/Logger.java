/*
 * Sends messages to the Android log at debug, error and info level under the caller's tag; debug
 * logs whatever DEBUG is set to.
 */
package obneren.util;

import android.util.Log;

/**
 * Log wrapper used across the app. DEBUG marks a debug build; while it is set no ads are requested.
 */
public class Logger {
    public static final boolean DEBUG = false;

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
