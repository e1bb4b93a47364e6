/*
 * Singleton that links a host Activity to Firebase and to a Retrofit backend. initialize must run
 * first, because it stores the Activity, the server URL, the Retrofit instance and the device's
 * ANDROID_ID, which the later calls read. actionAddDeviceToken fetches the Firebase instance-ID
 * token, compares it with the token and username kept in default SharedPreferences, and posts
 * either a type 1 registration or a type 2 token-less update. The logging methods forward to
 * FirebaseAnalytics. installConnectToGooglePlay reads the Play install referrer, pulls its utm_*
 * parameters and posts them to the tracking server.
 */
package com.sytavo.androidsdk_notify;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.sytavo.androidsdk_notify.network.ApiUser;
import com.sytavo.androidsdk_notify.network.ResultsCreateUserToken;
import com.sytavo.androidsdk_notify.network.RetrofitClient;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MobileSdk {

    private static final String TAG = "MobileSdk";

    /**
     * Created lazily by getInstance. The second null check inside the class lock stops two threads
     * that both saw null from each creating an instance.
     */
    private static MobileSdk defaultInstance;
    /**
     * Set by initialize and read for SharedPreferences and runOnUiThread, so initialize must run
     * before any method that uses it.
     */
    Activity mContext;
    String mUrlServer = "";

    Retrofit mRetrofit;

    /**
     * Read once in initialize and sent as device_id on every api/user call.
     */
    String mDeviceId;

    /**
     * Static although an instance method sets it, so each initialize call replaces the one shared
     * analytics handle.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    public static MobileSdk getInstance() {
        if (defaultInstance == null) {
            synchronized (MobileSdk.class) {
                if (defaultInstance == null) {
                    defaultInstance = new MobileSdk();
                }
            }
        }
        return defaultInstance;
    }

    public static final String REFERRER = "referrer";
    /**
     * Base URL of the tracking server; a host may point it at another server before
     * installConnectToGooglePlay.
     */
    public static String URL_TRACKING = "https://tools.example/tracking/";
    /**
     * Query keys that installReceiveData looks up in the parsed referrer. A key that is absent
     * leaves its posted value as an empty string.
     */
    public static final String UTM_CAMPAIGN = "utm_campaign";
    public static final String UTM_SOURCE = "utm_source";
    public static final String UTM_MEDIUM = "utm_medium";
    public static final String UTM_TERM = "utm_term";
    public static final String UTM_CONTENT = "utm_content";

    public void initialize(Activity context, String urlServer) {

        FirebaseApp.initializeApp(context);
        mContext  = context;
        mUrlServer = urlServer;
        // RetrofitClient caches its first instance, so a second initialize with a different
        // urlServer still talks to the first URL.
        mRetrofit = RetrofitClient.getRetrofitClient(mUrlServer);
        mDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        // analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

    }

    /**
     * balance and viplevel arrive as strings and are parsed with Long.parseLong and
     * Integer.parseInt inside the async callback, so they must hold decimal numbers such as "1500"
     * and "3".
     */
    public void actionAddDeviceToken(String username, String balance, String viplevel, String cp, String os) {

        // Token retrieval is asynchronous: this method returns at once and all of the work runs in
        // the completion listener.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed lookup is only logged, and no registration is sent.
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // A missing or empty stored token, as on first run or after
                        // onTokenRefreshByUser blanks it, leads straight to a type 1 registration
                        // with the fresh token.
                        if (TextUtils.isEmpty(getTokenFromPrefs())) {
                            Log.d(TAG, "first time or refrest: " + token);
                            registrationToken(token, username,Long.parseLong(balance), Integer.parseInt(viplevel), 1, cp, os);
                        } else {
                            // Only a match on both token and username counts as already
                            // registered. In that case it sends type 2 with a null token plus the
                            // current balance and VIP level; a new token or a different user sends
                            // type 1 again.
                            if (getTokenFromPrefs().equals(token) && getUsernameFromPrefs().equals(username)) {

                                Log.d(TAG, "second time or duplicate: " + token);
                                registrationToken(null, username, Long.parseLong(balance), Integer.parseInt(viplevel), 2, cp, os);
                            } else {
                                registrationToken(token, username,Long.parseLong(balance), Integer.parseInt(viplevel), 1, cp, os);
                            }
                        }
                    }
                });
    }

    /**
     * Posts the form to api/user asynchronously and does nothing if mRetrofit was never built by
     * initialize.
     */
    void registrationToken(final String token, final String username, Long balance, final Integer vipLevel, final Integer type, final String cp, final String os) {

        Log.d(TAG, "registrationToken -> type " + type);

        if (mRetrofit != null) {
            ApiUser mApiUser = mRetrofit.create(ApiUser.class);

            mApiUser.createUserToken(mDeviceId, token, username, balance, vipLevel, type, cp, os).enqueue(new Callback<ResultsCreateUserToken>() {
                @Override
                public void onResponse(Call<ResultsCreateUserToken> call, Response<ResultsCreateUserToken> response) {
                    if (response.isSuccessful()) {
                        Log.d(TAG, response.body().getMgs());

                        // Only a type 1 call answered with code 1 is persisted. A type 2 reply
                        // leaves storage as it is, and a failed type 1 leaves the old value, so
                        // the next actionAddDeviceToken again takes a type 1 branch.
                        if (response.body().getCode() == 1 && type == 1) {
                            saveTokenToPrefs(username, token);
                        }
                    }
                }
                @Override
                public void onFailure(Call<ResultsCreateUserToken> call, Throwable t) {
                    Log.d(TAG, String.valueOf(t.getMessage()));
                }
            });
        }
    }

    /**
     * Blanks the stored token but keeps the username, which forces the next actionAddDeviceToken
     * into the first-time branch. It uses the passed context instead of mContext, so it can run
     * before initialize, and it writes the same default preferences file the helpers below read.
     */
    public void onTokenRefreshByUser(Context context) {

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("sdknotify_token", "");
            editor.apply();
        }catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * getTokenFromPrefs right after sees the new value.
     */
    private void saveTokenToPrefs(String username, String token) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("sdknotify_username", username);
        editor.putString("sdknotify_token", token);
        editor.apply();
    }

    /**
     * Returns null when no successful type 1 registration has been saved yet.
     */
    private String getUsernameFromPrefs() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPref.getString("sdknotify_username", null);
    }

    private String getTokenFromPrefs() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPref.getString("sdknotify_token", null);
    }

    // ------ Analytics
    public void logEvent(String event)
    {
        mFirebaseAnalytics.logEvent(event, null);
    }

    /**
     * Sends one parameter whose key is input and whose value is result. For example,
     * logEvent("login", "method", "email") records a login event carrying method=email.
     */
    public void logEvent(String event, String input, String result)
    {
        Bundle bundle = new Bundle();
        bundle.putString(input, result);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public void logScreen(final String screenName)
    {
        // setCurrentScreen must be called on the main thread, so the call is posted through the
        // Activity stored by initialize; the screen name is also passed as the class override.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFirebaseAnalytics.setCurrentScreen(mContext, screenName, screenName);
            }
        });

    }

    // ReferrerClient
    public void installConnectToGooglePlay(final Context context, final String username) {
        // A new client is built on every call and is used for one connection only.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK goes on to read the referrer. The other two listed codes just log, and
                // any unlisted code does nothing.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        Log.w(TAG, "Kết nối được thiết lập");
                        installReceiveData(referrerClient, username);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.w(TAG, "Không thể kết nối tới GooglePlay");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.w(TAG, "API GooglePlay không khả dụng");
                        break;
                }
                // Runs after every setup result, and after installReceiveData has already read the
                // referrer synchronously, so the connection is never kept open.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A disconnect is only logged; nothing reconnects.
                Log.w(TAG, "Kết nối tới GooglePlay Đã bị ngắt,");
            }
        });
    }


    /**
     * getInstallReferrer is a synchronous call on the connected client and may throw
     * RemoteException, which is caught at the bottom and skips the tracking post.
     */
    private void installReceiveData(InstallReferrerClient referrerClient, String username) {
        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            String referrerUrl = response.getInstallReferrer();
            // Both timestamps are in seconds and are later sent as decimal strings in click_at and
            // install_at.
            long referrerClickTime = response.getReferrerClickTimestampSeconds();
            long appInstallTime = response.getInstallBeginTimestampSeconds();
            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

            Log.w(TAG, "referrerUrl = " + referrerUrl);
            Log.w(TAG, "referrerClickTime = " + referrerClickTime);
            Log.w(TAG, "appInstallTime = " + appInstallTime);
            Log.w(TAG, "instantExperienceLaunched = " + instantExperienceLaunched);

            // tracking to Server
            String utm_campaign = "";
            String utm_source = "";
            String utm_medium = "";
            String utm_term = "";
            String utm_content = "";

            // Parses the referrer as a query string. For example, "utm_source=ads&utm_medium=cpc"
            // gives utm_source=ads and utm_medium=cpc, and the other three values stay empty.
            Map<String, String> getParams = getHashMapFromQuery(referrerUrl);

            if (getParams != null) {
                if (getParams.containsKey(MobileSdk.UTM_CAMPAIGN)) {
                    utm_campaign = getParams.get(MobileSdk.UTM_CAMPAIGN);
                }

                if (getParams.containsKey(MobileSdk.UTM_SOURCE)) {
                    utm_source = getParams.get(MobileSdk.UTM_SOURCE);
                }

                if (getParams.containsKey(MobileSdk.UTM_MEDIUM)) {
                    utm_medium = getParams.get(MobileSdk.UTM_MEDIUM);
                }

                if (getParams.containsKey(MobileSdk.UTM_TERM)) {
                    utm_term = getParams.get(MobileSdk.UTM_TERM);
                }

                if (getParams.containsKey(MobileSdk.UTM_CONTENT)) {
                    utm_content = getParams.get(MobileSdk.UTM_CONTENT);
                }
            }

            // URL_TRACKING is read at this moment and a fresh Retrofit is built, so a new value
            // takes effect on the next install report.
            Retrofit retrofitTracking = RetrofitClient.getRetrofitTracking(MobileSdk.URL_TRACKING);
            if (retrofitTracking != null) {
                ApiUser mApiUser = retrofitTracking.create(ApiUser.class);
                Call<String> apiCall =  mApiUser.trackingInstall("android", username,
                        utm_campaign,
                        utm_source,
                        utm_medium,
                        utm_term,
                        utm_content,
                        String.valueOf(referrerClickTime),
                        String.valueOf(appInstallTime));

                apiCall.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // body() is null for a non-2xx reply, which logs as "null".
                        Log.w("InstallReceiver", "Server response: " + response.body());
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.w("InstallReceiver", "Server Có lỗi: => " + t.getMessage());
                    }
                });
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on '&', skips empty segments and keeps only pairs with '=' followed by at least one
     * character, then URL-decodes both sides as UTF-8. For "a=1&&b=&c=x%20y&a=2", the empty
     * segment and "b=" are dropped, c becomes "x y", and a becomes "2" while keeping its
     * first-seen position in the LinkedHashMap. A pair whose decoding throws is silently left out.
     */
    public static Map<String, String> getHashMapFromQuery(String query) {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            if (TextUtils.isEmpty(pair)) continue;
            int idx = pair.indexOf("=");
            if (idx >= 0 && idx < pair.length() - 1) {
                try {
                    query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                } catch (Exception e) {}
            }
        }
        return query_pairs;
    }
}
