package com.alsatia.toefl.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.alsatia.account.AccountManger;
import com.alsatia.account.file.AccountSharedPreference;
import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.BaseActivity;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.UserInfo;
import com.alsatia.toefl.ui.guide.UserInfoCollectionActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. With no one logged in it shows the four pages of the first-install guide; with
 * someone logged in it goes on to the study-info steps or home.
 */
public class SplashActivity extends BaseActivity {
    private static final int GUIDE_PAGES = 4;
    /** The user's study profile; the code named none, so it stands beside saveExamPlanInfo. */
    private boolean mRouting;
    public static final String USER_INFO_URL = "https://api.example/examPlanInfo/findExamPlanInfo";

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
        if (AccountManger.getInstance().isLogin(this) && !mRouting) {
            mRouting = true;
            route();
        }
    }

    /**
     * Fetches the study profile (the cached one when the server can't be reached), then goes to
     * the study-info steps when there is no plan yet, else home.
     */
    private void route() {
        HttpTaskUtil.getTask().reqHttpGet(USER_INFO_URL, null, new AccessTokenVerifyer<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    AccountSharedPreference.saveString(SplashActivity.this, "user_info",
                            new JSONObject(response).getJSONObject("data").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                goOn();
            }

            @Override
            public void onError(String errorMsg) {
                goOn();
            }
        }, String.class);
    }

    private void goOn() {
        UserInfoManager.getInstance().loadUserInfo(this);
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
            UserInfoManager.getInstance().setUserInfo(userInfo);
        }
        if (userInfo.getTargetScore() < 0) {
            UserInfoCollectionActivity.start(this);
        } else {
            HomeActivity.launch(this);
        }
        finish();
    }
}
