/*
 * Base activity that inflates the subclass's layout, then calls the initView and initData hooks in
 * that order, and reports each resume and pause to MobclickAgent.
 */
package com.alsatia.toefl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's activities: sets getLayoutRes() as the content, then runs initView and
 * initData.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public abstract int getLayoutRes();

    public void initView() {
    }

    public void initData() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, so that views can be looked up there.
        setContentView(getLayoutRes());
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the MobclickAgent.onPause call in onPause; each resume report needs its
        // matching pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
    }

    protected void trackEvent(String eventId) {
        MobclickAgent.onEvent(this, eventId);
    }
}
