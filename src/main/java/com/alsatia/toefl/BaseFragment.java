package com.alsatia.toefl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens. Subclasses name their layout with getLayoutRes and find their views in
 * initUI or initView; mContainer is the inflated view, and mHandler a main-thread handler whose
 * messages reach handleMessage.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected View mContainer;
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseFragment.this.handleMessage(msg);
        }
    };

    public int getLayoutRes() {
        return 0;
    }

    protected void initUI(View view) {
    }

    protected void initView(View view) {
    }

    /** Loads the screen's data; the host calls it when the page is shown. */
    public void initData() {
        onFragmentSelected();
    }

    public void onFragmentSelected() {
    }

    /** Returns true when the screen has handled Back itself. */
    public boolean onBackPressed() {
        return false;
    }

    protected void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
    }

    protected void onEvent(String eventId) {
        trackEvent(eventId);
    }

    protected void trackEvent(String eventId) {
        MobclickAgent.onEvent(getContext(), eventId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContainer = inflater.inflate(getLayoutRes(), container, false);
        initUI(mContainer);
        initView(mContainer);
        return mContainer;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
