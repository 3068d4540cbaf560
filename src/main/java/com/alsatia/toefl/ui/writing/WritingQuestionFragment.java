/*
 * Shows a writing prompt with buttons back to the reading passage and on to the editor, plus an
 * optional audio player. Playback is owned by the activity. This fragment registers its listener
 * there when created, asks the activity to play, pause or resume, and redraws the play icon,
 * progress bar and time labels from the callbacks. The next button's label tracks whether the
 * question already has a saved answer, and is refreshed on new data and whenever the fragment
 * becomes visible. Question type 1 hides both the previous button and the audio player.
 */
package com.alsatia.toefl.ui.writing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.audio.AudioPlayListener;
import com.alsatia.toefl.model.writing.WritingQuestion;
import com.alsatia.toefl.ui.view.PassageTitleBar;
import com.alsatia.utils.StringUtil;

public class WritingQuestionFragment extends BaseFragment {

    private PassageTitleBar mTitleBar;
    private String mTitle;
    private WritingQuestion mQuestion;
    private WritingActivity mActivity;

    private TextView mPre;
    private TextView mQuestText;
    private TextView mNext;
    private ImageView mPlayOrPauseView;
    private ProgressBar mProgressBar;
    private TextView mProgressTv;
    private TextView mDurationTv;
    private int mDuration;


    public WritingQuestionFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is registered only when hosted by WritingActivity; otherwise mActivity
        // stays null.
        if (getActivity() instanceof WritingActivity) {
            mActivity = (WritingActivity) getActivity();
            mActivity.setAudioPlayListener(mAudioPlayListener);
        }

    }

    public void setData(String title, WritingQuestion question) {
        mTitle = title;
        mQuestion = question;

        // Updates the label at once only when the view exists; otherwise initUI sets it from the
        // new question.
        if (isAdded() && mNext != null) {
            if (!StringUtil.isEmpty(mQuestion.getUserAnswer())) {
                mNext.setText(R.string.continue_writing);
            } else {
                mNext.setText(R.string.writing_arcticle);
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_writing_question;
    }

    @Override
    protected void initUI(View view) {
        mTitleBar = (PassageTitleBar) view.findViewById(R.id.titlebar);
        mTitleBar.setTitle(mTitle);

        mTitleBar.setOnTitleBarClickListener(new PassageTitleBar.OnTitleBarClickListener() {

            @Override
            public void onBackClick() {
                getActivity().onBackPressed();
            }

            @Override
            public void onRetryClick() {

            }

            @Override
            public void onQuestionSheetClick(View view) {

            }
        });

        mQuestText = (TextView) view.findViewById(R.id.quest_text);
        mQuestText.setText(mQuestion.getQuestText());

        mPre = (TextView) view.findViewById(R.id.pre);
        mNext = (TextView) view.findViewById(R.id.next);
        mPre.setOnClickListener(this);
        mNext.setOnClickListener(this);

        // For type 1 the previous button is hidden, leaving only the path to the editor.
        if(mQuestion.getQuestType() == 1){
            mPre.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(mQuestion.getUserAnswer())) {
            mNext.setText(R.string.continue_writing);
        } else {
            mNext.setText(R.string.writing_arcticle);
        }

        View audioLayout = view.findViewById(R.id.audio_layout);

        // Audio controls are bound only when there is a URL and the type is not 1. Otherwise the
        // layout is hidden and these view fields stay null, which the update methods check for.
        if(!StringUtil.isEmpty(mQuestion.getAudioUrl()) && mQuestion.getQuestType() != 1) {
            mPlayOrPauseView = (ImageView) view.findViewById(R.id.play_pause_bt);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            mProgressTv = (TextView) view.findViewById(R.id.progress);
            mDurationTv = (TextView) view.findViewById(R.id.duration);

            // Matches the icon to the activity's current playback state before any callback
            // arrives.
            updatePlayBtStatus(mActivity.isPlaying());

            mPlayOrPauseView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap pauses if audio is playing, resumes if a track is prepared, and
                    // otherwise starts the question's audio from its URL.
                    if (mActivity.isPlaying()) {
                        mActivity.pausePlay();
                    } else if (mActivity.isPrepared()) {
                        mActivity.resumePlay();
                    } else {
                        mActivity.playNewAudio(mQuestion.getAudioUrl());
                    }
                }
            });

            // Playback starts automatically each time the view is built.
            mActivity.playNewAudio(mQuestion.getAudioUrl());
        } else {
            audioLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isAdded()) {
                // Refreshes the label on each show, so an answer saved in the meantime switches it
                // to the continue text.
                if (!StringUtil.isEmpty(mQuestion.getUserAnswer())) {
                    mNext.setText(R.string.continue_writing);
                } else {
                    mNext.setText(R.string.writing_arcticle);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre:
                // Both buttons pause playback and reset the icon before the activity swaps pages,
                // so the audio stops when leaving this page.
                mActivity.pausePlay();
                updatePlayBtStatus(false);
                mActivity.showArticle(R.anim.right_in, R.anim.right_out);
                break;

            case R.id.next:
                mActivity.pausePlay();
                updatePlayBtStatus(false);
                mActivity.showWritingFragment( R.anim.left_in, R.anim.left_out);
                break;

            default:
                break;
        }

        super.onClick(v);
    }

    protected AudioPlayListener mAudioPlayListener = new AudioPlayListener() {

        @Override
        public void onPlay() {
            updatePlayBtStatus(true);
        }

        // The duration also becomes the progress bar's maximum, so onProgress values are measured
        // against it.
        @Override
        public void duration(int duration) {
            mDuration = duration;
            updateDuration(duration);
        }

        @Override
        public void onProgress(int progress) {
            updateProgress(progress);
        }

        @Override
        public void onPause() {
            updatePlayBtStatus(false);
        }

        // Completion and errors both rewind the displayed progress to 0 and show the play icon.
        @Override
        public void onCompletion() {
            updateProgress(0);
            updatePlayBtStatus(false);
        }

        @Override
        public void onError(int errorcode, String msg) {
            updateProgress(0);
            updatePlayBtStatus(false);
        }

    };

    /**
     * Does nothing when the audio controls were never bound.
     */
    protected void updatePlayBtStatus(boolean isPlaying) {
        if (mPlayOrPauseView != null) {
            mPlayOrPauseView.setImageResource(isPlaying ? R.drawable.listening_pause_small_bg : R.drawable.listening_play_small_bg);
        }
    }

    protected void updateDuration(int duration) {
        if (mDurationTv != null && mProgressBar != null) {
            mDurationTv.setText("/" + StringUtil.formatTime(duration));
            mProgressBar.setMax(duration);
        }
    }

    protected void updateProgress(int progress) {
        if (mProgressTv != null && mProgressBar != null) {
            mProgressTv.setText(StringUtil.formatTime(progress));
            mProgressBar.setProgress(progress);
        }
    }

}
