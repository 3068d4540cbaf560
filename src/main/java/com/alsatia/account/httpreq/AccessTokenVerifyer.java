/*
 * Catches failed HTTP responses whose body is JSON with a `code` field and, for two codes, either
 * starts a login or fetches a new access token with the stored refresh token. Each failed
 * request's callback is queued. A shared static flag makes sure that only the first such error
 * starts the work, while later ones only join the queue. A successful refresh stores the new token
 * and expiry, puts the token into the headers and asks every queued callback to `autoRetry`;
 * `onLogin` does the same after a login. A failed refresh clears the tokens, opens login and fails
 * every queued callback.
 */
package com.alsatia.account.httpreq;

import com.alsatia.AlsatiaSDK;
import com.alsatia.UninitializedException;
import com.alsatia.account.AccountConstant;
import com.alsatia.account.AccountManger;
import com.alsatia.account.file.AccountSharedPreference;
import com.alsatia.account.model.AccessTokenResponse;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpHeaders;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.net.retrofit.RetrofitCallback;
import com.alsatia.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccessTokenVerifyer<T> extends HttpCallback<T> {

    /**
     * This flag is shared by every instance. While a login or refresh runs, later auth errors only
     * queue their callback; it is cleared when that login or refresh ends.
     */
    private static boolean mRequesting = false;
    /**
     * Callbacks of requests waiting for a login or refresh to end. It is only changed inside the
     * class-locked methods `refreshAccessToken` and `takeWaiting`.
     */
    private static List<RetrofitCallback> mCallbacks = new ArrayList<>();

    /**
     * Returns true only when the message is non-empty and `refreshAccessToken` took over its
     * callback; an empty message returns false without being parsed.
     */
    @Override
    public boolean intercept(String errorMsg, RetrofitCallback callback) {
        return !StringUtil.isEmpty(errorMsg) && refreshAccessToken(errorMsg, callback);
    }

    /**
     * Synchronized on the class, so checking and setting the flag and adding to the queue happen
     * as one step against `takeWaiting`. Text that is not JSON, JSON without `code`, or any other
     * code returns false.
     */
    public synchronized static boolean refreshAccessToken(String errorMsg, RetrofitCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(errorMsg);
            if (jsonObject.has("code")) {
                int code = (int) jsonObject.get("code");
                if (code == 10401) { //登录
                    // The callback is queued before the flag check, so a request that fails while
                    // a login is already running still gets retried when that login ends.
                    mCallbacks.add(callback);
                    if (mRequesting) {
                        return true;
                    }
                    mRequesting = true;
                    // The flag stays set after this call; it is cleared only when `onLogin` or a
                    // refresh result drains the queue.
                    AccountManger.getInstance().toLogin(AlsatiaSDK.getApplicationContext());
                    return true;
                } else if (code == 10460) { //刷新token
                    mCallbacks.add(callback);
                    if (mRequesting) {
                        return true;
                    }
                    mRequesting = true;
                    return getAccessToken();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UninitializedException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean getAccessToken() {

        try {
            String url = AccountConstant.GET_ACCESSTOKEN;
            Map<String, String> map = new HashMap<>();
            // An empty string is sent when no refresh token is stored.
            map.put("refreshToken", AccountSharedPreference.getString(AlsatiaSDK.getApplicationContext(), "refresh_token", ""));
            HttpTaskUtil.getTask().reqHttpGet(HttpHeaders.getHeaders(), url, map, new HttpCallback<AccessTokenResponse>() {

                @Override
                public void onSuccess(AccessTokenResponse response) {
                    try {
                        // The token and expiry are saved, and the token is added to the headers,
                        // before `retryWaiting` runs the queued requests again.
                        AccountSharedPreference.saveString(AlsatiaSDK.getApplicationContext(), "access_token", response.getAccessToken());
                        AccountSharedPreference.saveInt(AlsatiaSDK.getApplicationContext(), "access_token_expires", response.getExpires());
                        HttpHeaders.addAccessToken(response.getAccessToken());
                    } catch (UninitializedException e) {
                        e.printStackTrace();
                    }
                    retryWaiting();
                }

                @Override
                public void onError(String errorMsg) {
                    try {
                        // The drained requests are failed with a fixed message rather than
                        // retried, even though a new login is opened here.
                        AccountManger.getInstance().clearToken(AlsatiaSDK.getApplicationContext());
                        AccountManger.getInstance().toLogin(AlsatiaSDK.getApplicationContext());
                    } catch (UninitializedException e) {
                        e.printStackTrace();
                    }
                    List<RetrofitCallback> waiting = takeWaiting();
                    for (RetrofitCallback callback : waiting) {
                        callback.onFailure("access token failed");
                    }
                }

                @Override
                public void onError(int code, String errorMsg) {
                    super.onError(code, errorMsg);
                    // The two-argument error form ends in the same cleanup as the one-argument
                    // form.
                    onError(errorMsg);
                }
            }, AccessTokenResponse.class);
        } catch (UninitializedException e) {
            e.printStackTrace();
        }
        return mRequesting;
    }

    /** Called after a login: the requests that waited for it are sent again. */
    public static void onLogin() {
        retryWaiting();
    }

    private static void retryWaiting() {
        // `takeWaiting` hands back a copy and releases the class lock before `autoRetry` runs. A
        // retry that fails auth again can therefore enter `refreshAccessToken` and start a new
        // round.
        for (RetrofitCallback callback : takeWaiting()) {
            callback.autoRetry();
        }
    }

    /**
     * Copies the queue, empties it and resets the flag in one locked step; this is the only place
     * the flag goes back to false.
     */
    private synchronized static List<RetrofitCallback> takeWaiting() {
        List<RetrofitCallback> waiting = new ArrayList<>(mCallbacks);
        mCallbacks.clear();
        mRequesting = false;
        return waiting;
    }
}
