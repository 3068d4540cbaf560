/*
 * Holds the login flag and token for a word book user and turns them into a React Native map;
 * initToken fills the token strings from AccountManger.
 */
package com.alsatia.toefl.model.words;

import android.content.Context;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.alsatia.account.AccountManger;

import java.io.Serializable;

public class WordBookUser implements Serializable{

    /**
     * Package-private fields; code outside this package reaches them only through the getters and
     * setters.
     */
    boolean isLoggedIn;
    WordBookToken Token;

    public WordBookUser() {
        // isLoggedIn starts true even before initToken has run, and only setLoggedIn changes it.
        this.isLoggedIn = true;
        this.Token = new WordBookToken();
    }

    /**
     * Fills the access token, the refresh token (from getRefreshToken) and the user ID; the
     * expiry fields keep their defaults. Call this before toWritableMap, or those strings are sent
     * as null.
     */
    public void initToken(Context mContext) {
        Token.AccessToken = AccountManger.getInstance().getAccessToken(mContext);
        Token.RefreshToken = AccountManger.getInstance().getRefreshToken(mContext);
        Token.UserID = AccountManger.getInstance().getUserId(mContext);
    }

    /**
     * Writes {"isLoggedIn": flag, "Token": {...}} with all five token fields, the two expiry
     * values as ints.
     */
    public WritableMap toWritableMap() {
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putBoolean("isLoggedIn", isLoggedIn);

        WritableMap tokenMap = new WritableNativeMap();
        tokenMap.putString("RefreshToken", Token.getRefreshToken());
        tokenMap.putInt("RefreshTokenExpires", Token.getRefreshTokenExpires());
        tokenMap.putString("AccessToken", Token.getAccessToken());
        tokenMap.putInt("AccessTokenExpires", Token.getAccessTokenExpires());
        tokenMap.putString("UserID", Token.getUserID());

        writableMap.putMap("Token", tokenMap);

        return writableMap;
    }


    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    public WordBookToken getToken() {
        return Token;
    }

    /**
     * Token must be non-null when toWritableMap runs, because each token field is read through it.
     */
    public void setToken(WordBookToken token) {
        Token = token;
    }
}
