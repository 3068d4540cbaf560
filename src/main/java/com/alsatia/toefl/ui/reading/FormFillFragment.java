/*
 * Presents a table-filling reading question whose key is two groups of choice letters separated by
 * "|". setData sizes the answer from the key, and initUI binds one input slot per expected letter
 * and restores any saved answer. Clicks in the choice list then fill or empty slots through input
 * and uninput. One empty slot is kept selected as the target for the next pick, and
 * mSelectedChoices counts filled slots so isFinishedAnswer and the finished callback can compare
 * it with mAnswerLength. submit rebuilds the "group1|group2" string from the slot texts.
 */
package com.alsatia.toefl.ui.reading;

import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.ChoiceData;
import com.alsatia.toefl.model.Question;
import com.alsatia.toefl.ui.OnSubmitAnswerListener;
import com.alsatia.toefl.ui.view.ChoicesListView;
import com.alsatia.utils.StringUtil;

public class FormFillFragment extends ReadingQuestionFragment {

    private TextView mInstructions;
    private TextView mQuestionText;
    private TextView mTips1;
    private TextView mTips2;
    private ChoicesListView mChoicesListView;
    /**
     * The key split on "|"; element 0 holds the first group's letters, element 1 the second's.
     */
    private String[] mSysAnswers;
    private TextView[] mInputs1;
    private TextView[] mInputs2;
    /**
     * All slots, first group then second; input and uninput scan in this order, so the first group
     * fills before the second.
     */
    private TextView[] mInputs;
    private View mClearView1;
    private View mClearView2;

    /**
     * Number of filled slots, kept in step by item clicks, the clear buttons and the restore pass.
     */
    private int mSelectedChoices;
    /**
     * Total letters in the key, e.g. "ACE|BD" gives 5.
     */
    private int mAnswerLength;

    @Override
    public void setData(Question question, int index, int total) {
        super.setData(question, index, total);
        mSysAnswers = question.getSysAnswer().split("\\|");

        for (String s : mSysAnswers) {
            mAnswerLength += s.length();
        }
    }

    @Override
    public void submit(OnSubmitAnswerListener listener) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : mInputs1) {
            sb.append(t.getText().toString());
        }
        // The separator keeps the groups apart, so slots A,C,E and B,D submit "ACE|BD", the same
        // shape as the key; empty slots add nothing.
        sb.append("|");
        for (TextView t : mInputs2) {
            sb.append(t.getText().toString());
        }
        mQuestion.setUserAnswer(sb.toString());
        super.submit(listener);
    }

    @Override
    public boolean isFinishedAnswer() {
        // While attached, the answer counts as finished when the filled-slot count equals the
        // letter count of the key; otherwise the base class decides.
        return isAdded() ? mSelectedChoices == mAnswerLength : super.isFinishedAnswer();
    }

    @Override
    public void showAnswerResult() {
        super.showAnswerResult();
    }

    @Override
    public int getLayoutRes() {
        // The result layout is used when answers are shown; initUI reads the same flag to lock the
        // slots.
        return mShowAnswerResult ?
                R.layout.fragment_reading_formfill_result :
                R.layout.fragment_reading_formfill;
    }

    @Override
    protected void initUI(View v) {
        initInputs(v);
        mClearView1 = v.findViewById(R.id.clear_1);
        mClearView1.setOnClickListener(this);
        mClearView2 = v.findViewById(R.id.clear_2);
        mClearView2.setOnClickListener(this);

        mQuestionText = (TextView) v.findViewById(R.id.questtext);

        mInstructions = (TextView) v.findViewById(R.id.instructions);

        mTips1 = (TextView) v.findViewById(R.id.tips_1);
        mTips2 = (TextView) v.findViewById(R.id.tips_2);
        mChoicesListView = (ChoicesListView) v.findViewById(R.id.choices_list);
        // The list is told how many picks the key allows, one per slot.
        mChoicesListView.setAnswerOptionNum(mAnswerLength);
        mChoicesListView.setOnItemClickListener(mOnItemClickListener);

        // Reads the first two tips, so the tips list must hold at least two entries.
        mTips1.setText(mQuestion.getTableFillingTips().get(0));
        mTips2.setText(mQuestion.getTableFillingTips().get(1));

        // The "(index/total) " prefix is parsed together with the instructions and then greyed; it
        // carries no tags, so offsets 0 to mark.length still cover it after parsing.
        String mark = "(" + mIndex + "/" + mTotalSize + ") ";
        ArticleSpanParser parser = ArticleSpanParser.getSpanString(mark + mQuestion.getInstructions(), mQuestion.getSysReadingQuestID());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_797979));
        parser.getSpannableString().setSpan(colorSpan, 0, mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mInstructions.setText(parser.getSpannableString());

        if (!StringUtil.isEmpty(mQuestion.getQuestText())) {
            parser = ArticleSpanParser.getSpanString(mQuestion.getQuestText(), mQuestion.getSysReadingQuestID());

            mQuestionText.setText(parser.getSpannableString());
        }

        // Selects the first slot so the first pick lands there.
        mInputs[0].setSelected(true);

        String userAnswer = mQuestion.getUserAnswer();
        if (!StringUtil.isEmpty(userAnswer)) {
            // Checked state is taken from the whole answer and rightness from the whole key,
            // ignoring groups; the group check below then refines rightness.
            for (ChoiceData data : mQuestion.getQuestChoices()) {
                if (userAnswer.contains(data.getChoiceTag())) {
                    data.setChecked(true);
                }
                if (mQuestion.getSysAnswer().contains(data.getChoiceTag())) {
                    data.setRightOption(true);
                }
            }

            // Recounted from the saved groups rather than carried over from earlier clicks.
            mSelectedChoices = 0;
            String[] groups = userAnswer.split("\\|");
            String[] sysGroups = mQuestion.getSysAnswer().split("\\|");
            int j  = 0;
            for (String str : groups) {
                char[] chars = str.toCharArray();
                for (char option : chars) {
                    String op = String.valueOf(option);
                    // Each option goes into the first empty slot of its own group, so a gap left
                    // in the first group stays there.
                    for (TextView tv : mInputs) {
                        tv.setSelected(false);
                    }
                    for (TextView tv : j == 0 ? mInputs1 : mInputs2) {
                        if (TextUtils.isEmpty(tv.getText())) {
                            tv.setSelected(true);
                            break;
                        }
                    }
                    input(op);

                    // 选项不在对应分组的标准答案中时标记为错误
                    if (sysGroups.length > j && !sysGroups[j].contains(op)) {
                        for (ChoiceData data : mQuestion.getQuestChoices()) {
                            if (data.getChoiceTag().equals(op)) {
                                data.setRightOption(false);
                                break;
                            }
                        }
                    }
                }
                // Adds this group's letter count to the filled-slot total.
                mSelectedChoices += str.length();
                j++;
            }

        }

        mChoicesListView.setupViews(mQuestion.getQuestChoices());

        // In result mode every slot is deselected and disabled and the clear buttons are hidden,
        // so the restored answer cannot be changed.
        if (mShowAnswerResult) {
            mChoicesListView.showAnswerResultMode(mShowAnswerResult);
            for (TextView tv : mInputs) {
                tv.setSelected(false);
                tv.setEnabled(false);
            }
            mClearView1.setVisibility(View.GONE);
            mClearView2.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes each group's slot array from the key and binds it to fixed views: input1 to input3 for
     * the first group and input4 to input6 for the second. The first two slots of a group are
     * always bound. The third is bound only when that group's key has more than two letters, and
     * is hidden otherwise, so each group's key is expected to be two or three letters.
     */
    private void initInputs(View v) {
        // Default sizes that remain when the key has fewer than two groups.
        mInputs1 = new TextView[3];
        mInputs2 = new TextView[3];

        for (int i = 0; i < mSysAnswers.length; i++) {
            if (i == 0) {
                mInputs1 = new TextView[mSysAnswers[i].length()];
            } else if (i == 1) {
                mInputs2 = new TextView[mSysAnswers[i].length()];
            }
        }

        mInputs = new TextView[mInputs1.length + mInputs2.length];

        mInputs1[0] = (TextView) v.findViewById(R.id.input1);
        mInputs1[1] = (TextView) v.findViewById(R.id.input2);
        if (mInputs1.length > 2) {
            mInputs1[2] = (TextView) v.findViewById(R.id.input3);
        } else {
            v.findViewById(R.id.input3).setVisibility(View.GONE);
        }
        mInputs2[0] = (TextView) v.findViewById(R.id.input4);
        mInputs2[1] = (TextView) v.findViewById(R.id.input5);
        if (mInputs2.length > 2) {
            mInputs2[2] = (TextView) v.findViewById(R.id.input6);
        } else {
            v.findViewById(R.id.input6).setVisibility(View.GONE);
        }

        int i = 0;
        for (TextView t : mInputs1) {
            mInputs[i] = t;
            i++;
        }
        for (TextView t : mInputs2) {
            mInputs[i] = t;
            i++;
        }

    }

    @Override
    public void onClick(View v) {
        // Clearing a group returns each of its letters to the list, lowers the count, empties and
        // unlocks the slots, and moves the selection to that group's first slot; the listener is
        // then told the answer is unfinished.
        switch (v.getId()) {
            case R.id.clear_1:
                for (TextView t:mInputs1) {
                    if (!TextUtils.isEmpty(t.getText())) {
                        mChoicesListView.clearSelection(t.getText().toString());
                        mSelectedChoices--;
                    }
                    t.setText("");
                    t.setEnabled(true);
                    t.setSelected(false);
                }
                for(int i = 0; i < mInputs2.length; i++) {
                    mInputs2[i].setSelected(false);
                }
                mInputs1[0].setSelected(true);
                mOnAnserSelectedListener.onSelectedFinished(false);
                break;
            case R.id.clear_2:
                for (TextView t:mInputs2) {
                    if (!TextUtils.isEmpty(t.getText())) {
                        mChoicesListView.clearSelection(t.getText().toString());
                        mSelectedChoices--;
                    }
                    t.setText("");
                    t.setEnabled(true);
                    t.setSelected(false);
                }
                for(int i = 0; i < mInputs1.length; i++) {
                    mInputs1[i].setSelected(false);
                }
                mInputs2[0].setSelected(true);
                mOnAnserSelectedListener.onSelectedFinished(false);
                break;
        }
        super.onClick(v);
    }

    private ChoicesListView.OnItemClickListener mOnItemClickListener = new ChoicesListView.OnItemClickListener() {
        @Override
        public void onItemClick(String option, boolean isSelected) {
            // Only the pick that brings the count to mAnswerLength reports finished; any unpick
            // reports unfinished.
            if (isSelected) {
                mSelectedChoices++;
                if (mSelectedChoices == mAnswerLength) {
                    mOnAnserSelectedListener.onSelectedFinished(true);
                }
                input(option);
            } else {
                mSelectedChoices--;
                mOnAnserSelectedListener.onSelectedFinished(false);
                uninput(option);
            }
        }
    };

    /**
     * Writes the option into the selected slot and locks it, then selects the first empty slot in
     * mInputs order. When all slots are full nothing stays selected, and when no slot is selected
     * the option is not written.
     */
    private void input(String option) {
        for (TextView tv : mInputs) {
            if (tv.isSelected()) {
                tv.setText(option);
                tv.setSelected(false);
                tv.setEnabled(false);
                break;
            }
        }
        for (TextView tv : mInputs) {
            if (TextUtils.isEmpty(tv.getText())) {
                tv.setSelected(true);
                break;
            }
        }
    }

    /**
     * Empties the slot holding the option and selects it, so the next pick refills that position
     * rather than the first empty one.
     */
    private void uninput(String option) {
        for (TextView tv : mInputs) {
            tv.setSelected(false);
        }
        for (TextView tv : mInputs) {
            if (option.equals(tv.getText().toString())) {
                tv.setText("");
                tv.setEnabled(true);
                tv.setSelected(true);
                break;
            }
        }
    }

}
