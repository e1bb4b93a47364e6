/*
 * Static logging helpers that all write under one fixed tag.
 */
package com.welrovio.util;

import android.text.TextUtils;
import android.util.Log;

public class SDKDebug {
    private static String tag = "sdkdebug";
    /**
     * This flag gates info and debug only; warn and error log regardless.
     */
    private static boolean DEBUG = true;
    public static void info(String message) {
        // Null or empty messages are dropped at every level.
        if (!TextUtils.isEmpty(message) && DEBUG) {
            Log.i(tag, message);
        }
    }

    public static void debug(String message) {
        if (!TextUtils.isEmpty(message) && DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void warn(String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.w(tag, message);
        }
    }

    public static void error(String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.e(tag, message);
        }
    }
}
