/*
 * Wraps android Log. e and error always write at error level, while d, debug, log, i, info and
 * print write only while the static debug flag is true. None of these methods reads DEBUG.
 */
package com.app.util;

import android.util.Log;

/**
 * Logging: errors always, the rest only while debug (and its twin DEBUG, set with it) is on.
 */
public class LogUtil {

    private static final String TAG = "app";
    /**
     * Public and mutable, and false until a caller sets it, so debug and info output stays off by
     * default.
     */
    public static boolean debug;
    public static boolean DEBUG;

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void info(String msg) {
        i(TAG, msg);
    }

    /**
     * Writes to standard output instead of Log, but is still gated by debug.
     */
    public static void print(String msg) {
        if (debug) {
            System.out.println(msg);
        }
    }
}
