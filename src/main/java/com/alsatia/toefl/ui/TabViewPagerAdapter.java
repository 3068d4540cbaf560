/*
 * Supplies a fixed list of fragments as ViewPager pages, with tab titles taken from a parallel
 * list of strings.
 */
package com.alsatia.toefl.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;


import java.util.List;

public class TabViewPagerAdapter extends FragmentPagerAdapter {
    private List<? extends Fragment> mFragments;
    private List<String> mTabIndicators;

    public TabViewPagerAdapter(FragmentManager fm, List<String> tabIndicators, List<? extends Fragment> fragments) {
        super(fm);
        this.mFragments = fragments;
        this.mTabIndicators = tabIndicators;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing or shorter title list yields an empty title; for example, three fragments and
        // two titles give "" for position 2.
        return (mTabIndicators != null && mTabIndicators.size() > position) ? mTabIndicators.get(position) : "";
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
