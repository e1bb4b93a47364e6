/*
 * Builds Retrofit instances over OkHttp with 15-second connect and read timeouts and an
 * interceptor that sets a JSON Content-Type header on each request. getRetrofitClient keeps one
 * shared instance in a static field, so the first call fixes its base URL and later arguments are
 * ignored. getRetrofitTracking builds a new instance for the given URL on every call.
 */
package com.sytavo.androidsdk_notify.network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static Retrofit sRetrofit = null;
    private static String sContentType="application/json";
    private static OkHttpClient.Builder sHttpClient = null;
    /**
     * In seconds; it is multiplied by 1000 and passed as milliseconds, so both timeouts are 15000
     * ms.
     */
    private static int TIME_OUT = 15;

    public static Retrofit getRetrofitClient(String API_BASE_URL) {

        if (sRetrofit != null) {
            return sRetrofit;
        } else {

            sHttpClient = new OkHttpClient.Builder();

            sHttpClient.connectTimeout(TIME_OUT * 1000, TimeUnit.MILLISECONDS).readTimeout(TIME_OUT * 1000, TimeUnit.MILLISECONDS);

            sHttpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Content-Type", sContentType);

                    Request request = requestBuilder.build();

                    return chain.proceed(request);
                }
            });

            if (sRetrofit == null) {
                // The Gson converter turns JSON response bodies into the return types declared on
                // ApiUser.
                sRetrofit = new Retrofit.Builder()
                        .baseUrl(API_BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(sHttpClient.build())
                        .build();
            }

            return sRetrofit;
        }
    }

    /**
     * Nothing is cached here, so each call pays for a new OkHttpClient with its own connection
     * pool and dispatcher.
     */
    public static Retrofit getRetrofitTracking(String API_BASE_URL) {

        OkHttpClient.Builder httpClientTracking = new OkHttpClient.Builder();
        httpClientTracking.connectTimeout(TIME_OUT * 1000, TimeUnit.MILLISECONDS).readTimeout(TIME_OUT * 1000, TimeUnit.MILLISECONDS);
        httpClientTracking.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder()
                        .header("Content-Type", sContentType);

                Request request = requestBuilder.build();

                return chain.proceed(request);
            }
        });

        // baseUrl must end in "/" for the relative "install" path to resolve under it;
        // URL_TRACKING does, and a value set in its place must too.
        Retrofit retrofitTracking = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClientTracking.build())
                .build();

        return retrofitTracking;
    }

}
