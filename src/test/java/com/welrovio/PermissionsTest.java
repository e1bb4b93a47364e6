/*
 * Robolectric tests for the SDK's permission and image screens, each launched through
 * SDKPluginManager or LibManager from a plain host activity. Each test follows the same pattern.
 * It calls the manager, takes the screen that was launched with started (whose onCreate makes the
 * request), and feeds back an answer with answer. It then checks the tags recorded in calls and
 * whether the screen finished. A second call after a grant shows that, once the permission is
 * held, the callback runs at once and no screen is launched.
 */
package com.welrovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.welrovio.avatar.ITakeImageCallback;
import com.welrovio.avatar.TakeImageActivity;
import com.welrovio.permission_deviceid.RequestPermissionDeviceId;
import com.welrovio.permission_phonecall.RequestPermissionPhoneCallActivity;
import com.welrovio.permission_photo.IPermissionCallback;
import com.welrovio.permission_photo.RequestPermissionActivity;
import com.welrovio.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import lib.beme.com.bemelib.LibManager;
import lib.beme.com.bemelib.PermissionRequestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    /**
     * One-element result arrays, matching the single permission that each screen asks for.
     */
    static final int[] GRANTED = { PackageManager.PERMISSION_GRANTED };
    static final int[] DENIED = { PackageManager.PERMISSION_DENIED };
    Activity host;
    /**
     * Each callback appends a tag here, so the order and number of callbacks are checked with one
     * list compare.
     */
    List<String> calls = new ArrayList<>();
    IPermissionCallback photoCallback = new IPermissionCallback() {
        public void onHasPermissionCamera() { calls.add("camera"); }
        public void onHasPermissionGallery() { calls.add("gallery"); }
    };
    ITakeImageCallback imageCallback = (width, height) -> calls.add(width + "x" + height);

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets the id that DeviceUtil.deviceId is expected to return in the device-id test.
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
    }

    void grant(String... permissions) {
        // Grants on the application, so checkSelfPermission in any of these activities sees the
        // change.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started call uses up
        // one launch. Building the activity with that intent and calling setup runs the screen's
        // onCreate, which makes its permission request.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers the permission request that the screen made, granting it or not, as the system would. */
    void answer(Activity screen, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (grant) {
            // Granting before the result is delivered matters. Screens such as
            // RequestPermissionDeviceId check checkSelfPermission rather than grantResults, so
            // without this they would see a denial.
            grant(request.requestedPermissions);
        }
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grant ? GRANTED : DENIED);
    }

    @Test
    public void cameraPermissionAskedThenGrantedOrDenied() {
        SDKPluginManager.instance().checkPermissionCamera(host, photoCallback);
        RequestPermissionActivity screen = started(host, RequestPermissionActivity.class);
        assertArrayEquals(new String[] { Manifest.permission.CAMERA }, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        answer(screen, false);
        assertTrue(screen.isFinishing());
        // A denial closes the screen and calls back nothing.
        assertEquals(List.of(), calls);

        SDKPluginManager.instance().checkPermissionCamera(host, photoCallback);
        answer(started(host, RequestPermissionActivity.class), true);
        // Drops any launch left in the queue, so the null check below concerns only the third
        // call.
        shadowOf(host).clearNextStartedActivities();
        SDKPluginManager.instance().checkPermissionCamera(host, photoCallback);
        // With CAMERA now held, this call runs the callback directly. The two camera entries
        // therefore come from the grant and from this direct call.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(List.of("camera", "camera"), calls);
    }

    @Test
    public void galleryPermissionAskedThenGranted() {
        SDKPluginManager.instance().checkPermissionGallery(host, photoCallback);
        RequestPermissionActivity screen = started(host, RequestPermissionActivity.class);
        answer(screen, true);
        assertTrue(screen.isFinishing());
        // The permission is held by now, so this call adds the second gallery entry without
        // opening a screen.
        SDKPluginManager.instance().checkPermissionGallery(host, photoCallback);
        assertEquals(List.of("gallery", "gallery"), calls);
    }

    @Test
    public void cameraImageIsAskedForThenScaled() {
        SDKPluginManager.instance().requestImageCamera(host, imageCallback);
        TakeImageActivity screen = started(host, TakeImageActivity.class);
        // Grants the request. The screen then starts the capture intent for a result, which is
        // read on the next line.
        answer(screen, true);
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888)));
        assertEquals(List.of("200x500"), calls);
        assertTrue(screen.isFinishing());
        // The stored image bytes are expected to decode into a bitmap of that scaled width.
        Bitmap stored = BitmapFactory.decodeByteArray(SDKPluginManager.instance().getImageData(), 0, SDKPluginManager.instance().getImageData().length);
        assertEquals(200, stored.getWidth());
    }

    @Test
    public void galleryImageIsPickedThenScaled() {
        // Granted up front, so the screen goes straight to the picker without asking.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        SDKPluginManager.instance().requestImageGallery(host, imageCallback);
        TakeImageActivity screen = started(host, TakeImageActivity.class);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/1");
        // Robolectric's MediaStore gives a blank bitmap of the size hinted for the picked image.
        ShadowBitmapFactory.provideWidthAndHeightHints(image, 1000, 600);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // A 1000x600 pick is expected to come back as 500x300, the same halving as in the camera
        // case.
        assertEquals(List.of("500x300"), calls);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelledImageFinishesWithoutCallback() {
        // CAMERA is already held, so the screen opens the camera at once, and the cancelled result
        // below answers that request.
        grant(Manifest.permission.CAMERA);
        SDKPluginManager.instance().requestImageCamera(host, imageCallback);
        TakeImageActivity screen = started(host, TakeImageActivity.class);
        // A cancelled result with no data intent finishes the screen without any callback.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        assertEquals(List.of(), calls);

        SDKPluginManager.instance().requestImageGallery(host, imageCallback);
        TakeImageActivity denied = started(host, TakeImageActivity.class);
        // Storage permission is not held in this test, so the gallery screen asks for it. Denying
        // it also closes the screen without a callback.
        answer(denied, false);
        assertTrue(denied.isFinishing());
        assertEquals(List.of(), calls);
    }

    @Test
    public void phoneCallPermissionAskedThenGranted() {
        SDKPluginManager.instance().checkPermissionPhoneCall(host, () -> calls.add("phone"));
        RequestPermissionPhoneCallActivity screen = started(host, RequestPermissionPhoneCallActivity.class);
        assertArrayEquals(new String[] { Manifest.permission.CALL_PHONE }, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        answer(screen, true);
        assertTrue(screen.isFinishing());
        // The permission is held now, so this callback runs at once without a screen.
        SDKPluginManager.instance().checkPermissionPhoneCall(host, () -> calls.add("phone now"));
        assertEquals(List.of("phone", "phone now"), calls);
    }

    @Test
    public void deviceIdAskedThenGiven() {
        SDKPluginManager.instance().getDeviceIdOrImei(host, id -> calls.add("id " + id));
        RequestPermissionDeviceId screen = started(host, RequestPermissionDeviceId.class);
        answer(screen, false);
        assertTrue(screen.isFinishing());
        assertEquals(List.of(), calls);

        SDKPluginManager.instance().getDeviceIdOrImei(host, id -> calls.add("id " + id));
        // On a grant, the listener receives the id set in setUp.
        answer(started(host, RequestPermissionDeviceId.class), true);
        SDKPluginManager.instance().getDeviceIdOrImei(host, id -> calls.add("now " + id));
        assertEquals(List.of("id dev-1", "now dev-1"), calls);
        // The id is expected to stay the same after the permission is taken away, so it does not
        // depend on READ_PHONE_STATE.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("dev-1", DeviceUtil.deviceId(host));
    }

    @Test
    public void gameIsToldOfPhoneStateAndResumed() {
        // Gives the telephony service a device id that the allow and none messages are expected to
        // carry.
        shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-1");
        LibManager.mInstance.RequestReadPhoneStatePermision(host);
        PermissionRequestActivity screen = started(host, PermissionRequestActivity.class);
        answer(screen, false);
        // A denial sends not_allow, with an empty id after the bar, to the game's KoiObject.
        assertEquals("KoiObject PermissionReadPhoneStateConfirm not_allow|",
                UnityPlayer.lastObject + " " + UnityPlayer.lastMethod + " " + UnityPlayer.lastMessage);
        // After the answer, the host activity is launched again.
        assertEquals(Activity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        LibManager.mInstance.RequestReadPhoneStatePermision(host);
        answer(started(host, PermissionRequestActivity.class), true);
        assertEquals("allow|imei-1", UnityPlayer.lastMessage);
        // Discards that relaunch, so the next started call finds the permission screen.
        shadowOf(host).getNextStartedActivity();

        LibManager.mInstance.RequestReadPhoneStatePermision(host);
        started(host, PermissionRequestActivity.class);
        // With the permission already held, the screen reports none plus the id at once, with no
        // answer given, and then relaunches the host as in the other cases.
        assertEquals("none|imei-1", UnityPlayer.lastMessage);
        assertEquals(Activity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
