package com.norterex.app.utils;

import android.util.Log;

/**
 * Logging utility class used for logging in KS app. Can be changed to log to file or web service for debugging if needed.
 */
public class KsLog {
    /**
     * Every method prints only while this flag is true, so output is off unless logON is set.
     */
    private static boolean logON;

    /**
     * Log info message with tag and message text
     *
     * @param tag Tag of the message
     * @param msg Text of the message
     */
    public static void i(String tag, String msg) {
        // The tag and message go straight to android.util.Log without changes.
        if (logON) {
            Log.i(tag, msg);
        }
    }

    /**
     * Log error message with tag and message text
     *
     * @param tag Tag of the message
     * @param msg Text of the message
     */
    public static void e(String tag, String msg) {
        if (logON) {
            Log.e(tag, msg);
        }
    }

    /**
     * Log debug message with tag and message text
     *
     * @param tag Tag of the message
     * @param msg Text of the message
     */
    public static void d(String tag, String msg) {
        if (logON) {
            Log.d(tag, msg);
        }
    }

    /**
     * Log warning message with tag and message text
     *
     * @param tag Tag of the message
     * @param msg Text of the message
     */
    public static void w(String tag, String msg) {
        if (logON) {
            Log.w(tag, msg);
        }

    }
}
