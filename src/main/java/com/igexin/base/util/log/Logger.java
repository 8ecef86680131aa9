/*
 * Sends each message to Android's debug log under one fixed tag.
 */
package com.igexin.base.util.log;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
