package com.alsatia.account.model;

public class AccessTokenResponse {
    private String accessToken;
    private int expires;

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpires() {
        return expires;
    }
}
