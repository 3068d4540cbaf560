/*
 * Main screen after login: a bottom navigation bar drives a pager with swiping turned off, holding
 * the learning, news, optional course and personal fragments. onCreate reads the user info before
 * the base class sets up the screen, registers for account changes and checks for an app upgrade.
 * initView wires the tabs and then builds the pages; the course page is added only when showCourse
 * is 1, and otherwise its tab is removed, so menu index and page index stay equal. Selecting a tab
 * moves the pager, and each page change checks the matching menu item and calls that fragment's
 * initData. Logout restarts at the splash screen.
 */
package com.alsatia.toefl.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alsatia.account.ui.AccountStateNotifier;
import com.alsatia.toefl.AnalyticsEvents;
import com.alsatia.toefl.BaseActivity;
import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.UserInfo;
import com.alsatia.toefl.ui.personal.PersonalHomeFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.HomeNewsFragment;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.account.file.AccountSharedPreference;
import unnamed.ResourceManager;
import com.alsatia.utils.ScreenUtils;
import com.alsatia.utils.StringUtil;
import unnamed.UpgradeCallback;
import unnamed.UpgradeManager;

public class HomeActivity extends BaseActivity {
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 0;
    private NavViewPager viewPager;
    private BottomNavigationView bottomNavigation;

    private ExamPagerAdapter pagerAdapter;

    /**
     * Menu item last checked by onPageSelected; null until the first page change.
     */
    private MenuItem checkedItem;
    /**
     * Pages in pager order, filled by setupViewPager; the adapter reads this list by position.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private UserInfo userInfo;

    private AccountStateNotifier.Listener accountListener = new AccountStateNotifier.Listener() {

        @Override
        public void onLogout() {
            // NEW_TASK with CLEAR_TASK removes this activity and the rest of the back stack, and
            // overridePendingTransition(0, 0) skips the animation.
            Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        @Override
        public void onLogin() {

        }
    };

    /**
     * Opens the home screen from another activity with no transition animation.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so userInfo is set before any code the base class runs. When
        // the manager holds none, it is loaded from storage first.
        userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo == null) {
            UserInfoManager.getInstance().loadUserInfo(getApplicationContext());
            userInfo = UserInfoManager.getInstance().getUserInfo();
        }
        super.onCreate(savedInstanceState);
        AccountStateNotifier.getInstance().addListener(accountListener);
        checkAppVersion();
    }

    private void checkAppVersion() {
        // The callbacks show and update dialogs, so each posts its work with runOnUiThread, which
        // runs it at once on the UI thread and otherwise queues it there.
        UpgradeManager.getInstance(getApplicationContext()).checkUpdate("https://api.example/apps/checkVersion", new UpgradeCallback() {
            @Override
            public void onUpdateChecked(final boolean updateAvailable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is shown when no update is available.
                        if (updateAvailable) {
                            UpgradeManager.getInstance(getApplicationContext()).showUpgradeDialog(HomeActivity.this);
                        }
                    }
                });
            }

            @Override
            public void onDownloadStarted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpgradeManager.getInstance(getApplicationContext()).showProgressDialog(HomeActivity.this);
                    }
                });
            }

            @Override
            public void onDownloadProgress(final int percent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpgradeManager.getInstance(getApplicationContext()).updateProgress(HomeActivity.this, percent);
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpgradeManager.getInstance(getApplicationContext()).dismissProgressDialog(HomeActivity.this);
                    }
                });
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.home;
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            // Falls back to the JSON saved under user_info. The empty default means nothing was
            // stored, and null is returned. A parsed result is cached in userInfo.
            String userinfoJson = AccountSharedPreference.getString(this, "user_info", "");
            if (!StringUtil.isEmpty(userinfoJson)) {
                userInfo = new Gson().fromJson(userinfoJson, UserInfo.class);
            }
        }
        return userInfo;
    }

    @Override
    public void initView() {
        viewPager = (NavViewPager) findViewById(R.id.viewpager);
        // Swiping is off and the touch listener below consumes every touch, so pages change only
        // through the tabs and the back key.
        viewPager.setSlidingEnable(false);
        bottomNavigation = (BottomNavigationView) findViewById(R.id.main_bottom_navigation_view);
        BottomNavHelper.setup(bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.tab_home:
                        viewPager.setCurrentItem(0);
                        ScreenUtils.setStatusBarColor(HomeActivity.this, R.color.transparence);
                        break;
                    case R.id.tab_news:
                        viewPager.setCurrentItem(1);
                        trackEvent(AnalyticsEvents.SITUATION);
                        ScreenUtils.setStatusBarColor(HomeActivity.this, R.color.gray_color_9);
                        break;
                    case R.id.tab_curriculum:
                        // The course and personal pages are always the last two, so their indexes
                        // come from the menu size: with four tabs they are 2 and 3. When the
                        // course tab is removed, the personal tab gets 3 - 1 = 2, the third page.
                        viewPager.setCurrentItem(bottomNavigation.getMenu().size() - 2);
                        ScreenUtils.setStatusBarColor(HomeActivity.this, R.color.gray_color_9);
                        reportCourseIntroClick();
                        trackEvent(AnalyticsEvents.HOME_COURSE);
                        break;
                    case R.id.tab_self:
                        viewPager.setCurrentItem(bottomNavigation.getMenu().size() - 1);
                        ScreenUtils.setStatusBarColor(HomeActivity.this, R.color.gray_color_9);
                        break;
                }
                // Returning false keeps the view from marking the item itself; onPageSelected sets
                // the checked item instead.
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (checkedItem != null) {
                    checkedItem.setChecked(false);
                } else {
                    // On the first change no item is recorded yet, so the first item, checked at
                    // start, is cleared.
                    bottomNavigation.getMenu().getItem(0).setChecked(false);
                }
                // Menu position matches page position because the course tab is removed whenever
                // its fragment is left out.
                checkedItem = bottomNavigation.getMenu().getItem(position);
                checkedItem.setChecked(true);
                BaseFragment baseFragment = (BaseFragment) pagerAdapter.getItem(position);
                // initData runs on every selection of the page, not only the first.
                baseFragment.initData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch before the pager can react.
                return true;
            }
        });

        // Built after the listeners are set, and it may remove the course tab from the menu.
        setupViewPager(viewPager);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Cleared first so that calling this again does not add the pages twice.
        fragments.clear();
        fragments.add(new LearningCenterFragment());
        fragments.add(new HomeNewsFragment());
        // The course page is added only when showCourse is 1. Any other value, or no user info,
        // removes the course tab so the menu and the pages keep the same count.
        if (getUserInfo() != null && getUserInfo().getShowCourse() == 1) {
            CurriculumFragment courseFragment = new CurriculumFragment();
            courseFragment.setUrl(getUserInfo().getCourseUrl());
            fragments.add(courseFragment);
        } else {
            bottomNavigation.getMenu().removeItem(R.id.tab_curriculum);
        }
        PersonalHomeFragment personalHomeFragment = new PersonalHomeFragment();
        // The personal page gets the same user info, which is null when none is stored.
        personalHomeFragment.setUserInfo(getUserInfo());
        fragments.add(personalHomeFragment);


        // getItem returns the instances kept in fragments, by position, instead of creating new
        // fragments.
        pagerAdapter = new ExamPagerAdapter(getSupportFragmentManager(), null, fragments) {
            @Override
            public Fragment getItem(int position) {
                return fragmentAt(position);
            }

            public BaseFragment fragmentAt(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * requestPermissions and shouldShowRequestPermissionRationale exist from API 23, so this must
     * only be called on such devices.
     */
    @TargetApi(23)
    public void requestPermission(String permission, int requestCode) {
        if (shouldShowRequestPermissionRationale(permission)) {
            // No rationale is shown; the permission is requested either way.
        }
        requestPermissions(new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled; other codes fall through.
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permission was granted
                        onPermissionGranted();
                    } else {
                        // Denial shows a short toast; an empty result, from a cancelled request,
                        // does nothing.
                        Toast.makeText(this, "下载功能已禁用", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }

    private void onPermissionGranted() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    protected void onDestroy() {
        // Lets the course fragment destroy its web fragment before the activity goes away.
        for (BaseFragment fragment : fragments) {
            if (fragment != null && fragment instanceof CurriculumFragment) {
                ((CurriculumFragment) fragment).destoryWebFragment();
            }
        }
        ResourceManager.getInstance(this).release();
        // Unregisters the listener added in onCreate, so logout events no longer reach this
        // activity after it is destroyed.
        AccountStateNotifier.getInstance().removeListener(accountListener);
        super.onDestroy();
    }

    //home back to tab
    @Override
    public void onBackPressed() {
        // Back returns to the first tab first, restoring its transparent status bar, and leaves
        // the activity only from that tab.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            ScreenUtils.setStatusBarColor(this, R.color.transparence);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Posts a click record with enrollActivityID CourseIntro and actionType 0 when the course tab
     * is chosen; the reply is not used.
     */
    private void reportCourseIntroClick() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enrollActivityID", "CourseIntro");
            jsonObject.put("actionType", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpTaskUtil.getTask().reqHttpPost("https://api.example/enrollActivities/saveClickAction", jsonObject.toString(), new HttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                handleResponse(s);
            }

            @Override
            public void onError(String err) {

            }

            public void handleResponse(String s) {

            }

        }, String.class);
    }
}
