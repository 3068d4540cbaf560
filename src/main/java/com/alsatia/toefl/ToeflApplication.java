package com.alsatia.toefl;

import android.app.Application;

import com.alsatia.AlsatiaSDK;
import com.alsatia.account.file.AccountSharedPreference;
import com.alsatia.net.HttpHeaders;

public class ToeflApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AlsatiaSDK.init(this);
        HttpHeaders.addAccessToken(AccountSharedPreference.getString(this, "access_token", ""));
    }
}
