/*
 * A reading question where the user picks as many choices as the system answer has characters, and
 * each picked choice tag fills one of three answer slots. The choices list's click listener keeps
 * a count of checked choices, tells mOnAnserSelectedListener whether the count has reached the
 * answer length, and calls input or uninput to fill or empty a slot. A slot's selected state marks
 * the slot that the next choice goes into. On submit the filled slots are joined in slot order
 * into the user answer. On reopening, a saved answer is restored into the list and the slots, and
 * result mode locks the slots and hides the clear button.
 */
package com.alsatia.toefl.ui.reading;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.ChoiceData;
import com.alsatia.toefl.ui.OnSubmitAnswerListener;
import com.alsatia.toefl.ui.view.ChoicesListView;
import com.alsatia.utils.StringUtil;

/**
 * 三答案选择
 */
public class ThreeChoicesFragment extends ReadingQuestionFragment {

    /**
     * The three answer slots. A filled slot is disabled, and at most one slot is selected at a
     * time as the target for the next choice.
     */
    private TextView[] mInputs;
    private TextView mInstructions;
    private TextView mQuestionText;
    private ChoicesListView mChoicesListView;
    private View mClearView;

    /**
     * Number of checked choices. It is raised and lowered by list clicks, restored from the saved
     * answer's length and reset to zero by clear.
     */
    private int mSelectedChoices;

    @Override
    public boolean isFinishedAnswer() {
        if (isAdded()) {
            // For example, a system answer of "ACE" needs exactly three checked choices. Before
            // the fragment is attached, the base class decides.
            return mSelectedChoices == mQuestion.getSysAnswer().length();
        }
        return super.isFinishedAnswer();
    }

    @Override
    public void showAnswerResult() {
        super.showAnswerResult();
    }

    @Override
    public void submit(OnSubmitAnswerListener event) {
        StringBuilder userAnswer = new StringBuilder();
        // Slots are read in slot order and empty slots are skipped, so slots "B", "" and "D"
        // submit "BD", and fewer picks give a shorter answer.
        for (TextView tv : mInputs) {
            if (!TextUtils.isEmpty(tv.getText())) {
                userAnswer.append(tv.getText().toString());
            }
        }
        mQuestion.setUserAnswer(userAnswer.toString());
        super.submit(event);
    }

    @Override
    public int getLayoutRes() {
        return mShowAnswerResult ? R.layout.fragment_reading_select_three_result : R.layout.fragment_reading_select_three;
    }

    @Override
    protected void initUI(View view) {
        // Always three slots, whatever the answer length; the list itself is told the real answer
        // length.
        mInputs = new TextView[3];

        mInputs[0] = (TextView) view.findViewById(R.id.input1);
        mInputs[1] = (TextView) view.findViewById(R.id.input2);
        mInputs[2] = (TextView) view.findViewById(R.id.input3);
        mClearView = view.findViewById(R.id.clear);
        mClearView.setOnClickListener(this);

        mQuestionText = (TextView) view.findViewById(R.id.quest);
        mInstructions = (TextView) view.findViewById(R.id.instructions);

        mChoicesListView = (ChoicesListView) view.findViewById(R.id.choices_list);
        mChoicesListView.setAnswerOptionNum(mQuestion.getSysAnswer().length());
        mChoicesListView.setOnItemClickListener(new ChoicesListView.OnItemClickListener() {
            @Override
            public void onItemClick(String choice, boolean isChecked) {
                if (isChecked) {
                    mSelectedChoices++;
                    // True is sent only when the count reaches the answer length, while unchecking
                    // always sends false.
                    if (mSelectedChoices == mQuestion.getSysAnswer().length()) {
                        mOnAnserSelectedListener.onSelectedFinished(true);
                    }
                    input(choice);
                } else {
                    mSelectedChoices--;
                    mOnAnserSelectedListener.onSelectedFinished(false);
                    uninput(choice);
                }
            }
        });

        //init UI
        String instruction = "(" + mIndex + "/" + mTotalSize + ") ";
        instruction = instruction + mQuestion.getInstructions();
        SpannableString spanString = ArticleSpanParser.getSpanString(instruction, mQuestion.getSysReadingQuestID()).getSpannableString();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_797979));
        spanString.setSpan(colorSpan, 0, ("(" + mIndex + "/" + mTotalSize + ") ").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mInstructions.setText(spanString);

        if (!StringUtil.isEmpty(mQuestion.getQuestText())) {
            mQuestionText.setText(ArticleSpanParser.getSpanString(mQuestion.getQuestText(), mQuestion.getSysReadingQuestID()).getSpannableString());
        }

        // The first slot is made the fill target before any saved choices are put back.
        mInputs[0].setSelected(true);

        String userAnswer = mQuestion.getUserAnswer();
        if (!StringUtil.isEmpty(userAnswer)) {
            // Each character of the saved answer counts as one choice, so "AC" restores a count of
            // 2. A choice is checked when its tag occurs in the saved answer, and marked right
            // when the tag also occurs in the system answer.
            mSelectedChoices = userAnswer.length();
            for (ChoiceData data : mQuestion.getQuestChoices()) {
                if (userAnswer.contains(data.getChoiceTag())) {
                    data.setChecked(true);
                    data.setRightOption(mQuestion.getSysAnswer().contains(data.getChoiceTag()));
                }
            }
        }

        // The list is built only after the checked flags are set, so it shows the restored state.
        mChoicesListView.setupViews(mQuestion.getQuestChoices());

        // Slots are refilled in the list's choice order, not in the saved order, so a saved "CA"
        // fills A first and then C.
        for (ChoiceData data : mQuestion.getQuestChoices()) {
            if (data.isChecked()) {
                input(data.getChoiceTag());
            }
        }

        if (mShowAnswerResult) {
            mChoicesListView.showAnswerResultMode(mShowAnswerResult);
            for (TextView text : mInputs) {
                text.setSelected(false);
                text.setEnabled(false);
            }
            mClearView.setVisibility(View.GONE);
        }

    }

    /**
     * Writes the tag into the selected slot and locks that slot, then selects the first empty slot
     * as the next target. If no slot is selected, nothing is written; once all three are full,
     * none stays selected.
     */
    private void input(String data) {
        for (TextView tv : mInputs) {
            if (tv.isSelected()) {
                tv.setText(data);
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
     * Deselects every slot, then empties, unlocks and selects the first slot holding this tag, so
     * the next pick refills the freed slot. If no slot matches, no slot is left selected.
     */
    private void uninput(String data) {
        for (TextView tv : mInputs) {
            tv.setSelected(false);
        }

        for (TextView tv : mInputs) {
            if (data.equals(tv.getText().toString())) {
                tv.setText("");
                tv.setEnabled(true);
                tv.setSelected(true);
                break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                // Clear resets the count, the list and all slots, makes the first slot the target
                // again and reports the answer as unfinished. The base class gets the click for
                // every view.
                mSelectedChoices = 0;
                mChoicesListView.clearSelections();
                for (TextView tv : mInputs) {
                    tv.setEnabled(true);
                    tv.setSelected(false);
                    tv.setText("");
                }
                mInputs[0].setSelected(true);
                mOnAnserSelectedListener.onSelectedFinished(false);
                break;
        }
        super.onClick(v);
    }
}
