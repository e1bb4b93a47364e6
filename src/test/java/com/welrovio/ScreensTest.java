/*
 * Robolectric tests for the SDK's other screens and helpers. Each screen is opened from a plain
 * host activity and checked through its views, the intents it starts, or values that Robolectric's
 * shadows record. started pulls the next launch from the host and builds that activity from the
 * same intent, so a test calls it once for each screen it opens. The later tests cover small
 * static helpers: carrier lookup, referrer-query parsing and bitmap subsampling.
 */
package com.welrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetra.webview.PluginManager;
import com.melvetra.webview.WebViewActivity;
import com.sytavo.androidsdk_notify.MobileSdk;
import com.tormevel.lib.GrepLib;
import com.welrovio.avatar.TakeImageActivity;
import com.welrovio.friend_request.IActionRequestFriend;
import com.welrovio.friend_request.RequestFriendActivity;
import com.welrovio.multidexresolve.MultidexResolveApplication;
import com.welrovio.util.CircleImageView;
import com.welrovio.vongquay.VongQuayActivity;
import com.welrovio.webview.SDKAppWebViewClient;
import com.welrovio.webview.SDKWebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    Activity host;
    List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    <T extends Activity> T started(Class<T> type) {
        // Removes the next launch from the host's queue. Building from that same intent gives the
        // screen whatever the manager put into it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void luckyWheelSpinsAndCloses() {
        SDKPluginManager.instance().showLuckyWheel(host, () -> calls.add("wheel"));
        VongQuayActivity wheel = started(VongQuayActivity.class);
        ImageView image = wheel.findViewById(R.id.sdkwm_img_wheel);
        wheel.findViewById(R.id.sdkwm_btn_quay).performClick();
        // Tapping spin is expected to rotate the wheel image and run the callback exactly once.
        assertTrue(image.getRotation() != 0);
        assertEquals(List.of("wheel"), calls);
        wheel.findViewById(R.id.sdkwm_reward_close).performClick();
        assertTrue(wheel.isFinishing());
    }

    @Test
    public void webViewShowsTitleLoadsUrlAndGoesBack() {
        SDKPluginManager.instance().showWebView(host, "Sự kiện", "https://example.com/a");
        SDKWebViewActivity screen = started(SDKWebViewActivity.class);
        assertEquals("Sự kiện", ((TextView) screen.findViewById(R.id.tv_header_webview_sdk)).getText().toString());
        WebView webView = screen.findViewById(R.id.webview_sdk_weme);
        // The title and URL passed to showWebView are expected to reach the header and the
        // WebView.
        assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof SDKAppWebViewClient);
        // Calls the client directly, as the WebView would for a link, and expects the new URL to
        // load in the same view.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/b");
        assertEquals("https://example.com/b", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).pushEntryToHistory("https://example.com/a");
        shadowOf(webView).pushEntryToHistory("https://example.com/b");
        // With two history entries, back goes back once inside the page instead of closing the
        // screen.
        screen.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(!screen.isFinishing());
        webView.clearHistory();
        screen.onBackPressed();
        // With no history left, back closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ratingOpensStorePageOrWebPage() {
        SDKPluginManager.instance().ratingApp(host);
        // By default Robolectric lets any intent start, so the store URI is the one recorded. The
        // package id in it is the test app's own.
        assertEquals(Uri.parse("market://details?id=com.welrovio"), shadowOf(host).getNextStartedActivity().getData());

        // From here on, an intent with no matching activity throws ActivityNotFoundException. The
        // store intent therefore fails and RatingClass falls back to the web page, which the
        // browser resolve info allows to start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.welrovio"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        SDKPluginManager.instance().ratingApp(host);
        assertEquals(web.getData(), shadowOf(host).getNextStartedActivity().getData());
    }

    @Test
    public void smsDialAndVibrate() {
        SDKPluginManager.instance().openSMSApp(host, "0912345678", "Chào");
        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The number goes into an smsto URI and the text into the sms_body extra.
        assertEquals("smsto:0912345678", sms.getData().toString());
        assertEquals("Chào", sms.getStringExtra("sms_body"));

        SDKPluginManager.instance().openPhoneDial(host, "0912-345-678");
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0912", dial.getData().toString());

        SDKPluginManager.instance().vibrate(host);
        // The vibration is expected to last 300 ms.
        assertEquals(300, shadowOf((Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    IActionRequestFriend friendCallback() {
        return new IActionRequestFriend() {
            public void onAcceptAll() { calls.add("acceptAll"); }
            public void onRejectALl() { calls.add("rejectAll"); }
            public void onAcceptOne(String name, long id) { calls.add("accept " + name + " " + id); }
            public void onRejectOne(String name, long id) { calls.add("reject " + name + " " + id); }
        };
    }

    RequestFriendActivity friends(String json) {
        SDKPluginManager.instance().showFriendRequestForm(host, json, friendCallback());
        return started(RequestFriendActivity.class);
    }

    @Test
    public void friendRequestsAcceptAndRejectRows() {
        String json = "[{\"user_id\":7,\"user_display\":\"An\",\"user_avatar\":\"\"},"
                + "{\"user_id\":8,\"user_display\":\"Bình\",\"user_avatar\":\"\"}]";
        RequestFriendActivity screen = friends(json);
        ListView list = screen.findViewById(R.id.sdkwm_list_request);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        android.view.View row = adapter.getView(1, null, list);
        // Each row's avatar is expected to be a CircleImageView.
        assertTrue(row.findViewById(R.id.sdkwm_image_avatar) instanceof CircleImageView);
        assertEquals("Bình", ((TextView) row.findViewById(R.id.sdkwm_tv_displayname)).getText().toString());
        // Accepting passes the row's display name and its user_id to the callback.
        adapter.getView(0, null, list).findViewById(R.id.sdkwm_btn_accept).performClick();
        row.findViewById(R.id.sdkwm_btn_reject).performClick(); // row 1 is stale: the list has not redrawn
        assertEquals(List.of("accept An 7", "reject Bình 8"), calls);
        // Each accept or reject removes its entry, so after two actions the list is empty.
        assertEquals(0, adapter.getCount());

        screen.findViewById(R.id.sdkwm_btn_accept_all).performClick();
        // Accept all is expected to close the form.
        assertTrue(screen.isFinishing());
        // Opens a fresh form for the reject-all path, because the first one is already finishing.
        friends(json).findViewById(R.id.sdkwm_btn_reject_all).performClick();
        assertEquals(List.of("accept An 7", "reject Bình 8", "acceptAll", "rejectAll"), calls);
    }

    @Test
    public void friendRequestsWithBadJsonShowNothing() {
        RequestFriendActivity screen = friends("[{\"user_id\":7}]");
        // An entry with no user_display or user_avatar leaves the list without an adapter, while
        // the close button still works.
        assertNull(((ListView) screen.findViewById(R.id.sdkwm_list_request)).getAdapter());
        screen.findViewById(R.id.sdkwm_btn_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pluginWebViewAddsCarrierAndCloses() {
        TelephonyManager telephony = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Viettel");
        PluginManager.instance().showWebView(host, "https://example.com/?a=1");
        WebViewActivity screen = started(WebViewActivity.class);
        WebView webView = screen.findViewById(R.id.webview);
        // The carrier name is expected to be appended as a t parameter after the existing query.
        assertEquals("https://example.com/?a=1&t=Viettel", shadowOf(webView).getLastLoadedUrl());
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(telephony).setNetworkOperatorName("A&B =C");
        PluginManager.instance().showWebView(host, "https://example.com/?a=1");
        // Reserved characters in the name are expected to be percent-encoded, with the space
        // written as %20 rather than a plus sign.
        assertEquals("https://example.com/?a=1&t=A%26B%20%3DC", shadowOf((WebView) started(WebViewActivity.class).findViewById(R.id.webview)).getLastLoadedUrl());
        // Restores the plain name for the GrepLib checks below.
        shadowOf(telephony).setNetworkOperatorName("Viettel");

        assertEquals("Viettel", GrepLib.getCarrierName(host));
        GrepLib.testFunction();
        // testFunction is expected to log under the gglib tag.
        assertTrue(ShadowLog.getLogsForTag("gglib").stream().anyMatch(l -> l.msg.contains("test function")));
        // A context that returns no telephony service is expected to give an empty carrier name
        // rather than an error.
        assertEquals("", GrepLib.getCarrierName(new ContextWrapper(host) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        }));
    }

    @Test
    public void applicationIsTheMultidexOne() {
        // Robolectric builds the application class named in the manifest, so this checks that
        // MultidexResolveApplication is the one in use.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MultidexResolveApplication);
    }

    @Test
    public void queryParsingKeepsDecodedNonEmptyPairs() {
        // Pairs with an empty value, empty segments and a key with no equals sign are expected to
        // be dropped, and values are percent-decoded. The later utm_source is expected to replace
        // the earlier one.
        assertEquals("{utm_source=b c, utm_medium=m}",
                MobileSdk.getHashMapFromQuery("utm_source=a&x=&&y&utm_medium=m&utm_source=b%20c").toString());
    }

    @Test
    public void decodeSampledBitmapSubsamples() throws Exception {
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real PNG to a temporary file, so the helper decodes from a file path as it
            // would in use.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap bitmap = TakeImageActivity.decodeSampledBitmapFromFile(file.getPath(), 100, 100);
        // A 400x200 source requested at 100x100 is expected to come back 100 pixels wide, a
        // quarter of the source width.
        assertEquals(100, bitmap.getWidth());
    }
}
