/*
 * The first guide screen. Its only action is the submit button, which asks the hosting activity to
 * show the identity selection step.
 */
package com.alsatia.toefl.ui.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;

public class UserInfoCollectionFragment extends BaseFragment {

    private UserInfoCollectionActivity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Creating this fragment outside a UserInfoCollectionActivity makes this cast throw
        // ClassCastException.
        mActivity = (UserInfoCollectionActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_collection_userinfo;
    }

    @Override
    protected void initUI(View view) {
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showIdentityFragment();
            }
        });
    }
}
