package com.sytavo.androidsdk_notify.network;

/**
 * The notify server's answer to api/user, read by Gson from {"code":…,"mgs":…}.
 */
public class ResultsCreateUserToken {
    private int code;
    private String mgs;

    public int getCode() {
        return code;
    }

    public String getMgs() {
        return mgs;
    }
}
