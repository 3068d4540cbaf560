/*
 * Shows one page of the first-run guide. The page index picks the title, text and picture, and
 * only the last page shows the login and register buttons, which open the account screens.
 * setPageInfo must be called before initView runs, because both the login-area choice and the
 * content read the stored index and count.
 */
package com.alsatia.toefl.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;

import com.alsatia.account.AccountManger;

/**
 * 新手指引界面
 */
public class InstallGuideFragment extends BaseFragment {

    /**
     * Position of this page in the guide, counted from 0, and how many pages there are.
     */
    private int pageIndex;
    private int pageCount;
    private TextView titleText, contentText;
    private ImageView guideImage;
    private View loginButton;
    private View registerButton;

    public void setPageInfo(int pageIndex, int pageCount) {
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.new_install_guide;
    }

    @Override
    protected void initView(View v) {
        titleText = (TextView) v.findViewById(R.id.title);
        contentText = (TextView) v.findViewById(R.id.content);
        guideImage = (ImageView) v.findViewById(R.id.guide_image);
        loginButton = v.findViewById(R.id.login);
        registerButton = v.findViewById(R.id.register);
        View loginLayout = v.findViewById(R.id.login_layout);
        // With a pageCount of 4, only pageIndex 3 shows the login area; every other page hides it
        // along with its space.
        if (pageIndex == pageCount - 1) {
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
        }

        showGuideContent();
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    private void showGuideContent() {
        // Pages 0 to 3 each have their own strings and picture; any other index leaves the
        // layout's default content.
        switch (pageIndex) {
            case 0:
                titleText.setText(R.string.guide_1_title);
                contentText.setText(R.string.guide_1_content);
                guideImage.setImageResource(R.drawable.new_install_guide1);
                break;
            case 1:
                titleText.setText(R.string.guide_2_title);
                contentText.setText(R.string.guide_2_content);
                guideImage.setImageResource(R.drawable.new_install_guide2);
                break;
            case 2:
                titleText.setText(R.string.guide_3_title);
                contentText.setText(R.string.guide_3_content);
                guideImage.setImageResource(R.drawable.new_install_guide3);
                break;
            case 3:
                titleText.setText(R.string.guide_4_title);
                guideImage.setImageResource(R.drawable.new_install_guide4);
                contentText.setText(R.string.guide_4_content);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                AccountManger.getInstance().toRegister(getActivity());
                // Passing 0 and 0 turns off the enter and exit animations for the account screen.
                getActivity().overridePendingTransition(0, 0);
                break;
            case R.id.login:
                AccountManger.getInstance().toLogin((Context) getActivity());
                getActivity().overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
        // The base click handling runs after the switch, both for these buttons and for any other
        // view.
        super.onClick(v);
    }
}
