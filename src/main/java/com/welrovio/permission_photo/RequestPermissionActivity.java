/*
 * Short-lived activity that asks for camera or storage permissions, chosen by the "type" int in
 * the intent's "data" bundle. It reports a grant through the plugin manager's permission callback
 * and then finishes. onCreate starts the request, and the system later answers in
 * onRequestPermissionsResult, matched by request code.
 */
package com.welrovio.permission_photo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.welrovio.SDKPluginManager;

public class RequestPermissionActivity extends Activity {

    /**
     * These are both the "type" values callers pass in and the request codes that come back in the
     * result.
     */
    public static int CODE_PERMISSION_CAMERA = 1001;
    public static int CODE_PERMISSION_GALLERY = 1002;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("data");
        int requestType = bundle.getInt("type");
        // A type that matches neither code requests nothing, so the result method never runs and
        // nothing here finishes the activity.
        if (requestType == CODE_PERMISSION_CAMERA) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
                    CODE_PERMISSION_CAMERA);
        } else if (requestType == CODE_PERMISSION_GALLERY) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    CODE_PERMISSION_GALLERY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_PERMISSION_CAMERA) {
            // The grant is checked again with checkSelfPermission rather than read from
            // grantResults. A denial or a null callback produces no call.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && SDKPluginManager.instance().permissionCallback != null) {
                SDKPluginManager.instance().permissionCallback.onHasPermissionCamera();
            }
        } else if (requestCode == CODE_PERMISSION_GALLERY) {
            // Only READ_EXTERNAL_STORAGE decides the gallery case, although write access was
            // requested too.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && SDKPluginManager.instance().permissionCallback != null) {
                SDKPluginManager.instance().permissionCallback.onHasPermissionGallery();
            }
        }
        // Finishes whether or not permission was granted.
        finish();
    }
}
