/*
 * Runs a single CALL_PHONE request for the SDK. onCreate asks the system, and
 * onRequestPermissionsResult calls the permissionPhoneCallback that the SDKPluginManager singleton
 * holds at that moment, but only when the request code matches and the permission is granted.
 */
package com.welrovio.permission_phonecall;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.welrovio.SDKPluginManager;

/**
 * Asks for CALL_PHONE, tells permissionPhoneCallback when it is granted, and closes either way.
 */
public class RequestPermissionPhoneCallActivity extends Activity {

    public static int CODE_PERMISSION_PHONE_CALL = 1003;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asked from onCreate, so each launch of this activity raises exactly one system request.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE },
                CODE_PERMISSION_PHONE_CALL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Like the device-id screen, this checks the live permission rather than grantResults, and
        // a null callback is skipped.
        if (requestCode == CODE_PERMISSION_PHONE_CALL
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                && SDKPluginManager.instance().permissionPhoneCallback != null) {
            SDKPluginManager.instance().permissionPhoneCallback.onHasPermission();
        }
        // Reached on every path, including a denial or an unknown request code, so the activity
        // closes after each answer.
        finish();
    }
}
