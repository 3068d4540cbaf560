/*
 * Base for one question page: subclasses bind a Question and build their own views, while this
 * class times how long the page is visible and holds the submit flag and the completeness check.
 * Visibility changes through setUserVisibleHint start and stop a stopwatch, and each finished
 * stretch is added to accumulatedTime. getElapsedTime adds any stretch still running. In review
 * mode nothing is timed, and setupViews runs on view creation with a light background.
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

/**
 * 试题Fragment的基类
 */
public abstract class BaseQuestFragment extends BaseFragment {

    protected Question currentQuestion;
    protected int partIndex;
    protected int questionIndex;
    /**
     * This listener does nothing, so subclasses can report toggles before setResultListener is
     * called.
     */
    protected OnToggleListener resultListener = new OnToggleListener() {
        @Override
        public void onToggle(boolean isOn) {
        }
    };
    protected boolean submitted;
    protected long accumulatedTime;
    /**
     * Uptime in ms when the current visible stretch began; zero means no stretch is being timed.
     */
    protected long visibleStartTime;
    protected boolean reviewMode = false;

    /**
     * 绑定试题数据到控件上
     */
    public abstract void bindQuestion(Question question, int partIndex, int questionIndex);

    /**
     * 初始化子控件
     */
    protected abstract void setupViews();

    /**
     * 设置是否可交互
     */
    public abstract void setInteractive(boolean isInteractive);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // enableReviewMode must be called before the view is created for this branch to apply.
        if (reviewMode) {
            mContainer.setBackgroundResource(R.color.color_fafafa);
            setupViews();
        }
    }

    /**
     * 设置交互回调的接口
     */
    public void setResultListener(OnToggleListener listener) {
        this.resultListener = listener;
    }

    /**
     * 用户是否完成答题
     */
    public boolean isAnswerComplete() {
        // Only the lengths are compared, not the letters. A system answer of "AC" and a user
        // answer of "AB" count as complete; an empty or missing answer on either side does not.
        return currentQuestion != null
                && !StringUtil.isEmpty(currentQuestion.getUserAnswer())
                && !StringUtil.isEmpty(currentQuestion.getSysAnswer())
                && currentQuestion.getSysAnswer().length() == currentQuestion.getUserAnswer().length();
    }

    /**
     * 设置为回顾模式
     * 回顾模式中不做计时
     */
    public void enableReviewMode() {
        reviewMode = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (reviewMode) {
            return;
        }
        if (isVisibleToUser) {
            // SystemClock.uptimeMillis stops while the device is in deep sleep, so that time is
            // not counted.
            visibleStartTime = SystemClock.uptimeMillis();
        } else if (visibleStartTime > 0) {
            // For example, a page shown at 10000 ms and hidden at 25000 ms adds 15000 ms.
            // Resetting to zero keeps a second hide from adding the stretch again.
            accumulatedTime += SystemClock.uptimeMillis() - visibleStartTime;
            visibleStartTime = 0;
        }
    }

    /**
     * 获取答题过程所花费的全部时间
     */
    public long getElapsedTime() {
        // Adds the current visible stretch, if one is being timed, to the total from earlier
        // stretches.
        return (visibleStartTime > 0 ? SystemClock.uptimeMillis() - visibleStartTime : 0) + accumulatedTime;
    }

    /**
     * 设置之前累计的花费时间
     */
    public void setAccumulatedTime(long accumulatedTime) {
        // This replaces the total rather than adding to it; a running stretch is still added on
        // top by getElapsedTime.
        this.accumulatedTime = accumulatedTime;
    }

    /**
     * 判断是否已经提交过
     */
    public boolean isSubmitted() {
        return submitted;
    }

    /**
     * 设置用户行为的监听者
     */
    public abstract void setActionListener(OnQuestActionListener listener);

}
