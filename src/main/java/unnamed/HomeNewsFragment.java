/*
 * Hosts three tabbed pages under a TabLayout and ViewPager, with top padding equal to the status
 * bar height. initView builds the tabs and initData marks the fragment resumed. Whichever of the
 * two runs second calls setupPager, and the pagerInitialized flag limits that to one call per
 * instance. setupPager posts to mHandler, so the adapter and listeners attach on a later pass of
 * the message loop. It then links tab selection and page swipes in both directions.
 */
package unnamed;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alsatia.toefl.AnalyticsEvents;
import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.ui.news.MachineFragment;
import com.alsatia.toefl.ui.news.MemoriesFragment;
import com.alsatia.toefl.ui.news.ParsingFragment;
import com.alsatia.utils.ScreenUtils;

/**
 * 考试资讯
 */
public class HomeNewsFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Tab count and adapter page count both come from this array's length, but HomePagerAdapter
     * builds pages only for positions 0 to 2, so the two must stay in step.
     */
    private String[] tabTitles = new String[]{"考试回忆", "真题解析", "机经"};
    /**
     * resumed is set only by initData; pagerInitialized is set before the pager is built and never
     * cleared.
     */
    private boolean resumed = false;
    private boolean pagerInitialized;

    public HomeNewsFragment() {

    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_home_news;
    }

    @Override
    protected void initView(View rootView) {
        rootView.setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);

        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabTextColors(getResources().getColor(R.color.black_color_content_0), getResources().getColor(R.color.color_ff8800));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_ff8800));
        tabLayout.setSelectedTabIndicatorHeight((int) getResources().getDimension(R.dimen.font_size_3));

        // Covers the case where initData already ran before the view existed.
        if (resumed && !pagerInitialized) {
            setupPager();
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when
     * the name is not found, and the method then yields 0 pixels.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    public void initData() {
        super.initData();

        resumed = true;
        // While the fragment is not attached, building the pager is left to initView, which will
        // then see resumed set.
        if (isAdded() && !pagerInitialized) {
            setupPager();
        }
    }

    private void setupPager() {
        pagerInitialized = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager(), tabTitles));
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                // A limit of 3 with three pages keeps every page alive once created, so swiping
                // never destroys a page's state.
                viewPager.setOffscreenPageLimit(3);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        viewPager.setCurrentItem(tab.getPosition());
                        // Only pages 1 and 2 send an analytics event; selecting page 0 sends none.
                        switch (tab.getPosition()) {
                            case 1:
                                trackEvent(AnalyticsEvents.SITUATION_REAL);
                                break;
                            case 2:
                                trackEvent(AnalyticsEvents.SITUATION_EXPERIENCE);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContainer = null;
    }

    public class HomePagerAdapter extends FragmentStatePagerAdapter {

        private String[] titles;

        public HomePagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        /**
         * Creates a new fragment each time the state adapter asks; any position outside 0 to 2
         * returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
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
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

    }

}
