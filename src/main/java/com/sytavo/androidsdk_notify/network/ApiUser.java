/*
 * Retrofit interface for two form-encoded POSTs. api/user registers or updates a device's push
 * token and user profile and is answered with a parsed ResultsCreateUserToken; install reports
 * install-referrer campaign data and is answered as a String. Both paths are relative, so they
 * resolve against the base URL of the Retrofit that creates the proxy.
 */
package com.sytavo.androidsdk_notify.network;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiUser {
    @FormUrlEncoded
    @POST("api/user")
    Call<ResultsCreateUserToken> createUserToken(@Field("device_id") String deviceId,
                                                 @Field("device_token") String deviceToken,
                                                 @Field("username") String username,
                                                 @Field("balance") Long balance,
                                                 @Field("vip_level") Integer vipLevel,
                                                 @Field("type") Integer type,
                                                 @Field("cp") String cp,
                                                 @Field("os") String os);

    @FormUrlEncoded
    @POST("install")
    Call<String> trackingInstall(@Field("platform") String platform,
                                 @Field("username") String username,
                                 @Field("utm_campaign") String utm_campaign,
                                 @Field("utm_source") String utm_source,
                                 @Field("utm_medium") String utm_medium,
                                 @Field("utm_term") String utm_term,
                                 @Field("utm_content") String utm_content,
                                 @Field("click_at") String click_at,
                                 @Field("install_at") String install_at);
}
