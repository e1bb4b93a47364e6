/*
 * Shared log tag plus a helper that writes debug messages under it.
 */
package com.tormevel.lib;

import android.util.Log;

public class GConst {
    public static String LOG_TAG = "gglib";

    public static void Log(String msg) {
        Log.d(LOG_TAG, msg);
    }
}
