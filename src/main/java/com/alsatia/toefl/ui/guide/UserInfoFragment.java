/*
 * Opening step of the onboarding flow: it only shows its layout and, when submit is tapped, asks
 * the hosting UserInfoCollectionActivity to replace it with the identity step.
 */
package com.alsatia.toefl.ui.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;

public class UserInfoFragment extends BaseFragment {
    private UserInfoCollectionActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The cast ties this fragment to UserInfoCollectionActivity; any other host throws
        // ClassCastException.
        this.activity = (UserInfoCollectionActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_collection_userinfo;
    }

    @Override
    protected void initView(View fragmentView) {
        fragmentView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showIdentityFragment();
            }
        });
    }
}
