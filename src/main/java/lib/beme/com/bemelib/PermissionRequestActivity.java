/*
 * Asks for READ_PHONE_STATE and reports the outcome and the device id as one "state|id" string,
 * sent through Koi.sendMessageToKoiObject under the name "PermissionReadPhoneStateConfirm". If the
 * permission is already held, the message is sent at once with state "none". Otherwise the system
 * dialog is shown, and onRequestPermissionsResult sends "allow" with the id or "not_allow" with an
 * empty id. Both paths then call LibManager.mInstance.backToUnity, which returns only to an
 * activity stored earlier.
 */
package lib.beme.com.bemelib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tormevel.android.plugin.grplugin.Koi;

public class PermissionRequestActivity extends Activity {
    /* Define STATE */
    public final String STATE_CONFIRM_NONE = "none";
    public final String STATE_CONFIRM_ALLOW = "allow";
    public final String STATE_CONFIRM_NOT_ALLOW = "not_allow";

    /**
     * The system passes this request code back to onRequestPermissionsResult, where it identifies
     * this request.
     */
    public static final int PERMISSIONS_REQUEST_PHONE_STATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequestReadPhoneStatePermission();
    }

    private void RequestReadPhoneStatePermission(){
        if (ContextCompat.checkSelfPermission(PermissionRequestActivity.this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            Log.v("Unity", "----- Call request read phone state");
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(PermissionRequestActivity.this,
                    new String[]{ Manifest.permission.READ_PHONE_STATE }, PERMISSIONS_REQUEST_PHONE_STATE);
        }
        else{
            Log.v("Unity", "----- No need call request read phone state");
            String deviceId = GetDeviceId();
            // For example, if GetDeviceId returns "", the message is just "none|".
            String message = STATE_CONFIRM_NONE + "|" + deviceId;
            Log.v("Unity", "-------- kekeke 2 - device id: " + deviceId);
            Koi.sendMessageToKoiObject("PermissionReadPhoneStateConfirm", message);
            //Back to unity activity
            LibManager.mInstance.backToUnity(PermissionRequestActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.v("Unity", "---- Android: callback of permission :" + requestCode + " grantResults: " + grantResults.length);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_PHONE_STATE: {
                // An empty grantResults array, which the platform gives when the request is
                // interrupted, is treated the same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String deviceId = GetDeviceId();
                    Log.v("Unity", "-------- kekeke - device id: " + deviceId);
                    String message = STATE_CONFIRM_ALLOW + "|" + deviceId;
                    Koi.sendMessageToKoiObject("PermissionReadPhoneStateConfirm", message);
                } else {
                    Log.v("Unity", "-------- Not allow to get device id");
                    String message = STATE_CONFIRM_NOT_ALLOW + "|";
                    Koi.sendMessageToKoiObject("PermissionReadPhoneStateConfirm", message);
                }
            }
        }
        //Back to unity activity
        LibManager.mInstance.backToUnity(PermissionRequestActivity.this);
    }

    public String GetDeviceId(){
        // Starts as "" so that a failing telephony lookup still returns "". A null id is also
        // turned into "", so callers never receive null.
        String device_id = "";
        try{
            TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            device_id = mngr.getDeviceId();
            device_id = device_id == null ? "" : device_id;
        }
        catch (Exception ex){
            Log.v("Unity", "------ Error in read permission:" + ex.getMessage());
            ex.printStackTrace();
        }
        return device_id;
    }
}
