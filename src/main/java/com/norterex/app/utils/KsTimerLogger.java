package com.norterex.app.utils;

import android.util.TimingLogger;

/**
 * KsTimerLogger is a logger to print the time passed between two statements. It is used when calculating the time needed to load a book when opening a book.
 */
public class KsTimerLogger {
    /**
     * Gates only addSplit and dumpToLog. Init always runs.
     */
    private static boolean logON;
    /**
     * There is a single shared timer. Each init call replaces the current measurement.
     */
    private static TimingLogger timings;
    private static final String TIMER = "Timer";

    /**
     * Initiate timer measurements for a class with a given tag
     * @param tag Class to be measured
     * @param className Name of the class to be measured
     */
    public static void initTimerLogger(String tag, String className) {
        String message = className + TIMER;
        timings = new TimingLogger(tag, message);
    }

    /**
     * Add a new split to the timer
     * @param message Text for the split
     */
    public static void addSplit(String message) {
        if (logON) {
            timings.addSplit(message);
        }
    }

    /**
     * Dumps timer to log
     */
    public static void dumpToLog() {
        if (logON) {
            timings.dumpToLog();
        }
    }

}
