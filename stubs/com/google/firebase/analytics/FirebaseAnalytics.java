// Stand-in for Firebase Analytics, which no served package holds: it logs what it is handed and
// keeps the last event and screen instead of sending them to Google.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;
    public String lastEvent;
    public Bundle lastParams;
    public String lastScreen;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "logEvent " + name + " " + params);
        lastEvent = name;
        lastParams = params;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d("FirebaseAnalytics", "setCurrentScreen " + screenName + " " + screenClassOverride);
        lastScreen = screenName;
    }
}
