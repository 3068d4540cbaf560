/*
 * Feeds a view pager a fixed list of fragments and their tab titles, matched by position. The page
 * count comes only from the fragment list, so a null or shorter title list just gives blank titles
 * for the extra pages.
 */
package com.alsatia.toefl.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alsatia.toefl.BaseFragment;

import java.util.List;

public class ExamPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;
    private List<String> titles;

    public ExamPagerAdapter(FragmentManager fm, List<String> titleList, List<BaseFragment> fragmentList) {
        super(fm);
        this.fragments = fragmentList;
        this.titles = titleList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With three fragments and two titles, for example, page 2 gets the empty title instead of
        // an index error.
        return (this.titles == null || this.titles.size() <= position) ? "" : this.titles.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }
}
