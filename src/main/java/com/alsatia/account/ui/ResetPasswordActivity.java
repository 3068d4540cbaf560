package com.alsatia.account.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alsatia.account.R;

/**
 * Find password: the phone and its code, then the new password.
 */
public class ResetPasswordActivity extends AppCompatActivity implements FindPasswordFragment.FindPasswordFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.account_container, FindPasswordFragment.newInstance()).commit();
        }
    }

    @Override
    public void onFindPwFNextClick(String token) {
        getSupportFragmentManager().beginTransaction().replace(R.id.account_container, ResetPasswordFragment.newInstance(token)).commit();
    }
}
