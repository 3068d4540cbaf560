package com.alsatia.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alsatia.account.file.AccountSharedPreference;
import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.account.model.LoginResponse;
import com.alsatia.account.ui.AccountActivity;
import com.alsatia.account.ui.AccountStateNotifier;
import com.alsatia.net.HttpHeaders;
import com.alsatia.utils.StringUtil;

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

    public void clearToken(Context context) {
        AccountSharedPreference.remove(context, "access_token", "access_token_expires", "refresh_token");
        HttpHeaders.addAccessToken(null);
    }
}
