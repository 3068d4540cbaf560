/*
 * Hosts the onboarding questions as fragments swapped into one container: the intro, identity,
 * exam history and exam plan steps, each reached from the step before's submit view. All answers
 * gather in a ToeflUserInfo owned here and changed through the setters the fragments call; the
 * target score and exam date are also copied onto the UserInfo shared through UserInfoManager.
 * goHome ends the flow by opening the home screen and finishing this activity.
 */
package com.alsatia.toefl.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.alsatia.toefl.BaseActivity;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.ToeflUserInfo;
import com.alsatia.toefl.model.UserInfo;
import com.alsatia.toefl.ui.HomeActivity;
import com.alsatia.toefl.ui.UserInfoManager;

public class UserInfoCollectionActivity extends BaseActivity {
    private ToeflUserInfo toeflUserInfo;
    private UserInfo userInfo;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UserInfoCollectionActivity.class));
        // Passing 0 for both animations switches off the window transition.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        this.userInfo = UserInfoManager.getInstance().getUserInfo();
        // The step fragments read this object through getToeflUserInfo, so it must exist before
        // the first step is shown.
        this.toeflUserInfo = new ToeflUserInfo();
        // -1 marks the target score as not chosen yet; ExamPlanFragment opens its score picker
        // while it is negative.
        this.toeflUserInfo.setTargetScore(-1);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_userinfo_collection;
    }

    @Override
    public void initView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, new UserInfoFragment());
        // commitAllowingStateLoss still commits after the activity state has been saved, though
        // the change can then be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void initData() {
    }

    public void showIdentityFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out);
        transaction.replace(R.id.content, new IdentityFragment());
        transaction.commitAllowingStateLoss();
    }

    public void showExamHistoryFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out);
        transaction.replace(R.id.content, new ExamHistoryFragment());
        transaction.commitAllowingStateLoss();
    }

    public void showExamPlanFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out);
        transaction.replace(R.id.content, new ExamPlanFragment());
        transaction.commitAllowingStateLoss();
    }

    public ToeflUserInfo getToeflUserInfo() {
        return this.toeflUserInfo;
    }

    public void setIdentity(int identity) {
        this.toeflUserInfo.setIdentity(identity);
    }

    public void setTakenExam(int takenExam) {
        this.toeflUserInfo.setTakenExam(takenExam);
        if (takenExam == 1) {
            // A new yes answer clears any earlier score to -1, so the score picked afterwards is
            // the one kept.
            this.toeflUserInfo.setExamScore(-1);
        }
    }

    public void setExamScore(int examScore) {
        this.toeflUserInfo.setExamScore(examScore);
    }

    public void setRegExam(int regExam) {
        this.toeflUserInfo.setRegExam(regExam);
    }

    public void setTargetScore(int targetScore) {
        this.toeflUserInfo.setTargetScore(targetScore);
        // Writes through to the object held by UserInfoManager, so its getUserInfo returns the new
        // target as well.
        this.userInfo.setTargetScore(targetScore);
    }

    public void setExamDate(int examDate) {
        this.toeflUserInfo.setExamDate(examDate);
        this.userInfo.setExamDate(examDate);
    }

    public void goHome() {
        HomeActivity.launch(this);
        // Finishing takes this flow off the back stack, so back from the home screen does not
        // return to the questions.
        finish();
    }
}
