/*
 * Singleton entry point that starts SDK screens and system intents from a caller's Activity. Each
 * feature method stores its callback in a public field of the shared instance before starting the
 * helper activity, so that activity can read it back through instance(). A new call replaces the
 * earlier callback of the same kind. The permission checks answer the callback at once when the
 * permission is already granted, and otherwise start a request screen. Captured images come back
 * through imageData, which is written with setImageData and read with getImageData.
 */
package com.welrovio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.welrovio.avatar.ITakeImageCallback;
import com.welrovio.avatar.TakeImageActivity;
import com.welrovio.friend_request.IActionRequestFriend;
import com.welrovio.friend_request.RequestFriendActivity;
import com.welrovio.permission_deviceid.IPermissionDeviceId;
import com.welrovio.permission_deviceid.RequestPermissionDeviceId;
import com.welrovio.permission_phonecall.IPermissionPhoneCall;
import com.welrovio.permission_phonecall.RequestPermissionPhoneCallActivity;
import com.welrovio.permission_photo.IPermissionCallback;
import com.welrovio.permission_photo.RequestPermissionActivity;
import com.welrovio.rating.RatingClass;
import com.welrovio.util.AndroidIntentUtil;
import com.welrovio.util.DeviceUtil;
import com.welrovio.util.SDKDebug;
import com.welrovio.vongquay.IActionWheel;
import com.welrovio.vongquay.VongQuayActivity;
import com.welrovio.webview.SDKWebViewActivity;

public class SDKPluginManager {

    /**
     * Created on the first call to instance(); every later call returns the same object.
     */
    static SDKPluginManager mInstance;
    /**
     * Callbacks stored by the launcher methods below, so that the activities they start can reach
     * them through instance(). Each field holds only the most recent caller.
     */
    public IActionWheel actionWheelCallback;
    public IActionRequestFriend actionRequestFriend;
    public IPermissionCallback permissionCallback;
    public IPermissionPhoneCall permissionPhoneCallback;
    public IPermissionDeviceId permissionDeviceId;
    public ITakeImageCallback takeImageCallback;

    /**
     * Latest encoded JPEG bytes, set by TakeImageActivity just before it calls
     * takeImageCallback.onImageData. Each capture overwrites them.
     */
    public byte[] imageData;

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating one.
     */
    public static SDKPluginManager instance(){
        if(mInstance == null) {
            synchronized (SDKPluginManager.class){
                if(mInstance == null)
                    mInstance = new SDKPluginManager();
            }
        }
        return mInstance;
    }

    /**
     * Vòng quay may mắn
     * @param activity
     * @param callBack
     */
    public void showLuckyWheel(Activity activity, IActionWheel callBack) {
        // The callback is stored here in the shared instance and is not put into the intent.
        actionWheelCallback = callBack;

        Intent  intent = new Intent(activity, VongQuayActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Show Webview
     * @param activity
     * @param title
     * @param url
     */
    public void showWebView(Activity activity, String title, String url) {
        Intent  intent = new Intent(activity, SDKWebViewActivity.class);
        // Title and URL travel in a nested bundle under "data", keyed by SDKWebViewActivity's
        // constants.
        Bundle  data   = new Bundle();
        data.putString(SDKWebViewActivity.INTENT_EXTRA_TITLE, title);
        data.putString(SDKWebViewActivity.INTENT_EXTRA_URL, url);
        intent.putExtra("data", data);
        activity.startActivity(intent);
    }

    public void ratingApp(Activity activity){
        RatingClass.startActivityRating(activity);
    }

    public void openSMSApp(Activity activity, String phoneNumber, String smsBody){
        AndroidIntentUtil.startSMSIntent(activity, phoneNumber, smsBody);
    }

    public void showFriendRequestForm(Activity activity, String listFriendsJson, IActionRequestFriend actionRequestFriend){
        SDKDebug.warn("list value json = " + listFriendsJson);

        // Replaces any earlier friend-request callback; only the JSON list goes into the intent.
        this.actionRequestFriend = actionRequestFriend;
        Intent  intent = new Intent(activity, RequestFriendActivity.class);
        Bundle  data   = new Bundle();
        data.putString(RequestFriendActivity.INTENT_EXTRA_LIST_JSON, listFriendsJson);
        intent.putExtra("data", data);
        activity.startActivity(intent);
    }

    /**
     * Kiểm tra quyền camera
     * @param activity
     * @param callBack
     */
    public void checkPermissionCamera(Activity activity, IPermissionCallback callBack){
        // Stored even when the permission is already granted, so the field always points at the
        // latest caller.
        this.permissionCallback = callBack;

        // If the permission is granted, onHasPermissionCamera runs on the caller's thread before
        // this method returns. Otherwise the request screen starts with type
        // CODE_PERMISSION_CAMERA.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            callBack.onHasPermissionCamera();
        } else {
            Intent  intent = new Intent(activity, RequestPermissionActivity.class);
            Bundle  data   = new Bundle();
            data.putInt("type", RequestPermissionActivity.CODE_PERMISSION_CAMERA);
            intent.putExtra("data", data);
            activity.startActivity(intent);
        }
    }

    /**
     * Kiểm tra quyền Photo
     * @param activity
     * @param callBack
     */
    public void checkPermissionGallery(Activity activity, IPermissionCallback callBack){
        // Camera and gallery checks share permissionCallback, so starting one replaces the other's
        // pending callback.
        this.permissionCallback = callBack;

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callBack.onHasPermissionGallery();
        } else {
            Intent  intent = new Intent(activity, RequestPermissionActivity.class);
            Bundle  data   = new Bundle();
            data.putInt("type", RequestPermissionActivity.CODE_PERMISSION_GALLERY);
            intent.putExtra("data", data);
            activity.startActivity(intent);
        }
    }



    /**
     * Returns the stored array itself, not a copy, and stays null until the first image is set.
     */
    public byte[] getImageData(){
        return this.imageData;
    }
    public void setImageData(byte[] data){
        this.imageData = data;
    }

    /**
     * Chụp ảnh
     * @param activity
     * @param callBack
     */
    public void requestImageCamera(Activity activity, ITakeImageCallback callBack){
        // When the image is ready, TakeImageActivity reads this field through instance() and calls
        // onImageData only if it is non-null.
        this.takeImageCallback = callBack;

        SDKDebug.warn("START => requestImageCamera");

        Intent  intent = new Intent(activity, TakeImageActivity.class);
        Bundle  data   = new Bundle();
        // The type code selects the camera branch in TakeImageActivity.onCreate.
        data.putInt("type", TakeImageActivity.CODE_TAKE_IMAGE_CAMERA);
        intent.putExtra("data", data);
        activity.startActivity(intent);
    }

    public void requestImageGallery(Activity activity, ITakeImageCallback callBack){
        this.takeImageCallback = callBack;

        SDKDebug.warn("START => requestImageGallery");

        Intent  intent = new Intent(activity, TakeImageActivity.class);
        Bundle  data   = new Bundle();
        // The type code selects the gallery branch, which asks for storage permission instead of
        // camera permission.
        data.putInt("type", TakeImageActivity.CODE_TAKE_IMAGE_GALLERY);
        intent.putExtra("data", data);
        activity.startActivity(intent);
    }

    /**
     * Check permission phone call
     * @param activity
     */
    public void checkPermissionPhoneCall(Activity activity, IPermissionPhoneCall callback){
        this.permissionPhoneCallback = callback;

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            callback.onHasPermission();
        } else {
            // Unlike the camera and gallery requests, this screen is started without any extras.
            Intent  intent = new Intent(activity, RequestPermissionPhoneCallActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Get device id
     * @param activity
     */
    public void getDeviceIdOrImei(Activity activity, IPermissionDeviceId callback){
        this.permissionDeviceId = callback;

        // With READ_PHONE_STATE granted, the id is read now and delivered synchronously; otherwise
        // RequestPermissionDeviceId is started and permissionDeviceId holds the callback.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Callback here
            String deviceId = DeviceUtil.deviceId(activity);
            callback.onQuickLoginWithDeviceId(deviceId);
        } else {
            Intent  intent = new Intent(activity, RequestPermissionDeviceId.class);
            activity.startActivity(intent);
        }
    }

    public void openPhoneDial(Activity activity, String phone) {
        // Dial only the part before the first '-' or space
        String phoneNumber = phone;
        // Example: "0901-234 567" becomes "0901 234 567" after trimming and replacing dashes, then
        // the split keeps "0901". A number with neither character is dialed unchanged. A leading
        // dash leaves an empty first item, so an empty number is passed on.
        if(phoneNumber.contains("-") || phoneNumber.contains(" ")){
            phoneNumber = phoneNumber.trim();
            phoneNumber = phoneNumber.replaceAll("-", " ");
            String[] items = phoneNumber.split(" ");
            phoneNumber = items[0].trim();
        }
        AndroidIntentUtil.startPhoneCallIntent(activity, phoneNumber);
    }

    /**
     * Vibration
     */
    public void vibrate(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // On API 26 and later a 300 ms one-shot effect is used at amplitude 80 of 255; older
        // versions accept only a duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(300, 80));
        } else {
            vibrator.vibrate(300);
        }
    }
}
