/*
 * Builds the login screen: a title bar whose right-hand button requests registration, above a
 * two-tab pager that switches between account login and message login. initUI finds the views,
 * labels the title bar, then builds the tab titles, pages and adapter before linking the tab strip
 * to the pager. The hosting context must implement LoginFragmentListener; onAttach stores it,
 * onDetach clears it, and register clicks are forwarded to it.
 */
package com.alsatia.account.ui;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatia.account.R;
import com.alsatia.account.ui.base.BaseFragment;
import com.alsatia.toefl.ui.TabViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends BaseFragment implements View.OnClickListener{

    private TabLayout mLoginTab;
    public TextView mTitle;
    public TextView mRightBtn;
    public ViewPager mViewPager;

    private TabViewPagerAdapter mContentPagerAdapter;
    /**
     * Tab titles, matched by index with mTabFragments: position 0 is account login and position 1
     * is message login, so both lists must change together.
     */
    private List<String> mTabIndicators;
    private List<Fragment> mTabFragments;

    /**
     * Host set in onAttach and cleared in onDetach; onClick checks it for null so a click while
     * detached does nothing.
     */
    private LoginFragmentListener mListener;

    public LoginFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initUI(View view) {

        mLoginTab = (TabLayout) view.findViewById(R.id.login_tablayout);
        mViewPager = (ViewPager) view.findViewById(R.id.login_content);
        mTitle = (TextView) view.findViewById(R.id.account_title_layout_title);
        mRightBtn = (TextView) view.findViewById(R.id.account_title_layout_right_btn);

        mRightBtn.setOnClickListener(this);
        mTitle.setText(getActivity().getResources().getString(R.string.account_login));
        mRightBtn.setText(getActivity().getResources().getString(R.string.account_register));
        mRightBtn.setVisibility(View.VISIBLE);
        // initContent runs first because it sets the pager adapter that the tab layout reads its
        // tab titles from when linked to the pager.
        initContent();
        initTab();
    }

    private void initTab() {
        mLoginTab.setupWithViewPager(mViewPager);
    }

    private void initContent() {

        mTabIndicators = new ArrayList<>();
        mTabIndicators.add(getString(R.string.account_account_login));
        mTabIndicators.add(getString(R.string.account_message_login));

        // The tab layout's first child is treated as the LinearLayout that holds the tab views, so
        // the divider is drawn only between the two tabs, with a padding of 28 pixels.
        LinearLayout linearLayout = (LinearLayout) mLoginTab.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.layout_divider_vertical));
        linearLayout.setDividerPadding(28);

        mTabFragments = new ArrayList<>();

        mTabFragments.add(new AccountLoginFragment());

        mTabFragments.add(new MessageLoginFragment());


        // The child fragment manager makes this fragment the owner of the two tab pages.
        mContentPagerAdapter = new TabViewPagerAdapter(getChildFragmentManager(), mTabIndicators, mTabFragments);
        mViewPager.setAdapter(mContentPagerAdapter);
        mLoginTab.setupWithViewPager(mViewPager);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails on attach when the host lacks the listener, so a missing implementation shows up
        // at once rather than as lost register clicks.
        if (context instanceof LoginFragmentListener) {
            mListener = (LoginFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement LoginFragmentListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_title_layout_right_btn) {

            if (mListener != null) {
                mListener.onLoginFRegisterBtnClick();
            }
        }
    }

    public interface LoginFragmentListener {

        void onLoginFRegisterBtnClick();
    }
}
