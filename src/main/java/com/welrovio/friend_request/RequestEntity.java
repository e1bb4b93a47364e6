/*
 * Holds one friend request: the requester's display name, numeric user id and avatar URL, plus a
 * debug string.
 */
package com.welrovio.friend_request;

public class RequestEntity {
    private String userDisplay = "";
    private long userId = 0;
    private String avatarUrl = "";

    /**
     * The constructor overwrites the field defaults, so passing null leaves the value null rather
     * than empty.
     */
    public RequestEntity(String userDisplay, long userId, String avatarUrl) {
        this.userDisplay = userDisplay;
        this.userId = userId;
        this.avatarUrl = avatarUrl;
    }

    public String getUserDisplay() {
        return userDisplay;
    }

    public long getUserId() {
        return userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String toString() {
        return "RequestEntity{" +
                "userDisplay='" + userDisplay + '\'' +
                ", userId='" + userId + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                '}';
    }
}
