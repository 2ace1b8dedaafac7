package com.veldedor.logging;

import android.util.Log;

/**
 * Writes the app's debug messages and caught errors to the Android log under the caller's tag.
 */
public class Logger {

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null" rather than handing null to
        // Log.d.
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
