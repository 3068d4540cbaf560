package com.alsatia.toefl.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.alsatia.account.AccountManger;
import com.alsatia.toefl.BaseActivity;
import com.alsatia.toefl.R;

/**
 * The launcher. With no one logged in it shows the four pages of the first-install guide; with
 * someone logged in it goes on.
 */
public class SplashActivity extends BaseActivity {
    private static final int GUIDE_PAGES = 4;

    @Override
    public int getLayoutRes() {
        return R.layout.splash;
    }

    @Override
    public void initView() {
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                NewInstallFragment fragment = new NewInstallFragment();
                fragment.setData(position, GUIDE_PAGES);
                return fragment;
            }

            @Override
            public int getCount() {
                return GUIDE_PAGES;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AccountManger.getInstance().isLogin(this)) {
            route();
        }
    }

    private void route() {
    }
}
