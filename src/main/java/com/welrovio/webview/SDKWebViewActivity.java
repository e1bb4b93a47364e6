/*
 * Shows a web page full screen, with a title header and a close button. The launching intent must
 * carry a bundle extra named "data" that holds the URL under INTENT_EXTRA_URL and, optionally, a
 * title under INTENT_EXTRA_TITLE. onCreate reads these, initView finds the views, and setupWebView
 * loads the URL. Back presses move through the webview's history and close the activity only when
 * there is no earlier page.
 */
package com.welrovio.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welrovio.R;

public class SDKWebViewActivity extends Activity {

    public static final String INTENT_EXTRA_TITLE = "intent_title";
    public static final String INTENT_EXTRA_URL = "intent_url";

    WebView mWebView;
    String mURL = "";
    ImageButton imageButtonClose;
    TextView textViewHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_wm_webview_activity);
        // The caller must supply the "data" bundle with a URL. A missing title is shown as an
        // empty header below.
        Bundle extras = getIntent().getBundleExtra("data");
        String title = extras.getString(INTENT_EXTRA_TITLE);
        mURL = extras.getString(INTENT_EXTRA_URL);
        // initView has to come before setText and setupWebView, because both use the views it
        // assigns.
        initView();
        textViewHeader.setText(title == null ? "" : title);
        setupWebView();
    }

    @Override
    public void onBackPressed() {
        // isCanGoBack already goes back when it returns true, so this only has to finish the
        // activity when it returns false.
        if (!isCanGoBack()) {
            finish();
        }
    }

    /**
     * Goes back in the webview history if possible.
     *
     * @return true if the webview went back
     */
    public boolean isCanGoBack() {
        boolean b = false;
        WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
        int iCur = webBackForwardList.getCurrentIndex();
        // History indexes start at 0, so the index is above 0 only when an earlier page exists. On
        // the first loaded page nothing happens and false is returned.
        if (iCur > 0) {
            b = true;
            mWebView.goBack();
        }
        return b;
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webview_sdk_weme);
        imageButtonClose = (ImageButton) findViewById(R.id.btn_close_webview_sdk);
        textViewHeader = (TextView) findViewById(R.id.tv_header_webview_sdk);

        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        mWebView.setWebViewClient(new SDKAppWebViewClient(this));
        mWebView.loadUrl(mURL);
        //Set padding for webview in sdk
        mWebView.setPadding(0, 0, 0, 0);
        // Initial scale 1, overview mode and a wide viewport together let the page start zoomed
        // out to fit the screen width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.requestFocus();
    }
}
