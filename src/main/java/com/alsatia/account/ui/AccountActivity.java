package com.alsatia.account.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.alsatia.account.AccountManger;
import com.alsatia.account.R;
import com.alsatia.account.model.LoginResponse;

/**
 * Hosts the login, register and set-password screens and moves between them.
 */
public class AccountActivity extends AppCompatActivity implements LoginFragment.LoginFragmentListener, LoginListener,
        RegisterFragment.RegisterFragmentListener, SetPasswordFragment.SetPassWordFragmentListener {
    public static final String EXTRA_REGISTER = "register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        if (savedInstanceState == null) {
            show(getIntent().getBooleanExtra(EXTRA_REGISTER, false) ? RegisterFragment.newInstance() : LoginFragment.newInstance());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.account_container, fragment).commit();
    }

    @Override
    public void onLoginFRegisterBtnClick() {
        show(RegisterFragment.newInstance());
    }

    @Override
    public void onLoginSuccess(LoginResponse response) {
        AccountManger.getInstance().saveLogin(this, response);
        finish();
    }

    @Override
    public void onRegisterClick(String validateToken) {
        show(SetPasswordFragment.newInstance(validateToken));
    }

    @Override
    public void onRegisterFLoginClick() {
        show(LoginFragment.newInstance());
    }

    @Override
    public void onRegistSuccess() {
        show(LoginFragment.newInstance());
    }

    @Override
    public void onSetPassWordFLoginClick() {
        show(LoginFragment.newInstance());
    }
}
