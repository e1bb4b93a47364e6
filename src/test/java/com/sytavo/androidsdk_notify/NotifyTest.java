/*
 * Robolectric tests that drive MobileSdk against a local NotifyServer and check both ends of each
 * exchange: the JSON answers the server returns, the fields it stores per device, and what the SDK
 * saves in default shared preferences. Answers and the saves that follow them arrive
 * asynchronously, so the tests wait through await instead of asserting at once. One server is kept
 * for the whole class and it keeps every answer it gives, which is why add reads only the answers
 * that arrive after its own call.
 */
package com.sytavo.androidsdk_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sytavo.androidsdk_notify.service.MyFirebaseInstanceIdService;

import java.util.Map;
import java.util.function.BooleanSupplier;

import notifyserver.NotifyServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    /** One server for the class: RetrofitClient keeps the first base URL that it is given. */
    static NotifyServer server;
    Activity host;
    SharedPreferences prefs;
    /**
     * Read when each test instance is created. The tests compare the saved sdknotify_token against
     * it to show that the SDK stored the same token it sent.
     */
    String token = FirebaseInstanceId.getInstance().getToken();

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port. url() then gives the address that is passed
            // to the SDK and, in the referrer test, to the tracking setting.
            server = new NotifyServer("127.0.0.1", 0);
        }
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Fixes the device id to dev-1, which is the key the server stores this device's user
        // under.
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        prefs = PreferenceManager.getDefaultSharedPreferences(host);
        // Called before every test because Robolectric gives each test a fresh application and
        // fresh preferences, while the static server carries over from test to test.
        MobileSdk.getInstance().initialize(host, server.url());
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, about five seconds with the 10 ms sleeps. Each round runs the
        // queued main-looper work so that callbacks posted there can fire. The final assert fails
        // the test if the condition never became true.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Sends one device token call and waits for the server's answer to it. */
    String add(String username, String balance) throws InterruptedException {
        // Answers from earlier tests stay on the shared server, so the count taken before the call
        // marks where this call's answer lands. With 3 answers stored, the wait ends when there
        // are 4, and answers.get(3) is returned.
        int before = server.answers.size();
        MobileSdk.getInstance().actionAddDeviceToken(username, balance, "2", "cp1", "android");
        await(() -> server.answers.size() > before);
        return server.answers.get(before);
    }

    @Test
    public void deviceTokenRegistersThenUpdatesThenRegistersAgain() throws Exception {
        assertEquals("{\"code\":1,\"mgs\":\"registered\"}", add("an", "100"));
        // The token is saved only after the answer has been handled, so the test awaits it rather
        // than reading it at once.
        await(() -> token.equals(prefs.getString("sdknotify_token", null)));
        Map<String, String> user = server.users.get("dev-1");
        // Joins the stored fields into one string, so a single assert reports every mismatch
        // together.
        assertEquals(token + " an 1 cp1 android", user.get("device_token") + " " + user.get("username") + " "
                + user.get("type") + " " + user.get("cp") + " " + user.get("os"));

        // The same username with a saved token is expected to produce an update, which also stores
        // the new balance.
        assertEquals("{\"code\":1,\"mgs\":\"updated\"}", add("an", "250"));
        assertEquals("250", server.users.get("dev-1").get("balance"));

        // A different username is expected to register again even though a token is already saved,
        // and the saved username then switches to the new one.
        assertEquals("{\"code\":1,\"mgs\":\"registered\"}", add("binh", "10"));
        await(() -> "binh".equals(prefs.getString("sdknotify_username", null)));
    }

    @Test
    public void refusedRegistrationSavesNothing() throws Exception {
        assertEquals("{\"code\":0,\"mgs\":\"missing device_id or username\"}", add("", "100"));
        // A missing save cannot be awaited, so a short sleep gives any late save time to show up
        // before the check.
        Thread.sleep(200);
        assertEquals(null, prefs.getString("sdknotify_token", null));
    }

    @Test
    public void tokenRefreshMakesTheNextCallARegistration() throws Exception {
        add("an", "100");
        await(() -> token.equals(prefs.getString("sdknotify_token", null)));
        // Expected to blank the saved token to an empty string rather than remove it. That alone
        // is enough to turn the next call into a registration.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        assertEquals("", prefs.getString("sdknotify_token", null));
        assertEquals("{\"code\":1,\"mgs\":\"registered\"}", add("an", "100"));
    }

    @Test
    public void analyticsGetEventsAndScreens() {
        // The FirebaseAnalytics used here records the last event, its parameters and the last
        // screen, and those recorded values are what these asserts read.
        MobileSdk.getInstance().logEvent("login", "method", "google");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(host);
        assertEquals("login google", analytics.lastEvent + " " + analytics.lastParams.getString("method"));
        MobileSdk.getInstance().logEvent("logout");
        // Logging an event with no key-value pair is expected to pass null parameters, not an
        // empty bundle.
        assertEquals(null, analytics.lastParams);
        MobileSdk.getInstance().logScreen("shop");
        assertEquals("shop", analytics.lastScreen);
    }

    @Test
    public void installReferrerIsTrackedOnTheTrackingServer() throws Exception {
        // Sends tracking requests to the same local server, so the install can be read from
        // server.installs.
        MobileSdk.URL_TRACKING = server.url();
        String store = "com.android.vending";
        PackageInfo storeInfo = new PackageInfo();
        storeInfo.packageName = store;
        storeInfo.versionCode = 80837300;
        // Installs a store package and registers a service that resolves for the referrer bind
        // intent, then binds that intent to a Stub. The Stub's a method returns the referrer
        // details bundle.
        shadowOf(host.getPackageManager()).installPackage(storeInfo);
        ComponentName component = new ComponentName(store, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = store;
        resolve.serviceInfo.name = component.getClassName();
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, component,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle a(Bundle request) {
                        Bundle details = new Bundle();
                        details.putString("install_referrer", "utm_source=fb&utm_medium=cpc&utm_campaign=tet%202027");
                        details.putLong("referrer_click_timestamp_seconds", 1700000000L);
                        details.putLong("install_begin_timestamp_seconds", 1700000100L);
                        return details;
                    }
                });

        // The referrer query is expected to be split into separate utm fields, with the
        // percent-encoded space in the campaign decoded. Both timestamps are expected to be stored
        // as click_at and install_at.
        MobileSdk.getInstance().installConnectToGooglePlay(host, "an");
        await(() -> !server.installs.isEmpty());
        Map<String, String> install = server.installs.get(0);
        assertEquals("android an fb cpc tet 2027 1700000000 1700000100", install.get("platform") + " " + install.get("username") + " "
                + install.get("utm_source") + " " + install.get("utm_medium") + " " + install.get("utm_campaign") + " "
                + install.get("click_at") + " " + install.get("install_at"));
    }
}
