/*
 * Base for question pages that tracks how long a question has been visible and whether it has been
 * fully answered, and that can switch into an answer review mode. Time builds up across visibility
 * changes reported through setUserVisibleHint. Review mode, set by showAnswerResult before the
 * view is created, stops timing and shows the analysis layout.
 */
package com.alsatia.toefl.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.Question;
import com.alsatia.utils.StringUtil;

public abstract class QuestionFragment extends BaseFragment {

    protected Question mQuestion;
    protected int mIndex;
    protected int mTotalSize;
    /**
     * A no-op default lets subclasses call the listener without a null check.
     */
    protected OnAnswerSelectedListener mOnAnserSelectedListener = new OnAnswerSelectedListener() {
        @Override
        public void onSelectedFinished(boolean finished) {
        }
    };
    protected boolean mSumiting;
    // 答题时间
    protected long mStartTime;
    protected long mCostTime;

    protected boolean mShowAnswerResult = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mShowAnswerResult) {
            mContainer.setBackgroundResource(R.color.color_fafafa);
            showAnswerAnalysisLayout();
        }
    }

    public void setOnAnserSelectedListener(OnAnswerSelectedListener listener) {
        this.mOnAnserSelectedListener = listener;
    }

    /**
     * 提交答案
     */
    public abstract void submit(OnSubmitAnswerListener listener);

    public boolean isFinishedAnswer() {
        // An answer counts as finished only when both answers are non-empty and equal in length;
        // for example, a system answer "AC" with a user answer "A" is not finished.
        return mQuestion != null && !StringUtil.isEmpty(mQuestion.getUserAnswer()) && !StringUtil.isEmpty(mQuestion.getSysAnswer()) && mQuestion.getSysAnswer().length() == mQuestion.getUserAnswer().length();
    }

    /**
     * 设置数据
     */
    public abstract void setData(Question question, int index, int totalSize);

    public void showAnswerResult() {
        mShowAnswerResult = true;
    }

    protected abstract void showAnswerAnalysisLayout();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!mShowAnswerResult) {
            if (isVisibleToUser) {
                mStartTime = SystemClock.uptimeMillis();
            } else if (mStartTime > 0) {
                // Example: shown at 1000 ms and hidden at 4000 ms adds 3000 ms; the start is then
                // cleared, so a second hide adds nothing.
                mCostTime += SystemClock.uptimeMillis() - mStartTime;
                mStartTime = 0;
            }
        }
    }

    public long getCostTime() {
        // Includes the running span while visible: with 3000 ms already counted and visible since
        // 10000 ms, a call at 12000 ms returns 5000.
        return (mStartTime > 0 ? SystemClock.uptimeMillis() - mStartTime : 0) + mCostTime;
    }

    public void resetCostTime(long time) {
        mCostTime = time;
    }
}
