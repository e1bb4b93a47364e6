/*
 * Logs each navigation that the page starts, together with the host activity's class name, and
 * loads it in the same WebView.
 */
package com.welrovio.webview;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrovio.util.SDKDebug;

/**
 * Keeps every link that the page opens inside the SDK's WebView.
 */
public class SDKAppWebViewClient extends WebViewClient {
    private Activity mActivity;

    public SDKAppWebViewClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        SDKDebug.warn("Mở link trong " + mActivity.getLocalClassName() + ": " + url);
        view.loadUrl(url);
        // Returning true tells the WebView that the app has handled the URL, so the loadUrl call
        // above is the only load.
        return true;
    }
}
