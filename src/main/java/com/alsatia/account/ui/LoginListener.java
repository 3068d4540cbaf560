package com.alsatia.account.ui;

import com.alsatia.account.model.LoginResponse;

public interface LoginListener {
    void onLoginSuccess(LoginResponse response);
}
