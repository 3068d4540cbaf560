/*
 * First question step: the user taps one of three identity options, which is marked selected,
 * shown as an avatar and written to the hosting activity as a code of 0, 1 or 2. The submit view
 * moves the activity on to the exam history step, and later steps read the same code to pick their
 * avatar.
 */
package com.alsatia.toefl.ui.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;

public class IdentityFragment extends BaseFragment {
    private UserInfoCollectionActivity activity;
    private TextView employeeOption;
    private TextView universityOption;
    private TextView seniorOption;
    private ImageView identityAvatar;
    private View selectedOption;
    private View submitView;
    /**
     * Last chosen code: 0 for the senior option, 1 for university, 2 for employee.
     */
    private int identity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        this.activity = (UserInfoCollectionActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_collection_identity;
    }

    @Override
    protected void initView(View fragmentView) {
        this.submitView = fragmentView.findViewById(R.id.submit);
        this.submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showExamHistoryFragment();
            }
        });
        this.seniorOption = (TextView) fragmentView.findViewById(R.id.student_senior);
        this.universityOption = (TextView) fragmentView.findViewById(R.id.student_university);
        this.employeeOption = (TextView) fragmentView.findViewById(R.id.employee);
        this.identityAvatar = (ImageView) fragmentView.findViewById(R.id.identify_avator);
        this.seniorOption.setOnClickListener(this);
        this.universityOption.setOnClickListener(this);
        this.employeeOption.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The previous option is cleared only when a different one is tapped, so re-tapping the
        // selected option keeps it marked.
        if (!(this.selectedOption == v || this.selectedOption == null)) {
            this.selectedOption.setSelected(false);
        }
        switch (v.getId()) {
            case R.id.student_senior:
                this.identity = 0;
                this.identityAvatar.setImageResource(R.drawable.identify_senior);
                break;
            case R.id.student_university:
                this.identity = 1;
                this.identityAvatar.setImageResource(R.drawable.identify_university);
                break;
            case R.id.employee:
                this.identity = 2;
                this.identityAvatar.setImageResource(R.drawable.identify_employee);
                break;
        }
        this.selectedOption = v;
        this.selectedOption.setSelected(true);
        // The activity is updated on every tap, repeats included, so it always holds the latest
        // code.
        this.activity.setIdentity(this.identity);
        this.submitView.setEnabled(true);
        super.onClick(v);
    }
}
