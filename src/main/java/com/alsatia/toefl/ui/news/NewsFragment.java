/*
 * Hosts three tabs whose pages are MemoriesFragment, ParsingFragment and MachineFragment, with a
 * TabLayout and a ViewPager kept in step. Page setup is lazy: showData runs once, after the
 * fragment has been selected and its UI built, whichever of onFragmentSelected and initUI comes
 * second. mHasInit stops repeat setup, and tab selections also send analytics events.
 */
package com.alsatia.toefl.ui.news;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.AnalyticsEvents;
import com.alsatia.utils.ScreenUtils;

public class NewsFragment extends BaseFragment {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * The order matches getItem's positions, and the array length sets the page count.
     */
    private String[] tabTitle = new String[]{"考试回忆", "真题解析", "机经"};

    private boolean mHasInit;
    private boolean mCanShowData = false;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_home_news;
    }

    @Override
    protected void initUI(View rootView) {
        // Top padding equal to the status-bar height keeps the tabs below the status bar.
        rootView.setPadding(0,ScreenUtils.getStatusBarHeight(getActivity()),0,0);
        mViewPager = rootView.findViewById(R.id.view_pager);
        mTabLayout = rootView.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabTitle.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(tabTitle[i]));
        }
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabTextColors(getResources().getColor(R.color.black_color_content_0),
                getResources().getColor(R.color.color_ff8800));
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_ff8800));
        mTabLayout.setSelectedTabIndicatorHeight((int) getResources().getDimension(R.dimen.font_size_3));
        // Covers selection that arrived before the views were built.
        if (mCanShowData && !mHasInit){
            showData();
        }
    }


    /**
     * Reads the platform's status_bar_height dimension; returns 0 when the resource id is not
     * found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onFragmentSelected() {
        super.onFragmentSelected();
        mCanShowData = true;
        // When selection comes before the fragment is added, showData is left to initUI through
        // mCanShowData.
        if (isAdded() && !mHasInit){
            showData();
        }
    }

    private void showData() {
        // Set before posting, so a second call before the Runnable runs cannot attach a second
        // adapter.
        mHasInit = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setAdapter(new MyFragmentStatePagerAdapter(getChildFragmentManager(), tabTitle));
                mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
                // With three pages, a limit of 3 keeps each created page alive instead of
                // destroying and recreating it on swipes.
                mViewPager.setOffscreenPageLimit(3);
                mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        mViewPager.setCurrentItem(tab.getPosition());
                        // Events are sent for tabs 1 and 2; selecting the first tab sends none.
                        switch (tab.getPosition()) {
                            case 1:
                                onEvent(AnalyticsEvents.SITUATION_REAL);
                                break;
                            case 2:
                                onEvent(AnalyticsEvents.SITUATION_EXPERIENCE);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        });
    }


    public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        private String[] tabTitles;

        public MyFragmentStatePagerAdapter(FragmentManager fm, String[] title) {
            super(fm);
            this.tabTitles = title;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
                case 0:
                    fragment = new MemoriesFragment();
                    break;
                case 1:
                    fragment = new ParsingFragment();
                    break;
                case 2:
                    fragment = new MachineFragment();
                    break;
                default:
                    // Only positions 0 to 2 have pages; getCount returns 3 for this title array,
                    // so the default is not reached.
                    fragment = null;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the inherited container reference after the base teardown.
        mContainer = null;
    }
}
