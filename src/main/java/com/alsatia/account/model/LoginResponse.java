package com.alsatia.account.model;

public class LoginResponse {
    private String accessToken;
    private String refreshToken;
    private int expires;
    private int refreshExpires;
    private String userId;
    private String userName;
    private String avatar;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getExpires() {
        return expires;
    }

    public int getRefreshExpires() {
        return refreshExpires;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }
}
