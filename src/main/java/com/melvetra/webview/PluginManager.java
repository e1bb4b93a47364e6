package com.melvetra.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class PluginManager {

    static PluginManager mInstance;

    /**
     * Creates the shared instance lazily on first call.
     */
    public static PluginManager instance(){
        if(mInstance == null) {
            synchronized (PluginManager.class){
                if(mInstance == null)
                    mInstance = new PluginManager();
            }
        }
        return mInstance;
    }

    public void showWebView(Activity activity, String url) {
        TelephonyManager manager  = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName        = manager.getNetworkOperatorName();
        // "&t=" is appended directly, so url is expected to already carry a query string. Example:
        // "...?a=1" becomes "...?a=1&t=" followed by the URL-encoded network operator name.
        String finalURL           = url + "&t=" + Uri.encode(carrierName);

        Intent  intent = new Intent(activity, WebViewActivity.class);
        Bundle  data   = new Bundle();
        data.putString("WEB_URL", finalURL);
        intent.putExtra("data", data);
        activity.startActivity(intent);
    }
}
