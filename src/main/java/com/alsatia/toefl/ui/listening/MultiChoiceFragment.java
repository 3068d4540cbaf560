/*
 * Multiple-choice listening question: it shows the question text with a grey "(index/total)"
 * prefix, the optional instructions and a ChoicesListView, plus its own player row when the
 * question has extra audio outside result mode. The answer counts as complete when the number of
 * selected choices equals the length of the system answer string, one character per choice tag.
 * submit joins the checked tags into the user answer before handing off to the base submit. Its
 * player fields shadow the base class's, and the three update hooks pick the base review panel in
 * result mode and this row otherwise.
 */
package com.alsatia.toefl.ui.listening;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.ChoiceData;
import com.alsatia.toefl.ui.OnSubmitAnswerListener;
import com.alsatia.toefl.ui.reading.ArticleSpanParser;
import com.alsatia.toefl.ui.view.ChoicesListView;
import com.alsatia.utils.StringUtil;

public class MultiChoiceFragment extends ListeningQuestionFragment {

    private TextView mQuestionText;
    private TextView mInstructions;
    private ChoicesListView mChoicesListView;
    /**
     * These four shadow the base class's private fields of the same names and refer to the
     * in-question player row, not the review panel.
     */
    private ImageView mPlayOrPauseView;
    private ProgressBar mProgressBar;
    private TextView mProgressTv;
    private TextView mDurationTv;
    /**
     * Count of checked choices, taken from the list view on clicks or from the restored answer's
     * length.
     */
    private int mSelectedChoices;

    @Override
    public boolean isFinishedAnswer() {
        // Before the fragment is attached, the base class's rule decides.
        if (!isAdded())
            return super.isFinishedAnswer();
        // For example, a system answer of "AC" needs exactly two selections.
        return mSelectedChoices == mQuestion.getSysAnswer().length();
    }

    @Override
    public void showAnswerResult() {
        super.showAnswerResult();
    }

    @Override
    public void submit(OnSubmitAnswerListener listener) {
        StringBuilder sb = new StringBuilder();
        // Tags are appended in list order, not click order, so checking C and then A gives "AC"
        // when A is listed first.
        for (ChoiceData data : mQuestion.getQuestChoices()) {
            if (data.isChecked()) {
                sb.append(data.getChoiceTag());
            }
        }
        mQuestion.setUserAnswer(sb.toString());
        super.submit(listener);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_listening_multichoice;
    }

    @Override
    protected void initUI(View view) {
        mQuestionText = (TextView) view.findViewById(R.id.quest);
        mInstructions = (TextView) view.findViewById(R.id.instructions);
        mChoicesListView = (ChoicesListView) view.findViewById(R.id.choices_list);
        mChoicesListView.setAnswerOptionNum(mQuestion.getSysAnswer().length());
        mChoicesListView.setOnItemClickListener(new ChoicesListView.OnItemClickListener() {
            @Override
            public void onItemClick(String text, boolean isCheck) {
                // Reaching the answer's count on a check signals finished; any uncheck signals not
                // finished.
                mSelectedChoices = mChoicesListView.getSelectedNum();
                if (isCheck) {
                    if (mSelectedChoices >= mQuestion.getSysAnswer().length())
                        mOnAnserSelectedListener.onSelectedFinished(true);
                } else
                    mOnAnserSelectedListener.onSelectedFinished(false);
            }
        });

        // Index 3 of 5 gives "(3/5) ", and only that prefix is coloured grey, by the span from 0
        // to index.length().
        String index = "(" + mIndex + "/" + mTotalSize + ") ";
        SpannableString str = ArticleSpanParser.getSpanString(index + mQuestion.getQuestText(), mQuestion.getSysListeningQuestID()).getSpannableString();
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_797979));
        str.setSpan(span, 0, index.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mQuestionText.setText(str);

        if (!StringUtil.isEmpty(mQuestion.getInstructions())) {
            mInstructions.setVisibility(View.VISIBLE);
            mInstructions.setText(ArticleSpanParser.getSpanString(mQuestion.getInstructions(), mQuestion.getSysListeningQuestID()).getSpannableString());
        } else {
            mInstructions.setVisibility(View.GONE);
        }

        // An unanswered question, shown in result mode, restores as an empty answer.
        String answer = mQuestion.getUserAnswer() == null ? "" : mQuestion.getUserAnswer();
        // When restoring, each choice whose tag appears in the answer is checked and marked right
        // if the system answer contains that tag. Other choices keep their earlier state.
        if (!StringUtil.isEmpty(answer) || mShowAnswerResult) {
            mSelectedChoices = answer.length();
            for (ChoiceData data : mQuestion.getQuestChoices()) {
                if (answer.contains(data.getChoiceTag())) {
                    data.setChecked(true);
                    data.setRightOption(mQuestion.getSysAnswer().contains(data.getChoiceTag()));
                }
            }
            showChoicesView();
        }

        mChoicesListView.setupViews(mQuestion.getQuestChoices());
        mChoicesListView.showAnswerResultMode(mShowAnswerResult);

        View listeningAudioLayout = mContainer.findViewById(R.id.listening_audio_layout);
        // The row is shown only when getExtraAudio() is 1 outside result mode; otherwise its
        // visibility is left as the layout sets it.
        if (mQuestion.getExtraAudio() == 1 && !mShowAnswerResult) {
            listeningAudioLayout.setVisibility(View.VISIBLE);
            listeningAudioLayout.setBackgroundResource(R.drawable.listening_audio_layout_bg);
            mPlayOrPauseView = (ImageView) listeningAudioLayout.findViewById(R.id.play_pause_bt);
            mProgressBar = (ProgressBar) listeningAudioLayout.findViewById(R.id.progressbar);
            mProgressTv = (TextView) listeningAudioLayout.findViewById(R.id.progress);
            mDurationTv = (TextView) listeningAudioLayout.findViewById(R.id.duration);

            // The icon matches the current playback, since the activity may already be playing.
            updatePlayBtStatus(mActivity.isPlaying());
            mPlayOrPauseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity.isPlaying()) {
                        //如果正在播放,点击暂停
                        mActivity.pausePlay();
                    } else {
                        //如果暂停,点击播放
                        if (mActivity.isPrepared()) {
                            mActivity.resumePlay();
                        } else {
                            mActivity.playNewAudio(mQuestion.getAudioUrl());
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void updatePlayBtStatus(boolean isPlaying) {
        // In result mode the base class draws on the review panel; otherwise this row is updated.
        if (mShowAnswerResult)
            super.updatePlayBtStatus(isPlaying);
        else if (mPlayOrPauseView != null) {
            mPlayOrPauseView.setImageResource(isPlaying ? R.drawable.listening_pause_small_bg : R.drawable.listening_play_small_bg);
        }
    }

    @Override
    protected void updateDuration(int duration) {
        if (mShowAnswerResult)
            super.updateDuration(duration);
        else if (mDurationTv != null && mProgressBar != null) {
            mDurationTv.setText("/" + StringUtil.formatTime(duration));
            mProgressBar.setMax(duration);
        }
    }

    @Override
    protected void updateProgress(int progress) {
        if (mShowAnswerResult)
            super.updateProgress(progress);
        else if (mProgressTv != null && mProgressBar != null) {
            mProgressTv.setText(StringUtil.formatTime(progress));
            mProgressBar.setProgress(progress);
        }
    }

    @Override
    public void onDestroy() {
        // After this, getAudioPlayListener returns null and no activity is held.
        mActivity = null;
        mAudioPlayListener = null;
        super.onDestroy();
    }
}
