/*
 * Presents a reading question where several choices are picked; the number needed is the length of
 * the key string. initUI renders the question with a grey "(index/total) " prefix and optional
 * instructions, restores checked and right flags from a saved answer, and passes the choices to
 * ChoicesListView. Each click resyncs mSelectedChoices from the list and tells the listener
 * whether enough are picked, and submit stores the checked tags in list order.
 */
package com.alsatia.toefl.ui.reading;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.ChoiceData;
import com.alsatia.toefl.ui.OnSubmitAnswerListener;
import com.alsatia.toefl.ui.view.ChoicesListView;
import com.alsatia.utils.StringUtil;

public class MultiChoiceFragment extends ReadingQuestionFragment {

    private TextView mInstructions;
    private TextView mQuestionText;
    private ChoicesListView mChoicesListView;

    /**
     * Picked-choice count, copied from the list on each click or taken from the saved answer's
     * length.
     */
    private int mSelectedChoices;

    @Override
    public boolean isFinishedAnswer() {
        // Finished when the picks equal the key's length, e.g. 2 for "BD"; when unattached, the
        // base class decides.
        return isAdded() ? mSelectedChoices == mQuestion.getSysAnswer().length() : super.isFinishedAnswer();
    }

    @Override
    public void showAnswerResult() {
        super.showAnswerResult();
    }

    @Override
    public void submit(OnSubmitAnswerListener listener) {
        StringBuilder sb = new StringBuilder();
        // Tags follow list order, not click order: with B and D checked the answer is "BD".
        for (ChoiceData choiceData : mQuestion.getQuestChoices()) {
            if (choiceData.isChecked()) {
                sb.append(choiceData.getChoiceTag());
            }
        }
        mQuestion.setUserAnswer(sb.toString());
        super.submit(listener);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_reading_multichoice;
    }

    @Override
    protected void initUI(View v) {
        // With no question to show, the screen is left by a back press before any view is touched.
        if(mQuestion == null) {
            getActivity().onBackPressed();
            return;
        }

        mQuestionText = (TextView) v.findViewById(R.id.quest);

        mInstructions = (TextView) v.findViewById(R.id.instructions);

        mChoicesListView = (ChoicesListView) v.findViewById(R.id.choices_list);

        mChoicesListView.setAnswerOptionNum(mQuestion.getSysAnswer().length());

        mChoicesListView.setOnItemClickListener(new ChoicesListView.OnItemClickListener() {
            @Override
            public void onItemClick(String option, boolean isSelected) {
                mSelectedChoices = mChoicesListView.getSelectedNum();
                if (isSelected) {
                    // Uses >= so that a count above the key length still reports finished.
                    if (mSelectedChoices >= mQuestion.getSysAnswer().length()) {
                        mOnAnserSelectedListener.onSelectedFinished(true);
                    }
                } else {
                    mOnAnserSelectedListener.onSelectedFinished(false);
                }
            }
        });

        // The prefix carries no tags, so after parsing it still occupies offsets 0 to mark.length,
        // which the grey span below covers.
        String mark = "(" + mIndex + "/" + mTotalSize + ") ";
        ArticleSpanParser parser = ArticleSpanParser.getSpanString(mark + mQuestion.getQuestText(), mQuestion.getSysReadingQuestID());

        SpannableString spanString = parser.getSpannableString();

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_797979));
        spanString.setSpan(colorSpan, 0, mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mQuestionText.setText(spanString);
        if (!StringUtil.isEmpty(mQuestion.getInstructions())) {
            parser = ArticleSpanParser.getSpanString(mQuestion.getInstructions(), mQuestion.getSysReadingQuestID());
            mInstructions.setText(parser.getSpannableString());
        }

        String userAnswer = mQuestion.getUserAnswer();
        if (!StringUtil.isEmpty(userAnswer)) {
            // Each saved letter counts as one pick.
            mSelectedChoices = userAnswer.length();
            for (ChoiceData data : mQuestion.getQuestChoices()) {
                if (userAnswer.contains(data.getChoiceTag())) {
                    data.setChecked(true);
                    // Only picked choices get a right or wrong flag here; unpicked choices are
                    // left as they are.
                    data.setRightOption(mQuestion.getSysAnswer().contains(data.getChoiceTag()));
                }
            }
        }

        mChoicesListView.setupViews(mQuestion.getQuestChoices());
        // Called in both modes; the flag decides whether results are shown.
        mChoicesListView.showAnswerResultMode(mShowAnswerResult);
    }
}
