/*
 * Receives Firebase instance ID token refreshes. onCreate and onStart only log, while
 * onTokenRefresh reads the current token and passes the refresh on to the MobileSdk singleton,
 * giving it this service as context.
 */
package com.sytavo.androidsdk_notify.service;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.sytavo.androidsdk_notify.MobileSdk;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = "MobileSdk";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate MyFirebaseInstanceIdService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, "onStart MyFirebaseInstanceIdService");
    }

    @Override
    public void onTokenRefresh() {
        Log.d(TAG, "onTokenRefresh");

        //Getting registration token
        String recent_token = FirebaseInstanceId.getInstance().getToken();

        // The token read above is used only for the log line; MobileSdk gets the service, not the
        // token.
        MobileSdk.getInstance().onTokenRefreshByUser(this);
        Log.d(TAG, recent_token != null ? "Token refreshed" : "Token is null");

    }

}
