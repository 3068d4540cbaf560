/*
 * Base fragment for a listening question: it holds the typed question, the hosting AudioActivity
 * and an audio listener, and fills a review panel with the analysis, the system answer and a
 * player row. setData must run before the view is built, because the review panel, shown from
 * onViewCreated in result mode, reads mQuestion. Playback events come in through
 * mAudioPlayListener and go to three update hooks that subclasses may override. These hooks do
 * nothing until the player row's views have been looked up. submit posts the answer as JSON and
 * reports back through OnSubmitAnswerListener, with mSumiting keeping submits from overlapping.
 */
package com.alsatia.toefl.ui.listening;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.R;
import com.alsatia.toefl.audio.AudioPlayListener;
import com.alsatia.toefl.model.Question;
import com.alsatia.toefl.model.listening.ListeningQuestion;
import com.alsatia.toefl.ui.AudioActivity;
import com.alsatia.toefl.ui.OnSubmitAnswerListener;
import com.alsatia.toefl.ui.QuestionFragment;
import com.alsatia.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListeningQuestionFragment extends QuestionFragment {

    /**
     * Typed view of the question; setData writes both this and the superclass field of the same
     * name, so the two stay in step.
     */
    protected ListeningQuestion mQuestion;
    /**
     * Null when the host activity is not an AudioActivity.
     */
    protected AudioActivity mActivity;

    /**
     * Last value reported by the player's duration callback.
     */
    protected int mDuration;
    /**
     * These four are found only in showAnswerAnalysisLayout when the question has an audio URL;
     * until then they are null and the update hooks skip them.
     */
    private ImageView mPlayOrPauseView;
    private ProgressBar mProgressBar;
    private TextView mProgressTv;
    private TextView mDurationTv;

    /**
     * Each callback only touches the UI. Completion and error both reset progress to 0 and show
     * the play icon.
     */
    protected AudioPlayListener mAudioPlayListener = new AudioPlayListener() {
        @Override
        public void onPlay() {
            updatePlayBtStatus(true);
        }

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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof AudioActivity)
            mActivity = (AudioActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In result mode the container gets a light background and the review panel is filled as
        // soon as the view exists.
        if (mShowAnswerResult) {
            mContainer.setBackgroundResource(R.color.color_fafafa);
            showAnswerAnalysisLayout();
        }
    }

    protected void showChoicesView() {
        // Does nothing when the fragment is detached or has no container.
        if (isAdded() && mContainer != null) {
            View v = mContainer.findViewById(R.id.choice_layout);
            if (v != null)
                v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showAnswerAnalysisLayout() {
        View layout = mContainer.findViewById(R.id.answer_layout);
        // Without an answer_layout in the container, nothing is shown.
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);

            //分析
            TextView tvAnalysis = (TextView) mContainer.findViewById(R.id.tv_analysis);
            tvAnalysis.setText(mQuestion.getAnalysis());

            //答案
            TextView tvAnswer = (TextView) mContainer.findViewById(R.id.tv_answer);
            StringBuilder tmp = new StringBuilder(getString(R.string.sysanswer));
            // split takes a regex, so the pipe is escaped. For example "AB|C" gives the segments
            // "AB" and "C", and the text becomes the label followed by "A、B  |  C".
            String[] sysAnswers = mQuestion.getSysAnswer().split("\\|");
            int segmentCount = 0;
            for (String s : sysAnswers) {
                char cs[] = s.toCharArray();
                for (int i = 0; i < cs.length; i++) {
                    tmp.append(cs[i]);
                    if (i < cs.length - 1) {
                        tmp.append("、");
                    }
                }
                if (segmentCount < sysAnswers.length - 1) {
                    tmp.append("  |  ");
                }
                segmentCount++;
            }

            tvAnswer.setText(tmp);

            //音频
            View playLayout = layout.findViewById(R.id.listening_audio_answer_layout);
            // With no audio URL the player row is hidden and the view fields stay null, so
            // playback events change nothing here.
            if (StringUtil.isEmpty(mQuestion.getAudioUrl())) {
                playLayout.setVisibility(View.GONE);
            } else {
                playLayout.setBackgroundResource(R.drawable.listening_audio_layout_answer_bg);
                mPlayOrPauseView = (ImageView) playLayout.findViewById(R.id.play_pause_bt);
                mProgressBar = (ProgressBar) playLayout.findViewById(R.id.progressbar);
                mProgressTv = (TextView) playLayout.findViewById(R.id.progress);
                mDurationTv = (TextView) playLayout.findViewById(R.id.duration);

                // Starts on the play icon, whatever the player is doing.
                updatePlayBtStatus(false);
                mPlayOrPauseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pauses if playing; otherwise resumes a prepared track, or else starts
                        // the question's audio URL from scratch.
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
    }

    @Override
    public void setData(Question questionData, int index, int total) {
        // The multi-choice subclass shows mIndex as "(index/total)", and submit reports mIndex - 1
        // to the listener.
        this.mQuestion = (ListeningQuestion) questionData;
        super.mQuestion = questionData;
        this.mIndex = index;
        mTotalSize = total;
    }

    @Override
    public void submit(final OnSubmitAnswerListener listener) {
        // mSumiting makes a call that overlaps a running submit return without sending; the reply
        // clears it.
        if (mSumiting)
            return;

        // Set before the request is built, so a second call returns early until a reply arrives.
        mSumiting = true;

        JSONObject post = new JSONObject();

        try {
            post.put("userListeningQuestID", mQuestion.getUserListeningQuestID());
            post.put("userAnswer", mQuestion.getUserAnswer());
            // getCostTime() is divided by 1000 and truncated, so 2500 becomes 2.
            post.put("costTime", (int) (getCostTime() / 1000));

        } catch (JSONException e) {
            // A JSON failure is only logged; the request still goes out with the fields that were
            // put.
            e.printStackTrace();
        }

        HttpTaskUtil.getTask().reqHttpPost("https://api.example/tpo/listening/saveUserAnswer", post.toString(), new AccessTokenVerifyer<String>() {
            @Override
            public void onSuccess(String str) {
                // On success the time counter restarts at 0 and the flag is cleared before
                // notifying, so the listener may submit again.
                resetCostTime(0);
                mSumiting = false;
                listener.onSubmitSuccess(mIndex - 1);
            }

            @Override
            public void onError(String event) {
                // On error the flag clears but the time is not reset, so a retry sends the time
                // spent so far.
                mSumiting = false;
                listener.onError();
            }
        }, String.class);
    }

    /**
     * Returns null once MultiChoiceFragment.onDestroy has run.
     */
    public AudioPlayListener getAudioPlayListener() {
        return mAudioPlayListener;
    }

    protected void updatePlayBtStatus(boolean isPlaying) {
        if (mPlayOrPauseView != null) {
            mPlayOrPauseView.setImageResource(isPlaying ? R.drawable.listening_pause_small_bg : R.drawable.listening_play_small_bg);
        }
    }

    protected void updateDuration(int duration) {

        if (mDurationTv != null && mProgressBar != null) {
            // The duration is shown after a slash, and it becomes the bar's maximum, so progress
            // values are read against the same scale.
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


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page that leaves view shows the play icon; playback itself is not paused here.
        if (!isVisibleToUser)
            updatePlayBtStatus(false);
    }
}
