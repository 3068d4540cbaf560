/*
 * Final question step: the user says whether they have registered for the exam, picks a target
 * score and, when registered, an exam date, then submits. Answers go into the activity's
 * ToeflUserInfo through its setters; submitting posts that object as JSON and, on success, hands
 * over to the activity's goHome. The pickers open in a chain: choosing registered asks for a
 * missing target score first and then, once it is confirmed, for a missing date. While any picker
 * is open, selectLayout covers the screen and swallows taps; it is hidden when the last picker in
 * the chain closes.
 */
package com.alsatia.toefl.ui.guide;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.CustomLayoutListener;
import unnamed.DatePickerBuilder;
import unnamed.DatePickerView;
import unnamed.DateSelectListener;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;
import unnamed.ListPickerBuilder;
import unnamed.ListPickerView;
import unnamed.OptionSelectListener;

public class ExamPlanFragment extends BaseFragment {
    private UserInfoCollectionActivity activity;
    private ImageView identityAvatar;
    private TextView signUpNo;
    private TextView signUpYes;
    private View selectLayout;
    private ImageView targetScoreView;
    private View selectedOption;
    private DatePickerView datePicker;
    private View examDateLayout;
    private ListPickerView<String> scorePicker;
    private TextView examDateText;
    private ImageView loadingIcon;
    /**
     * True after the registered option is tapped; it decides whether confirming a target score
     * goes on to ask for the exam date.
     */
    private boolean signedUp;
    /**
     * Index into targetScoreOptions of the confirmed target; showTargetScoreImage maps it to an
     * image.
     */
    private int targetScoreIndex;
    private ArrayList<String> targetScoreOptions;
    private View targetScoreLayout;
    private TextView targetScoreText;
    private View submitView;
    /**
     * Guards submitExamPlan so a second tap while a request is pending sends nothing; both
     * callbacks clear it.
     */
    private boolean submitting;
    private ImageView tokenLogo;

    public ExamPlanFragment() {
        this.targetScoreOptions = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        this.activity = (UserInfoCollectionActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_collection_examplan;
    }

    @Override
    protected void initView(View fragmentView) {
        this.submitView = fragmentView.findViewById(R.id.submit);
        // Stays disabled until one of the registration options is tapped in onClick.
        this.submitView.setEnabled(false);
        // findViewById on submitView returns submitView itself, so the listener is attached to it.
        this.submitView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitExamPlan();
            }
        });
        this.loadingIcon = (ImageView) fragmentView.findViewById(R.id.submit_loading);
        this.loadingIcon.setVisibility(View.GONE);
        this.signUpYes = (TextView) fragmentView.findViewById(R.id.has_sign_up);
        this.signUpNo = (TextView) fragmentView.findViewById(R.id.has_not_sign_up);
        this.targetScoreText = (TextView) fragmentView.findViewById(R.id.scores);
        this.examDateText = (TextView) fragmentView.findViewById(R.id.date);
        this.identityAvatar = (ImageView) fragmentView.findViewById(R.id.identify_avator);
        this.tokenLogo = (ImageView) fragmentView.findViewById(R.id.logo_has_token_exam);
        this.targetScoreView = (ImageView) fragmentView.findViewById(R.id.target_score_view);
        this.targetScoreLayout = fragmentView.findViewById(R.id.target_score_layout);
        this.examDateLayout = fragmentView.findViewById(R.id.exam_date);
        this.signUpYes.setOnClickListener(this);
        this.signUpNo.setOnClickListener(this);
        // Same identity codes as IdentityFragment: 0, 1 or 2 pick an avatar, and any other value
        // leaves the layout's image.
        switch (this.activity.getToeflUserInfo().getIdentity()) {
            case 0:
                this.identityAvatar.setImageResource(R.drawable.identify_senior);
                break;
            case 1:
                this.identityAvatar.setImageResource(R.drawable.identify_university);
                break;
            case 2:
                this.identityAvatar.setImageResource(R.drawable.identify_employee);
                break;
        }
        // takenExam is 1 or 0 as set through ExamHistoryFragment; any other value keeps the logo
        // from the layout.
        switch (this.activity.getToeflUserInfo().getTakenExam()) {
            case 0:
                this.tokenLogo.setImageResource(R.drawable.logo_hasnot_token_exam);
                break;
            case 1:
                this.tokenLogo.setImageResource(R.drawable.logo_has_token_exam);
                break;
        }
        this.selectLayout = fragmentView.findViewById(R.id.select_layout);
        // swallows touches so they do not reach the views behind the pickers
        this.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.targetScoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTargetScorePicker();
            }
        });
        this.examDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExamDatePicker();
            }
        });
        // The list order defines the codes: the position of the chosen entry is stored as the
        // target score and drives showTargetScoreImage.
        for (String score : getResources().getStringArray(R.array.target_score_list)) {
            this.targetScoreOptions.add(score);
        }
    }

    private void showTargetScoreImage() {
        this.targetScoreView.setVisibility(View.VISIBLE);
        // Indexes 0 to 5 each have their own image; index 2, for example, shows
        // target_score_up_90. Any other index makes the view visible with whatever image it
        // already had.
        switch (this.targetScoreIndex) {
            case 0:
                this.targetScoreView.setImageResource(R.drawable.target_score_up_110);
                return;
            case 1:
                this.targetScoreView.setImageResource(R.drawable.target_score_up_100);
                return;
            case 2:
                this.targetScoreView.setImageResource(R.drawable.target_score_up_90);
                return;
            case 3:
                this.targetScoreView.setImageResource(R.drawable.target_score_up_80);
                return;
            case 4:
                this.targetScoreView.setImageResource(R.drawable.target_score_up_70);
                return;
            case 5:
                this.targetScoreView.setImageResource(R.drawable.target_score_below_70);
                return;
            default:
                return;
        }
    }

    private void submitExamPlan() {
        // The flag is set before the request goes out, so taps during the round trip fall through
        // this check.
        if (!this.submitting) {
            this.loadingIcon.setVisibility(View.VISIBLE);
            this.loadingIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate));
            this.submitting = true;
            Gson gson = new Gson();
            // The whole ToeflUserInfo, as filled by the three question steps, is the request body;
            // the response text is not read.
            HttpTaskUtil.getTask().reqHttpPost("https://app.example/examPlanInfo/saveExamPlanInfo", gson.toJson(this.activity.getToeflUserInfo()), new HttpCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    handleSuccess(data);
                }

                // Leaves the loading icon visible while the activity moves to the home screen and
                // finishes.
                public void handleSuccess(String result) {
                    submitting = false;
                    loadingIcon.clearAnimation();
                    activity.goHome();
                }

                @Override
                public void onError(String msg) {
                    // The flag is cleared and the icon hidden so submit can be tapped again after
                    // the network error message.
                    submitting = false;
                    loadingIcon.clearAnimation();
                    loadingIcon.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }, String.class);
        }
    }

    private void showTargetScorePicker() {
        // Shown before the picker so taps cannot reach the options underneath while it is open.
        this.selectLayout.setVisibility(View.VISIBLE);
        // Built on first use and reused by later calls.
        if (this.scorePicker == null) {
            this.scorePicker = new ListPickerBuilder(getActivity(), new OptionSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int option3, View v) {
                    targetScoreIndex = options1;
                    targetScoreText.setText(targetScoreOptions.get(targetScoreIndex));
                    activity.setTargetScore(targetScoreIndex);
                    scorePicker.dismiss();
                    // Only a registered user with no date yet is taken straight on to the date
                    // picker, and then the covering layout stays up for it. Otherwise the chain
                    // ends here and the cover is hidden.
                    if (activity.getToeflUserInfo().getExamDate() <= 0 && signedUp) {
                        examDateLayout.setVisibility(View.VISIBLE);
                        showExamDatePicker();
                    } else {
                        selectLayout.setVisibility(View.GONE);
                    }
                    // Runs after the branch so the image updates whether or not the date picker
                    // follows.
                    showTargetScoreImage();
                }
            }).setLayoutRes(R.layout.new_user_score_pickerview, new CustomLayoutListener() {
                @Override
                public void customLayout(View v) {
                    TextView okView = (TextView) v.findViewById(R.id.pickview_ok);
                    ((TextView) v.findViewById(R.id.title)).setText(getString(R.string.target_scores));
                    okView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // returnData reports the wheel's current entry through onOptionsSelect
                            // above, which closes the picker.
                            scorePicker.returnData();
                        }
                    });
                }
            }).setContentTextSize(24).setOutSideCancelable(false).setBgColor(Color.parseColor("#19000000")).build();
            this.scorePicker.setPicker(this.targetScoreOptions);
        }
        // With outside taps also disabled in the builder, only the OK view closes the picker.
        this.scorePicker.setKeyBackCancelable(false);
        this.scorePicker.show();
    }

    private void showExamDatePicker() {
        this.selectLayout.setVisibility(View.VISIBLE);
        if (this.datePicker == null) {
            // The selectable range runs from today to the end of the third calendar year after
            // this one.
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            int currentYear = startDate.get(Calendar.YEAR);
            startDate.set(currentYear, startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
            // Calendar months are zero-based, so 11 is December; in year Y the last selectable day
            // is 31 December of Y+3.
            endDate.set(currentYear + 3, 11, 31);
            // The type flags show only year, month and day wheels, starting on today and limited
            // to the range above without wrapping.
            this.datePicker = new DatePickerBuilder(getActivity(), new DateSelectListener() {
                @Override
                public void onDateSelect(Date date, View v) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    examDateText.setText(format.format(date));
                    // The millisecond time is divided by 1000 below, so 86,400,000 ms becomes
                    // 86400, and the int cast keeps that seconds value.
                    datePicker.dismiss();
                    // exam date is kept in seconds
                    activity.setExamDate((int) (date.getTime() / 1000));
                    selectLayout.setVisibility(View.GONE);
                }
            }).setLayoutRes(R.layout.time_pickerview_custom_options, new CustomLayoutListener() {
                @Override
                public void customLayout(View v) {
                    ((TextView) v.findViewById(R.id.score_pickview_ok)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            datePicker.returnData();
                        }
                    });
                }
            }).setType(new boolean[]{true, true, true, false, false, false}).setDate(Calendar.getInstance()).setContentTextSize(24).setOutSideCancelable(false).setRangeDate(startDate, endDate).setCyclic(false).setLabelCentered(false).setBgColor(Color.parseColor("#19000000")).build();
        }
        // As with the score picker, back and outside taps are ignored, so only the OK view ends a
        // date choice.
        this.datePicker.setKeyBackCancelable(false);
        this.datePicker.show();
    }

    @Override
    public void onClick(View v) {
        // Repeated taps on the option already selected are ignored.
        if (this.selectedOption != v) {
            if (this.selectedOption != null) {
                this.selectedOption.setSelected(false);
            }
            switch (v.getId()) {
                case R.id.has_sign_up:
                    this.signedUp = true;
                    this.activity.setRegExam(1);
                    this.targetScoreLayout.setVisibility(View.VISIBLE);
                    // A negative target means none chosen yet, and the activity starts it at -1.
                    // On the first visit the score picker opens, and its selection then chains on
                    // to the date picker.
                    if (this.activity.getToeflUserInfo().getTargetScore() < 0) {
                        showTargetScorePicker();
                    } else {
                        // With a target already chosen, the date row is shown and its picker opens
                        // only if no date is stored (0 or less).
                        this.examDateLayout.setVisibility(View.VISIBLE);
                        if (this.activity.getToeflUserInfo().getExamDate() <= 0) {
                            this.examDateLayout.setVisibility(View.VISIBLE);
                            showExamDatePicker();
                        }
                    }
                    break;
                case R.id.has_not_sign_up:
                    this.signedUp = false;
                    this.activity.setRegExam(0);
                    this.examDateLayout.setVisibility(View.GONE);
                    // Switching to not registered clears any stored date to 0 on both the
                    // activity's record and the shared user info.
                    this.activity.setExamDate(0);
                    if (this.activity.getToeflUserInfo().getTargetScore() < 0) {
                        this.targetScoreLayout.setVisibility(View.VISIBLE);
                        // The target is still asked for when none is set, but signedUp is false,
                        // so no date picker follows.
                        showTargetScorePicker();
                    }
                    break;
            }
            this.selectedOption = v;
            this.selectedOption.setSelected(true);
            // Submit is enabled by the first choice and stays enabled after that.
            this.submitView.setEnabled(true);
            super.onClick(v);
        }
    }
}
