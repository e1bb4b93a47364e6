/*
 * A screen with no layout that runs one permission round trip. onCreate starts the
 * READ_PHONE_STATE request, and the system answers through onRequestPermissionsResult. That method
 * reads the permissionDeviceId listener from the SDKPluginManager singleton at the moment of the
 * answer, so the listener has to be set before this activity is launched.
 */
package com.welrovio.permission_deviceid;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.welrovio.SDKPluginManager;
import com.welrovio.util.DeviceUtil;

/**
 * Asks for READ_PHONE_STATE, hands the device id to permissionDeviceId when it is granted, and
 * closes either way.
 */
public class RequestPermissionDeviceId extends Activity {

    /**
     * Sent with the permission request and compared when the answer comes back. An answer carrying
     * any other code passes the check below with no listener call and still finishes the activity.
     */
    public static int CODE_PERMISSION_DEVICE_ID = 1004;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE },
                CODE_PERMISSION_DEVICE_ID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads the live permission state rather than grantResults, so a permission that is
        // already held counts as granted. If any of the three conditions fails, the listener is
        // skipped.
        if (requestCode == CODE_PERMISSION_DEVICE_ID
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && SDKPluginManager.instance().permissionDeviceId != null) {
            SDKPluginManager.instance().permissionDeviceId.onQuickLoginWithDeviceId(DeviceUtil.deviceId(this));
        }
        // Runs after every answer, granted or not, so the screen always closes once the request is
        // over.
        finish();
    }
}
