/*
 * Callbacks fired when the user accepts or rejects all requests, or one.
 */
package com.welrovio.friend_request;

public interface IActionRequestFriend {
    void onAcceptAll();
    void onRejectALl();
    void onAcceptOne(String userDisplay, long userId);
    void onRejectOne(String userDisplay, long userId);
}
