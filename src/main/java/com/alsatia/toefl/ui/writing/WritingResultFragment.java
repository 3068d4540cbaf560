/*
 * Shows the result of a finished writing task: the time spent and a two-tab pager holding the
 * user's essay and the reference essay. The caller must call setData before the view is built,
 * because initView reads title and question straight away. The bottom bar appears only while the
 * first tab is settled, and tapping it hands control back to the host WritingActivity's editor.
 * When the fragment is shown again, onHiddenChanged refreshes the time and the user's essay page,
 * which may have changed in the editor.
 */
package com.alsatia.toefl.ui.writing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.toefl.AnalyticsEvents;
import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.writing.WritingQuestion;
import com.alsatia.toefl.ui.view.AdaptiveNavViewPager;
import com.alsatia.toefl.ui.view.PassageTitleBar;

import java.util.ArrayList;
import java.util.List;

import com.alsatia.utils.StringUtil;

public class WritingResultFragment extends BaseFragment {
    private PassageTitleBar titleBar;
    private String title;
    private ImageView incentiveIcon;
    private TextView answerTimeView;    //累计用时
    private TabLayout tabLayout;
    private View bottomLayout;
    private AdaptiveNavViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Order matters: index 0 is the user's essay and index 1 the reference essay, which page
     * titles, the bottom bar rule and onHiddenChanged all rely on.
     */
    private List<ArticleFragment> pages = new ArrayList<>();

    private WritingQuestion question;
    private WritingActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a WritingActivity; any other host throws
        // ClassCastException here.
        activity = (WritingActivity) getActivity();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_writing_result;
    }

    @Override
    protected void initView(View parent) {
        titleBar = parent.findViewById(R.id.titlebar);
        titleBar.setTitle(title);
        titleBar.setOnTitleBarClickListener(
                new PassageTitleBar.OnTitleBarClickListener() {
                    @Override
                    public void onBackClick() {
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void onMenuClick(View view) {

                    }

                    @Override
                    public void onTitleClick() {

                    }
                }
        );

        answerTimeView = parent.findViewById(R.id.tv_answer_time);
        incentiveIcon = parent.findViewById(R.id.iv_incentive);

        // question must already be set through setData, or this dereference fails.
        answerTimeView.setText(StringUtil.formatTime(question.getCostTime()));
        bottomLayout = parent.findViewById(R.id.bottom_layout);
        bottomLayout.setVisibility(View.VISIBLE);
        // Clicks on the bar reach this fragment's onClick, which switches to the editor.
        bottomLayout.setOnClickListener(this);

        viewPager = parent.findViewById(R.id.viewpager);
        tabLayout = parent.findViewById(R.id.tab_layout);
        // Tabs take their labels from the adapter's getPageTitle, so they show "user" and "system"
        // article titles once the adapter is set below.
        tabLayout.setupWithViewPager(viewPager);

        // Page 0 holds the user's own answer.
        ArticleFragment fragment = new ArticleFragment();
        fragment.setData(question.getUserAnswer());
        pages.add(fragment);

        // Page 1 holds the reference answer text.
        fragment = new ArticleFragment();
        fragment.setData(question.getAnswerText());
        pages.add(fragment);

        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getFragment(position);
            }

            public BaseFragment getFragment(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Positions past 1 fall back to the default title, though only two pages are ever
                // added here.
                if (position == 0) {
                    return getString(R.string.user_arcticle);
                } else if (position == 1) {
                    return getString(R.string.sys_arcticle);
                } else {
                    return super.getPageTitle(position);
                }
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The bar belongs to the user's essay only, so selecting page 1 hides it.
                bottomLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager's dragging state and 0 its idle state; the bar hides while
                // a drag is under way and is restored on idle only if the pager came to rest on
                // page 0, while the settling state leaves it as it is.
                if (state == 1) {
                    bottomLayout.setVisibility(View.GONE);
                } else if (state == 0) {
                    bottomLayout.setVisibility(viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
                }

            }
        });

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

    }

    /**
     * Must be called before the fragment's view is created, since initView uses both values
     * without checks.
     */
    public void setData(String title, WritingQuestion question) {
        this.title = title;
        this.question = question;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_layout:
                // Slides the editing fragment in and records an analytics event for the edit
                // action.
                activity.showWritingFragment(R.anim.right_in, R.anim.right_out);
                trackEvent(AnalyticsEvents.WRITING_EDIT);
                break;
        }
        // The base class still sees every click, including ones not handled above.
        super.onClick(v);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // pages only holds more than one page after initView has run, so this guard skips
        // refreshing before the view exists; only the time and page 0 are refreshed because the
        // reference essay does not change.
        if (!hidden && isAdded() && pages.size() > 1) {
            answerTimeView.setText(StringUtil.formatTime(question.getCostTime()));
            pages.get(0).setData(question.getUserAnswer());
        }
    }
}
