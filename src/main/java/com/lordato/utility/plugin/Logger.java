/*
 * Static wrappers over android.util.Log at debug, info and verbose levels. String.valueOf turns a
 * null message into the text "null".
 */
package com.lordato.utility.plugin;

import android.util.Log;

/**
 * The app's log lines, written to Logcat.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }
}
