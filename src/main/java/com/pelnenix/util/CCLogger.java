/*
 * Logs an error to the Android log and turns a null message into the text null.
 */
package com.pelnenix.util;

import android.util.Log;

/**
 * The app's logger.
 */
public class CCLogger {

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
