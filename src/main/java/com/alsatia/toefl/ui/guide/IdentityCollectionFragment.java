/*
 * Lets the user pick one of three identities, highlighting the chosen view, swapping the avatar
 * image and passing a code to the hosting activity. The submit button, which this code enables
 * only after a choice, asks the activity to move on to the exam history step.
 */
package com.alsatia.toefl.ui.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;

public class IdentityCollectionFragment extends BaseFragment {

    private UserInfoCollectionActivity mActivity;
    private TextView mStudentSenior;
    private TextView mStudentUniversity;
    private TextView mEmployee;
    private ImageView mIdentifyAvatar;
    private View mSubmit;
    private View mSelectedView;
    private int mIdentify;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The hosting activity must be a UserInfoCollectionActivity, or this cast throws
        // ClassCastException when the fragment is created.
        mActivity = (UserInfoCollectionActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_collection_identity;
    }

    @Override
    protected void initUI(View view) {
        mSubmit = view.findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showExamHistoryFragment();
            }
        });

        mStudentSenior = (TextView) view.findViewById(R.id.student_senior);
        mStudentUniversity = (TextView) view.findViewById(R.id.student_university);
        mEmployee = (TextView) view.findViewById(R.id.employee);
        mIdentifyAvatar = (ImageView) view.findViewById(R.id.identify_avator);
        // Each of the three options routes its taps to this fragment's onClick override below.
        mStudentSenior.setOnClickListener(this);
        mStudentUniversity.setOnClickListener(this);
        mEmployee.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // On the first tap nothing is selected yet, so the null check skips clearing. Tapping the
        // already selected option leaves it selected.
        if(mSelectedView != v && mSelectedView != null){
            mSelectedView.setSelected(false);
        }

        // Codes are 0 for senior, 1 for university and 2 for employee. Any other view id leaves
        // the previous code and image unchanged.
        switch (v.getId()) {
            case R.id.student_senior:
                mIdentify = 0;
                mIdentifyAvatar.setImageResource(R.drawable.identify_senior);
                break;
            case R.id.student_university:
                mIdentify = 1;
                mIdentifyAvatar.setImageResource(R.drawable.identify_university);
                break;
            case R.id.employee:
                mIdentify = 2;
                mIdentifyAvatar.setImageResource(R.drawable.identify_employee);
                break;
        }
        mSelectedView = v;
        mSelectedView.setSelected(true);
        // The code is pushed to the activity on every tap, so tapping employee after senior hands
        // over 2 and replaces the earlier 0.
        mActivity.setIdentity(mIdentify);
        mSubmit.setEnabled(true);
        super.onClick(v);

    }
}
