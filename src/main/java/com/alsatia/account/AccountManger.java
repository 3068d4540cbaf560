package com.alsatia.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alsatia.account.file.AccountSharedPreference;
import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.account.model.LoginResponse;
import com.alsatia.account.model.UserInfo;
import com.alsatia.account.ui.AccountActivity;
import com.alsatia.account.ui.AccountStateNotifier;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpHeaders;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.utils.StringUtil;
import com.google.gson.JsonObject;

import java.io.File;

/**
 * The signed-in account: its tokens and user, stored in the app's preferences, and the way to the
 * login and register screens.
 */
public class AccountManger {
    private static final AccountManger INSTANCE = new AccountManger();

    public static AccountManger getInstance() {
        return INSTANCE;
    }

    public void toLogin(Context context) {
        start(context, false);
    }

    public void toRegister(Context context) {
        start(context, true);
    }

    private void start(Context context, boolean register) {
        Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra(AccountActivity.EXTRA_REGISTER, register);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean isLogin(Context context) {
        return !StringUtil.isEmpty(AccountSharedPreference.getString(context, "access_token", ""));
    }

    /** Stores the tokens and the user, sets the auth header and tells the screens. */
    public void saveLogin(Context context, LoginResponse response) {
        AccountSharedPreference.saveString(context, "access_token", response.getAccessToken());
        AccountSharedPreference.saveInt(context, "access_token_expires", response.getExpires());
        AccountSharedPreference.saveString(context, "refresh_token", response.getRefreshToken());
        AccountSharedPreference.saveString(context, "user_id", response.getUserId());
        AccountSharedPreference.saveString(context, "user_name", response.getUserName());
        AccountSharedPreference.saveString(context, "user_avatar", response.getAvatar());
        HttpHeaders.addAccessToken(response.getAccessToken());
        AccessTokenVerifyer.onLogin();
        AccountStateNotifier.getInstance().notifyLogin();
    }

    public String getAccessToken(Context context) {
        return AccountSharedPreference.getString(context, "access_token", "");
    }

    /** The refresh token, which gets the user a new access token. */
    public String getRefreshToken(Context context) {
        return AccountSharedPreference.getString(context, "refresh_token", "");
    }

    public String getUserId(Context context) {
        return AccountSharedPreference.getString(context, "user_id", "");
    }

    /** The nickname; empty when the account has none. */
    public String getUserName(Context context) {
        return AccountSharedPreference.getString(context, "user_name", "");
    }

    /** The avatar's URL; empty when the account has none. */
    public String getUserAvatar(Context context) {
        return AccountSharedPreference.getString(context, "user_avatar", "");
    }

    /** Fetches the profile and keeps its nickname and avatar before the callback hears of it. */
    public void requestUserInfo(final Context context, final HttpCallback<UserInfo> callback) {
        HttpTaskUtil.getTask().reqHttpGet(AccountConstant.USER_INFO, null, new AccessTokenVerifyer<UserInfo>() {
            @Override
            public void onSuccess(UserInfo info) {
                AccountSharedPreference.saveString(context, "user_name", info.getUserName());
                AccountSharedPreference.saveString(context, "user_avatar", info.getAvatar());
                callback.onSuccess(info);
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        }, UserInfo.class);
    }

    /** Uploads the image as the new avatar and keeps its URL. */
    public void uploadAvatar(final Context context, File image, final UploadCallback callback) {
        HttpTaskUtil.getTask().reqHttpForm(AccountConstant.UPLOAD_AVATAR, image, null, new AccessTokenVerifyer<UserInfo>() {
            @Override
            public void onSuccess(UserInfo info) {
                AccountSharedPreference.saveString(context, "user_avatar", info.getAvatar());
                callback.onUploadResult(true);
            }

            @Override
            public void onError(String errorMsg) {
                callback.onUploadResult(false);
            }
        }, UserInfo.class);
    }

    public void saveNickname(final Context context, final String nickname, final HttpCallback<String> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("userName", nickname);
        HttpTaskUtil.getTask().reqHttpPost(AccountConstant.SAVE_NICKNAME, body.toString(), new AccessTokenVerifyer<String>() {
            @Override
            public void onSuccess(String response) {
                AccountSharedPreference.saveString(context, "user_name", nickname);
                callback.onSuccess(response);
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        }, String.class);
    }

    /** Forgets the account and its study profile, and tells the screens. */
    public void logout(Context context) {
        clearToken(context);
        AccountSharedPreference.remove(context, "user_id", "user_name", "user_avatar", "user_info");
        AccountStateNotifier.getInstance().notifyLogout();
    }

    public interface UploadCallback {
        void onUploadResult(boolean success);
    }

    public void clearToken(Context context) {
        AccountSharedPreference.remove(context, "access_token", "access_token_expires", "refresh_token");
        HttpHeaders.addAccessToken(null);
    }
}
