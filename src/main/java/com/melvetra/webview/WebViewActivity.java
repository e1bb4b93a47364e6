/*
 * Shows a web page full-screen with a close button. onCreate reads the URL from the "WEB_URL"
 * entry of the "data" bundle in the launching intent, and setupWebView configures the WebView and
 * loads that URL.
 */
package com.melvetra.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class WebViewActivity extends Activity {

    Button buttonClose;
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity_sdk);

        buttonClose = (Button) findViewById(R.id.btn_close);
        mWebView    = (WebView) findViewById(R.id.webview);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent i = getIntent();
        Bundle data = i.getBundleExtra("data");
        // The launching intent must carry the "data" bundle; without it, data is null and this
        // call throws.
        String urlToLoad = data.getString("WEB_URL");
        setupWebView(urlToLoad);
    }

    private void setupWebView(String url){
        mWebView.setPadding(0, 0, 0, 0);
        // An initial scale of 1 percent, together with overview mode and wide viewport, starts the
        // page zoomed out to fit the screen width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.requestFocus();

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());

        mWebView.loadUrl(url);
    }

}
