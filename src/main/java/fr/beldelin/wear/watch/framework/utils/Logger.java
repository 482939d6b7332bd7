package fr.beldelin.wear.watch.framework.utils;

import android.util.Log;

/**
 * Debug log of the watch face, written to the system log.
 */
public final class Logger {
    private Logger() {
    }

    /**
     * Writes a debug message.
     *
     * @param tag Tag of the class that logs
     * @param msg Message
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
