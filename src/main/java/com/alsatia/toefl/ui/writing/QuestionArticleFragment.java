/*
 * Shows the reading passage with a 180-second countdown and moves to the question page when the
 * start button is tapped. A handler ticks once a second while the fragment is visible. Hiding the
 * fragment adds the visible seconds to mUsedTime and stops the ticks. Showing it again opens a new
 * span only while time remains, so the countdown resumes where it stopped.
 */
package com.alsatia.toefl.ui.writing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.writing.WritingQuestion;
import com.alsatia.toefl.ui.view.PassageTitleBar;
import com.alsatia.utils.StringUtil;

public class QuestionArticleFragment extends BaseFragment {

    private static final int TIMER = 1;
    /**
     * Total reading time in seconds.
     */
    private static final int TOTAL_TIME = 180;
    private TextView mTimer;
    private TextView mArticle;
    private long mStartTime;
    private int mUsedTime;
    private boolean mVisibleToUser;

    private PassageTitleBar mTitleBar;
    private String mTitle;
    private WritingQuestion mQuestion;
    private View mStart;
    private WritingActivity mActivity;

    public QuestionArticleFragment() {
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER:

                    if (mVisibleToUser && isAdded()) {
                        // Example: with 60 seconds used earlier and 50 seconds in this span,
                        // remain is 180 - 50 - 60 = 70. The millisecond difference is cast to int
                        // before the division by 1000.
                        int remain = TOTAL_TIME - (int) (SystemClock.uptimeMillis() - mStartTime) / 1000 - mUsedTime;
                        if (remain < 0) {
                            remain = 0;
                        }

                        mTimer.setText(getString(R.string.arcticle_reading) + StringUtil.formatTime(remain));

                        // At 0 the loop ends and 0 stays on screen.
                        if (remain > 0) {
                            mHandler.sendEmptyMessageDelayed(TIMER, 1000);
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void setData(String title, WritingQuestion question) {
        mTitle = title;
        mQuestion = question;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (WritingActivity) getActivity();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_writing_question_article;
    }

    @Override
    protected void initUI(View view) {
        mTitleBar = (PassageTitleBar) view.findViewById(R.id.titlebar);
        mTimer = (TextView) view.findViewById(R.id.tv_time);
        mArticle = (TextView) view.findViewById(R.id.arcticle);
        mTitleBar.setTitle(mTitle);
        mArticle.setText(mQuestion.getReadingText());
        mTitleBar.setOnTitleBarClickListener(new PassageTitleBar.OnTitleBarClickListener() {

            @Override
            public void onBackClick() {
                getActivity().onBackPressed();
            }
        });

        mStart = view.findViewById(R.id.start);
        mStart.setOnClickListener(this);

        // Each new view starts a fresh countdown, dropping seconds used earlier.
        mStartTime = SystemClock.uptimeMillis();
        mUsedTime = 0;
        mHandler.sendMessage(mHandler.obtainMessage(TIMER));

        // The first message is queued rather than run, so this flag is already true when the
        // handler processes it.
        mVisibleToUser = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
                mActivity.showQuestionFragment(R.anim.left_in, R.anim.left_out);
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (isAdded()) {
                mVisibleToUser = true;
                // Restarts only when data was set and time remains; with mUsedTime at 180 or more
                // the timer stays stopped.
                if (mQuestion != null && mUsedTime < TOTAL_TIME) {
                    mStartTime = SystemClock.uptimeMillis();
                    mHandler.sendMessage(mHandler.obtainMessage(TIMER));
                }
            }
        } else {
            mVisibleToUser = false;
            if (mStartTime > 0) {
                // Fold the visible span into the seconds already used before stopping ticks; a
                // repeated hide then folds nothing more.
                mUsedTime += (int) ((SystemClock.uptimeMillis() - mStartTime) / 1000);
                mStartTime = 0;
            }
            mHandler.removeMessages(TIMER);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
