/*
 * Holds an access token, a refresh token, their expiry numbers and a user ID. WordBookUser fills
 * the three strings and writes all five values into its React Native map.
 */
package com.alsatia.toefl.model.words;

import java.io.Serializable;

public class WordBookToken implements Serializable {

    public String  RefreshToken;
    public int     RefreshTokenExpires;
    public String  AccessToken;
    public int     AccessTokenExpires;
    public String  UserID;

    /**
     * The expiry fields start at these fixed values and the strings start at null. initToken in
     * WordBookUser sets only the strings, so these defaults are sent unless a setter changes them.
     */
    public WordBookToken() {
        this.RefreshTokenExpires = 7776000;
        this.AccessTokenExpires = 2592000;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        RefreshToken = refreshToken;
    }

    public int getRefreshTokenExpires() {
        return RefreshTokenExpires;
    }

    public void setRefreshTokenExpires(int refreshTokenExpires) {
        RefreshTokenExpires = refreshTokenExpires;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public int getAccessTokenExpires() {
        return AccessTokenExpires;
    }

    public void setAccessTokenExpires(int accessTokenExpires) {
        AccessTokenExpires = accessTokenExpires;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}
