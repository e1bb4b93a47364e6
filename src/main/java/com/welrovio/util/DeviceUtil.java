/*
 * Returns an identifier for the device: ANDROID_ID on API 29 and newer, and the telephony device
 * id below that.
 */
package com.welrovio.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtil {
    public static String deviceId(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        String imei  = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // IMEI is no longer available to apps from API 29, fall back to ANDROID_ID
            SDKDebug.warn("API >= 29");
            // ANDROID_ID needs no permission.
            imei = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            SDKDebug.warn("API <= 28");
            // On these versions the id is read through TelephonyManager, which requires the
            // phone-state permission.
            imei = telephonyManager.getDeviceId();
        }
        // Either source may return null; callers always get a string, empty when nothing was
        // available.
        imei = imei == null ? "" : imei;
        return imei;
    }
}
