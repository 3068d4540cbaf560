/*
 * Renders one page of the first-install guide. setData must run before the view is built, because
 * initUI reads the index to pick the title, text and image. Only the last page shows the login and
 * register buttons. Taps on those buttons open the matching account screen and are then passed on
 * to the base class.
 */
package com.alsatia.toefl.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.account.AccountManger;
import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;

public class NewInstallFragment extends BaseFragment {
    private TextView mTitle;
    private TextView mContent;
    private ImageView mGuideImageView;
    private int mIndex;
    private int mTotalPages;
    private View mLogin;
    private View mRegister;

    /**
     * index is this page's zero-based position and size is the page count; both are read only when
     * the view is built.
     */
    public void setData(int index,int size){
        mIndex = index;
        mTotalPages = size;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.new_install_guide;
    }

    @Override
    protected void initUI(View view) {
        mTitle = (TextView) view.findViewById(R.id.title);
        mContent = (TextView) view.findViewById(R.id.content);
        mGuideImageView = (ImageView) view.findViewById(R.id.guide_image);
        mLogin = view.findViewById(R.id.login);
        mRegister = view.findViewById(R.id.register);
        View loginLayout = view.findViewById(R.id.login_layout);
        // With size 4, only index 3 is the last page, so only that page shows the login layout.
        if (mIndex == mTotalPages - 1) {
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
        }
        showContent();
        mLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);
    }

    /**
     * Indices 0 to 3 map to guide resources 1 to 4; any other index leaves the views as the layout
     * defines them.
     */
    private void showContent(){
        switch (mIndex){
            case 0:
                mTitle.setText(R.string.guide_1_title);
                mContent.setText(R.string.guide_1_content);
                mGuideImageView.setImageResource(R.drawable.new_install_guide1);
                break;

            case 1:
                mTitle.setText(R.string.guide_2_title);
                mContent.setText(R.string.guide_2_content);
                mGuideImageView.setImageResource(R.drawable.new_install_guide2);
                break;

            case 2:
                mTitle.setText(R.string.guide_3_title);
                mContent.setText(R.string.guide_3_content);
                mGuideImageView.setImageResource(R.drawable.new_install_guide3);
                break;

            case 3:
                mTitle.setText(R.string.guide_4_title);
                mGuideImageView.setImageResource(R.drawable.new_install_guide4);
                mContent.setText(R.string.guide_4_content);
                break;
        }
    }

    /**
     * Both buttons pass the hosting activity to AccountManger, and neither finishes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                AccountManger.getInstance().toRegister(getActivity());
                // Passing zero for both animations turns off the activity transition animation.
                getActivity().overridePendingTransition(0, 0);
                break;

            case R.id.login:
                AccountManger.getInstance().toLogin(getActivity());
                getActivity().overridePendingTransition(0, 0);
                break;
        }
        super.onClick(v);
    }
}
