/*
 * Second question step of the onboarding flow: the user says whether they have taken the exam and,
 * if so, picks an earlier score from a list picker. Each answer is written straight into the
 * hosting UserInfoCollectionActivity through its setters, and the submit view moves the activity
 * on to the exam plan step. The yes and no views share this fragment as click listener, and yes
 * opens the score picker over a covering layout that is hidden again once a score is confirmed.
 * The avatar shows the identity chosen in the step before.
 */
package com.alsatia.toefl.ui.guide;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;

import java.util.ArrayList;

import unnamed.CustomLayoutListener;
import unnamed.ListPickerBuilder;
import unnamed.ListPickerView;
import unnamed.OptionSelectListener;

public class ExamHistoryFragment extends BaseFragment {
    /**
     * Set in onCreate by casting the host, so this fragment works only inside
     * UserInfoCollectionActivity; any other host throws ClassCastException.
     */
    private UserInfoCollectionActivity activity;
    private ImageView identityAvatar;
    private TextView noView;
    private View scoreSelectLayout;
    private ListPickerView<String> scorePicker;
    private TextView scoresView;
    /**
     * Index into scoreOptions of the last confirmed score; the same number is sent to the activity
     * as the exam score.
     */
    private int selectedScoreIndex;
    /**
     * Whichever of the yes and no views is currently marked selected, or null before the first
     * choice.
     */
    private View selectedOption;
    private ArrayList<String> scoreOptions;
    private View historyScoreLayout;
    private View submitView;
    private ImageView tokenLogo;
    private TextView yesView;

    public ExamHistoryFragment() {
        this.scoreOptions = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        this.activity = (UserInfoCollectionActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_collection_examhistory;
    }

    @Override
    protected void initView(View fragmentView) {
        this.submitView = fragmentView.findViewById(R.id.submit);
        // findViewById on a view returns that view itself when the ids match, so this listener
        // lands on submitView.
        this.submitView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showExamPlanFragment();
            }
        });
        this.yesView = (TextView) fragmentView.findViewById(R.id.yes);
        this.noView = (TextView) fragmentView.findViewById(R.id.no);
        this.scoresView = (TextView) fragmentView.findViewById(R.id.scores);
        this.identityAvatar = (ImageView) fragmentView.findViewById(R.id.identify_avator);
        this.tokenLogo = (ImageView) fragmentView.findViewById(R.id.logo_has_token_exam);
        this.historyScoreLayout = fragmentView.findViewById(R.id.history_score);
        this.scoreSelectLayout = fragmentView.findViewById(R.id.score_select_layout);
        // swallows touches so they do not reach the views behind the picker
        this.scoreSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.scoresView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScorePicker();
            }
        });
        // The order of history_score_list defines the codes: the index of the chosen entry is what
        // gets stored as the exam score.
        // A view built again after the back stack fills the list afresh.
        this.scoreOptions.clear();
        for (String score : getResources().getStringArray(R.array.history_score_list)) {
            this.scoreOptions.add(score);
        }
        this.yesView.setOnClickListener(this);
        this.noView.setOnClickListener(this);
        // Identity codes 0, 1 and 2 come from IdentityFragment; any other value leaves the avatar
        // as laid out. The returns only end initView, which has nothing left to do after this
        // switch.
        switch (this.activity.getToeflUserInfo().getIdentity()) {
            case 0:
                this.identityAvatar.setImageResource(R.drawable.identify_senior);
                return;
            case 1:
                this.identityAvatar.setImageResource(R.drawable.identify_university);
                return;
            case 2:
                this.identityAvatar.setImageResource(R.drawable.identify_employee);
                return;
            default:
                return;
        }
    }

    private void showScorePicker() {
        this.scoreSelectLayout.setVisibility(View.VISIBLE);
        // Built on first use and reused, so its entries are the scoreOptions contents at that
        // moment.
        if (this.scorePicker == null) {
            this.scorePicker = new ListPickerBuilder(getActivity(), new OptionSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int option3, View v) {
                    // options1 is the index in the single-column list; picking the third entry,
                    // for example, stores 2.
                    selectedScoreIndex = options1;
                    scoresView.setText(scoreOptions.get(selectedScoreIndex));
                    activity.setExamScore(selectedScoreIndex);
                    scorePicker.dismiss();
                    scoreSelectLayout.setVisibility(View.GONE);
                }
            }).setLayoutRes(R.layout.new_user_score_pickerview, new CustomLayoutListener() {
                @Override
                public void customLayout(View v) {
                    TextView okView = (TextView) v.findViewById(R.id.pickview_ok);
                    ((TextView) v.findViewById(R.id.title)).setText(getString(R.string.have_get_scores));
                    okView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // returnData makes the picker report its current entry through
                            // onOptionsSelect above, which closes it.
                            scorePicker.returnData();
                        }
                    });
                }
            }).setContentTextSize(24).setOutSideCancelable(false).setBgColor(Color.parseColor("#19000000")).build();
            this.scorePicker.setPicker(this.scoreOptions);
        }
        // Outside taps are already ignored by the builder settings and back is ignored here, so
        // the picker stays until a score is confirmed.
        this.scorePicker.setKeyBackCancelable(false);
        this.scorePicker.show();
    }

    @Override
    public void onClick(View v) {
        // A second tap on the option already selected does nothing.
        if (this.selectedOption != v) {
            if (!(this.selectedOption == null || this.selectedOption == v)) {
                this.selectedOption.setSelected(false);
            }
            switch (v.getId()) {
                case R.id.yes:
                    // The activity's setTakenExam(1) also resets the exam score to -1, so a score
                    // must be picked again from the picker opened below.
                    this.activity.setTakenExam(1);
                    this.historyScoreLayout.setVisibility(View.VISIBLE);
                    this.tokenLogo.setImageResource(R.drawable.logo_has_token_exam);
                    showScorePicker();
                    break;
                case R.id.no:
                    this.activity.setTakenExam(0);
                    this.historyScoreLayout.setVisibility(View.GONE);
                    // -1 records that there is no earlier score.
                    this.activity.setExamScore(-1);
                    this.tokenLogo.setImageResource(R.drawable.logo_hasnot_token_exam);
                    break;
            }
            this.selectedOption = v;
            this.selectedOption.setSelected(true);
            // Submit becomes usable once either answer has been chosen.
            this.submitView.setEnabled(true);
            super.onClick(v);
        }
    }
}
