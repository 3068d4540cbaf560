/*
 * Shows the user's target score and exam date from UserInfoManager, lets each be changed through a
 * picker built on first use, and posts both when save is tapped. The pickers change only
 * mTargetScore, mExamDate and the shown text. Nothing reaches the server or UserInfoManager until
 * the save request succeeds.
 */
package com.alsatia.toefl.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.BaseActivity;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.UserInfo;
import com.alsatia.toefl.ui.UserInfoManager;
import com.alsatia.toefl.ui.view.CustomToast;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.CustomLayoutListener;
import unnamed.DatePickerBuilder;
import unnamed.DatePickerView;
import unnamed.DateSelectListener;
import unnamed.ListPickerBuilder;
import unnamed.ListPickerView;
import unnamed.OptionSelectListener;

/**
 * Changes the target score and the exam date of the study plan, with the first run's pickers.
 */
public class ExamPlanActivity extends BaseActivity {
    private TextView mScoreText;
    private TextView mDateText;
    private ListPickerView<String> mScorePicker;
    private DatePickerView mDatePicker;
    /**
     * Labels from target_score_list; mTargetScore is an index into it.
     */
    private String[] mScores;
    /**
     * Index into mScores, or a negative value for no target, shown as "- -".
     */
    private int mTargetScore;
    /**
     * Exam date in seconds since the epoch; 0 or less means no date, shown as not registered and
     * sent with regExam 0.
     */
    private int mExamDate;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ExamPlanActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_exam_plan;
    }

    @Override
    public void initView() {
        mScoreText = (TextView) findViewById(R.id.scores);
        mDateText = (TextView) findViewById(R.id.date);
        mScoreText.setOnClickListener(this);
        mDateText.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        mScores = getResources().getStringArray(R.array.target_score_list);
    }

    @Override
    public void initData() {
        // Relies on UserInfoManager already holding a user info, as its fields are read without a
        // null check.
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        mTargetScore = userInfo.getTargetScore();
        mExamDate = userInfo.getExamDate();
        mScoreText.setText(mTargetScore >= 0 && mTargetScore < mScores.length ? mScores[mTargetScore] : "- -");
        // Multiplying by 1000L makes the product a long. 1700000000 seconds times 1000 is 1.7
        // trillion milliseconds, far past the int maximum, so an int product would overflow.
        mDateText.setText(mExamDate > 0 ? format(new Date(mExamDate * 1000L)) : getString(R.string.not_registered));
    }

    private String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scores) {
            showScorePicker();
        } else if (v.getId() == R.id.date) {
            showDatePicker();
        } else if (v.getId() == R.id.save) {
            save();
        }
    }

    private void showScorePicker() {
        // Built on the first tap and reused on later ones.
        if (mScorePicker == null) {
            mScorePicker = new ListPickerBuilder(this, new OptionSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int option3, View v) {
                    // options1 is the picked row, which indexes mScores directly since the picker
                    // is given mScores in order.
                    mTargetScore = options1;
                    mScoreText.setText(mScores[options1]);
                    mScorePicker.dismiss();
                }
            }).setLayoutRes(R.layout.new_user_score_pickerview, new CustomLayoutListener() {
                @Override
                public void customLayout(View v) {
                    ((TextView) v.findViewById(R.id.title)).setText(R.string.target_scores);
                    v.findViewById(R.id.pickview_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The custom layout's OK button calls returnData on the picker.
                            mScorePicker.returnData();
                        }
                    });
                }
            }).setOutSideCancelable(true).setBgColor(Color.parseColor("#19000000")).build();
            mScorePicker.setPicker(Arrays.asList(mScores));
        }
        mScorePicker.show();
    }

    private void showDatePicker() {
        if (mDatePicker == null) {
            Calendar end = Calendar.getInstance();
            // Calendar months count from 0, so 11 is December: the range runs from today to 31
            // December three years after the current year, and the picker starts on today.
            end.set(end.get(Calendar.YEAR) + 3, 11, 31);
            mDatePicker = new DatePickerBuilder(this, new DateSelectListener() {
                @Override
                public void onDateSelect(Date date, View v) {
                    // Milliseconds divided by 1000 give the seconds stored in mExamDate.
                    mExamDate = (int) (date.getTime() / 1000);
                    mDateText.setText(format(date));
                    mDatePicker.dismiss();
                }
            }).setLayoutRes(R.layout.time_pickerview_custom_options, new CustomLayoutListener() {
                @Override
                public void customLayout(View v) {
                    v.findViewById(R.id.score_pickview_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDatePicker.returnData();
                        }
                    });
                }
            }).setDate(Calendar.getInstance()).setRangeDate(Calendar.getInstance(), end)
                    .setOutSideCancelable(true).setBgColor(Color.parseColor("#19000000")).build();
        }
        mDatePicker.show();
    }

    private void save() {
        final View save = findViewById(R.id.save);
        // Disabled until the request ends so one tap sends one request; the error callback enables
        // it again.
        save.setEnabled(false);
        JsonObject body = new JsonObject();
        body.addProperty("targetScore", mTargetScore);
        body.addProperty("examDate", mExamDate);
        // regExam is 1 whenever a date is set and 0 otherwise.
        body.addProperty("regExam", mExamDate > 0 ? 1 : 0);
        HttpTaskUtil.getTask().reqHttpPost("https://api.example/examPlanInfo/saveExamPlanInfo", body.toString(), new AccessTokenVerifyer<String>() {
            @Override
            public void onSuccess(String response) {
                // Only after the server accepts do the new values go into UserInfoManager, the
                // score with this activity as its context; then the screen closes.
                UserInfoManager.getInstance().setTargetScore(ExamPlanActivity.this, mTargetScore);
                UserInfoManager.getInstance().setExamDate(mExamDate);
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                save.setEnabled(true);
                CustomToast.showToast(ExamPlanActivity.this, getString(R.string.network_error));
            }
        }, String.class);
    }
}
