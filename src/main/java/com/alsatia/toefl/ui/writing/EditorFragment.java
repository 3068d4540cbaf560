/*
 * Runs the essay editor for a writing question: it preloads any saved answer, counts words as the
 * user types and shows a running seconds clock in the title bar. A handler message that re-posts
 * itself every half second drives the clock, and every 30 clock seconds it triggers an autosave
 * POST of the current answer. Submit, back and visibility changes stop or restart that loop. Each
 * save sends only the seconds since the previous save point plus any seconds carried over from an
 * autosave that did not go through. A successful submit hands the final time to the activity's
 * result screen.
 */
package com.alsatia.toefl.ui.writing;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.AnalyticsEvents;
import com.alsatia.toefl.model.writing.WritingQuestion;
import com.alsatia.toefl.ui.view.PassageTitleBar;
import com.alsatia.utils.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EditorFragment extends BaseFragment {

    /**
     * Clock seconds between autosaves, compared against the clock value rather than against the
     * number of ticks.
     */
    private static final int AUTO_SAVE_DURATION = 30; //30 seconds
    private PassageTitleBar mTitleBar;
    private EditText mEditText;
    private TextView mSubmit;
    private TextView mWordsNumTv;
    /**
     * Set by countWords on each text change and read by autoSave for the word-limit check.
     */
    private int mWords;
    private WritingQuestion mQuestion;
    private WritingActivity mActivity;
    /**
     * Seconds accumulated before the current visible span; the clock value is this plus the
     * seconds since mStartTime.
     */
    private int mCostTime;
    /**
     * Clock value at the last save point; the next save sends the difference from here.
     */
    private int mLastAutoSaveCostTime;
    /**
     * Seconds from an autosave that was refused or failed, added to the next save's interval and
     * cleared by any successful response.
     */
    private int mAutoSaveFailedUsedTime;
    /**
     * Uptime in whole seconds when the current span started; set to 0 when the fragment is hidden.
     */
    private int mStartTime;
    /**
     * When true, the tick message stops re-posting itself, which ends the loop.
     */
    private boolean mStopTimer;
    private ImageView mLoading;

    public EditorFragment() {
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 10001:
                // Example: with the save point at 100 and the clock at 130, the interval is 30, so
                // autosave sends 30 plus any carried seconds and 130 becomes the new save point.
                if (!mStopTimer) {
                    int costTime = getCostTime();
                    mTitleBar.setTime(StringUtil.formatTime(costTime));

                    int interval = costTime - mLastAutoSaveCostTime;
                    if (interval >= AUTO_SAVE_DURATION) {
                        autoSave(interval + mAutoSaveFailedUsedTime, false);
                        // The save point moves before the request answers; a failure is recovered
                        // through mAutoSaveFailedUsedTime instead.
                        mLastAutoSaveCostTime = costTime;
                    }
                    // Re-posts every 500 ms; other paths end the loop by removing pending 10001
                    // messages and setting mStopTimer.
                    mHandler.sendEmptyMessageDelayed(10001, 500);
                }
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    public void setData(WritingQuestion question) {
        mQuestion = question;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (WritingActivity) getActivity();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_writing_editor;
    }

    @Override
    protected void initUI(View view) {
        mTitleBar = (PassageTitleBar) view.findViewById(R.id.titlebar);
        mTitleBar.setIsShowSheetLayout(false);
        mTitleBar.setTitle(getString(R.string.writing_title));
        mTitleBar.setIsShowClose(true);
        mTitleBar.setOnTitleBarClickListener(new PassageTitleBar.OnTitleBarClickListener() {
            @Override
            public void onCloseClick() {
                onBackPressed();
            }
        });

        mEditText = (EditText) view.findViewById(R.id.editor);
        mSubmit = (TextView) view.findViewById(R.id.submit);
        mWordsNumTv = (TextView) view.findViewById(R.id.words);

        mEditText.addTextChangedListener(mTextWatcher);

        // The hint shows the question's word limit through a format placeholder.
        mEditText.setHint(String.format(getString(R.string.editor_writing_hint), mQuestion.getMaxWord()));

        // Restores a saved answer and puts the cursor at its end. setText also fires the watcher,
        // so the word count and submit state start out matching the text.
        if(!StringUtil.isEmpty(mQuestion.getUserAnswer())) {
            mEditText.setText(mQuestion.getUserAnswer());
            mEditText.setSelection(mQuestion.getUserAnswer().length());
        }

        mLoading = (ImageView) view.findViewById(R.id.submit_loading);
        mLoading.setVisibility(View.GONE);
        mSubmit.setOnClickListener(this);

        // The clock resumes from the question's stored seconds, and the save point starts there so
        // the first autosave does not resend earlier time.
        mCostTime = mQuestion.getCostTime();
        mLastAutoSaveCostTime = mCostTime;

        mStartTime = (int) (SystemClock.uptimeMillis() / 1000);

        mHandler.sendMessage(mHandler.obtainMessage(10001));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showSoftInputFromWindow();
    }

    public void showSoftInputFromWindow() {
        if (isAdded()) {
            // Posted 300 ms later on the handler, it focuses the editor, forces the keyboard open
            // and moves the cursor after the last character.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mEditText.requestFocus();
                    imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                    mEditText.setSelection(mEditText.getText().length());
                }
            }, 300);
        }
    }

    private void hideSoftInputFromWindow(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
    }


    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String text = charSequence.toString();
            // Submit is enabled only when the text has a non-whitespace character; for example, "
            // " leaves it disabled.
            mSubmit.setEnabled(text.trim().length() > 0);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Refreshes the count label and, through countWords, the mWords value that autoSave
            // checks.
            mWordsNumTv.setText(countWords(editable.toString()) + getString(R.string.words));
        }
    };

    /**
     * Copies the answer onto the question, then either refuses because mWords exceeds the limit or
     * POSTs the answer with the given seconds. isSubmit selects status 2 instead of 1 and decides
     * whether success leads to the result screen.
     */
    private void autoSave(final int interval, final boolean isSubmit) {
        mQuestion.setUserAnswer(mEditText.getText().toString());

        // Over the limit nothing is sent: the submit button is reset, a submit restarts the clock,
        // and an autosave carries its seconds forward.
        if (mWords > mQuestion.getMaxWord()) {

            Toast.makeText(getContext(), String.format(getString(R.string.writing_max_words_toast), mQuestion.getMaxWord()), Toast.LENGTH_SHORT).show();

            mLoading.setVisibility(View.GONE);
            mLoading.clearAnimation();
            mSubmit.setText(R.string.submit);
            mSubmit.setClickable(true);
            if (isSubmit) {
                startTimer();
            } else {
                // Nothing was sent, so the seconds carry over as after a failed autosave.
                mAutoSaveFailedUsedTime = interval;
            }
        } else {
            JSONObject object = new JSONObject();
            // A failing put is only logged, and the request still goes out with whatever fields
            // were set.
            try {
                object.put("userWritingID", mQuestion.getUserWritingID());
                object.put("userAnswer", mQuestion.getUserAnswer());
                object.put("currStatus", isSubmit ? 2 : 1);
                object.put("costTime", interval);
            } catch (Exception e) {
                e.printStackTrace();
            }


            HttpTaskUtil.getTask().reqHttpPost("https://apptoefl.alsatia.com/tpo/writing/saveUserAnswer", object.toString(), new AccessTokenVerifyer<String>() {
                @Override
                public void onSuccess(String response) {
                    // Only a submit stops the clock and leaves the editor, storing on the question
                    // the mCostTime that onClick froze before sending.
                    if (isSubmit) {
                        if (isAdded()) {
                            mStopTimer = true;
                            mHandler.removeMessages(10001);
                            mLoading.setVisibility(View.GONE);
                            mLoading.clearAnimation();
                            mSubmit.setText(R.string.submit);
                            mSubmit.setClickable(true);

                            mQuestion.setCostTime(mCostTime);
                            hideSoftInputFromWindow(mEditText);
                            mActivity.showResultFragment(mCostTime, R.anim.left_in, R.anim.left_out);
                        }
                    }
                    // Any success, whether autosave or submit, clears the carried seconds, since
                    // they were included in this interval.
                    mAutoSaveFailedUsedTime = 0;
                }

                @Override
                public void onError(String errorMsg) {
                    // Responses that arrive after the fragment is detached change nothing, so
                    // their seconds are not carried.
                    if (isAdded()) {
                        if (isSubmit) {
                            mLoading.setVisibility(View.GONE);
                            mLoading.clearAnimation();
                            mSubmit.setText(R.string.submit);
                            mSubmit.setClickable(true);
                            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                            startTimer();
                        } else {
                            // Only autosave failures carry their seconds forward, and interval
                            // already holds the earlier ones; a failed submit restores the button
                            // and the clock for another try.
                            mAutoSaveFailedUsedTime = interval;
                        }
                    }
                }
            }, String.class);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A hidden fragment stops ticking; becoming visible opens a new span from the current
        // uptime.
        mStopTimer = !isVisibleToUser;
        if (isVisibleToUser) {
            mStartTime = (int) (SystemClock.uptimeMillis() / 1000);

            if (isAdded() && mActivity != null) {
                mHandler.sendMessage(mHandler.obtainMessage(10001));
            }
        } else {
            // Folds the visible span into mCostTime and clears mStartTime, so a second hide in a
            // row leaves the total unchanged.
            if (mStartTime > 0) {
                mHandler.removeMessages(10001);
                mCostTime = getCostTime();
                mStartTime = 0;
            }
        }
    }


    /**
     * Example: mCostTime 100 and mStartTime 5000 at an uptime of 5045 s give 145. The value
     * follows the clock only while a span is open, because mStartTime is 0 while hidden.
     */
    public int getCostTime() {
        return (int) (SystemClock.uptimeMillis() / 1000 - mStartTime + mCostTime);
    }

    /**
     * Moves both the clock base and the save point, so the next autosave interval counts from this
     * value; mStartTime is left as it is.
     */
    public void resetCostTime(int time) {
        mCostTime = time;
        mLastAutoSaveCostTime = time;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:

                // The button shows only the spinner and ignores taps until a response or the
                // word-limit check restores it.
                mSubmit.setText("");
                mSubmit.setClickable(false);
                mLoading.setVisibility(View.VISIBLE);

                Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
                mLoading.startAnimation(rotateAnimation);

                // Freezes the clock at its current value; if the clock was already stopped,
                // mCostTime already holds the frozen value.
                if (!mStopTimer) {
                    mStopTimer = true;
                    mHandler.removeMessages(10001);

                    mCostTime = getCostTime();
                }
                int costTime = mCostTime;
                // Submit sends the seconds since the last save point and those carried over.
                int interval = costTime - mLastAutoSaveCostTime;
                autoSave(interval + mAutoSaveFailedUsedTime, true);

                // Logged on every tap, before the request answers.
                onEvent(AnalyticsEvents.WRITING_FINISH);
                break;

            default:
                break;

        }
        super.onClick(view);
    }

    @Override
    public boolean onBackPressed() {
        // Leaving stops the clock, autosaves the unsaved seconds, stores the total on the question
        // and returns to the question page. Returning true marks the back press as handled.
        mStopTimer = true;
        mHandler.removeMessages(10001);

        int costTime = getCostTime();
        int interval = costTime - mLastAutoSaveCostTime;
        // The save point moves before the request, so a failed save is covered only by the carried
        // seconds.
        mLastAutoSaveCostTime = costTime;
        autoSave(interval + mAutoSaveFailedUsedTime, false);

        mQuestion.setCostTime(costTime);

        hideSoftInputFromWindow(mEditText);
        mActivity.showQuestionFragment(R.anim.right_in, R.anim.right_out);
        return true;
    }

    public int countWords(String str) {
        mWords = 0;

        // Counts runs of ASCII letters and hyphens between word boundaries, so "well-known essay"
        // counts 2 and "don't" counts 2, while "42" and "abc123" count 0.
        Pattern p = Pattern.compile("\\b[a-zA-Z-]+\\b");
        Matcher m = p.matcher(str);

        while (m.find()) {
            mWords++;
        }

        return mWords;
    }

    public void startTimer() {
        // Opens a new span from now, keeping mCostTime as the base, and restarts ticking if the
        // fragment is still attached.
        mStopTimer = false;
        mStartTime = (int) (SystemClock.uptimeMillis() / 1000);

        if (isAdded() && mActivity != null) {
            mHandler.sendMessage(mHandler.obtainMessage(10001));
        }
    }
}
