package com.ck.sdk;

/**
 * Result of a login: user id, channel, token and app id, all as strings.
 */
public class LoginResult {

    private String userId;
    private String channel;
    private String token;
    private String appId;

    /**
     * There are no setters, so the values are fixed at construction. Null or empty parts are
     * stored as given, without checks.
     */
    public LoginResult(String userId, String channel, String token, String appId) {
        this.userId = userId;
        this.channel = channel;
        this.token = token;
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannel() {
        return channel;
    }

    public String getToken() {
        return token;
    }

    public String getAppId() {
        return appId;
    }
}
