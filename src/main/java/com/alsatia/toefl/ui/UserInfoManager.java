/*
 * Keeps the current UserInfo in one lazily created instance for the whole process, filled either
 * directly or by parsing the JSON stored under "user_info" in the account preferences. The score
 * and date setters change that shared object in place and do nothing until one has been set or
 * loaded.
 */
package com.alsatia.toefl.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.alsatia.toefl.model.UserInfo;

import com.alsatia.account.file.AccountSharedPreference;

public class UserInfoManager {
    private static UserInfoManager instance;
    private UserInfo userInfo;

    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    private UserInfoManager() {
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public void setTargetScore(Context context, int targetScore) {
        if (this.userInfo != null) {
            this.userInfo.setTargetScore(targetScore);
        }
    }

    public void setExamDate(int examDate) {
        if (this.userInfo != null) {
            this.userInfo.setExamDate(examDate);
        }
    }

    public void loadUserInfo(Context context) {
        try {
            // If reading or parsing throws, the stack trace is printed and the object held before
            // stays in place.
            this.userInfo = new Gson().fromJson(AccountSharedPreference.getString(context, "user_info", ""), UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
