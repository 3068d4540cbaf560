/*
 * Runs a timed listening practice as a pager of question pages, one page per supported question,
 * with Previous and Next buttons and a pop-up question sheet for jumping between pages. setData
 * must run before initUI, because the adapter, the first page shown and the Next label are all
 * read from the lists and index it fills. The activity's audio events come in through one listener
 * and are forwarded to whichever page is selected. Next asks the current page to submit and waits
 * for the reply, which either advances the pager or, after the last page, hands the total elapsed
 * seconds to the activity's answer page. A 500 ms handler tick keeps the title-bar clock running
 * while the fragment is between onResume and onStop.
 */
package com.alsatia.toefl.ui.listening;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.AnalyticsEvents;
import com.alsatia.toefl.audio.AudioPlayListener;
import com.alsatia.toefl.model.listening.ListeningQuestion;
import com.alsatia.toefl.ui.NavViewPager;
import com.alsatia.toefl.ui.OnAnswerSelectedListener;
import com.alsatia.toefl.ui.OnSubmitAnswerListener;
import com.alsatia.toefl.ui.view.PassageTitleBar;
import com.alsatia.toefl.ui.view.QuestionSheet;
import com.alsatia.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PracticeFragment extends BaseFragment {

    private ListeningActivity mActivity;
    private PopupWindow mQuestionSheetWindow;
    private QuestionSheet mSheetView;
    private PassageTitleBar mTitleBar;
    private NavViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private TextView mPre, mNext;
    private String mTitle;
    private List<ListeningQuestion> mQuestionList = new ArrayList<>();
    private List<ListeningQuestionFragment> mFragmentList = new ArrayList<>();
    /**
     * Page currently shown in the pager; also the page whose audio plays and whose answer Next
     * submits.
     */
    private int mCurrentIndex = 0;
    /**
     * Furthest page the question sheet lets the user jump to; it moves up by one each time that
     * furthest page is submitted.
     */
    private int mPracticeIndex;
    private View mShadow;
    private ImageView mLoading;
    /**
     * Audio listener of the selected page, swapped in onPageSelected; audio events are forwarded
     * here.
     */
    private AudioPlayListener mChildAudioPlayListener;
    /**
     * Milliseconds spent in earlier sessions, before the current resume; setData seeds it from
     * seconds and onStop adds each session to it.
     */
    private long mCostTime;
    /**
     * Uptime at the last onResume, so elapsed time is now minus this plus mCostTime.
     */
    private long mStartTime;
    private boolean mStoped;

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // Clock tick: total time is this session plus earlier sessions, shown in whole
            // seconds, and the message re-posts itself every 500 ms until onStop sets mStoped or
            // the activity is released.
            case 10001:
                if (!mStoped && mActivity != null) {
                    long time = SystemClock.uptimeMillis() - mStartTime + mCostTime;
                    mTitleBar.setTime(StringUtil.formatTime((int) (time / 1000)));
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(10001), 500);
                }
                break;
        }
        super.handleMessage(msg);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof ListeningActivity) {
            mActivity = (ListeningActivity) getActivity();
            // The activity's player reports to this fragment's single listener, which forwards to
            // the current page.
            mActivity.setAudioPlayListener(mAudioPlayListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mStoped = false;
        mStartTime = SystemClock.uptimeMillis();
        // Starts the clock loop; onStop removes the pending tick so the loop cannot run twice
        // after the next resume.
        mHandler.sendMessage(mHandler.obtainMessage(10001));
        // Next is re-enabled from the current page's answered state, since it may have changed
        // while the fragment was stopped.
        mNext.setEnabled(mFragmentList.get(mCurrentIndex).isFinishedAnswer());
    }

    @Override
    public void onStop() {
        super.onStop();
        mStoped = true;
        // Adds this session to the total so the clock continues from the same value after the next
        // resume.
        mCostTime += SystemClock.uptimeMillis() - mStartTime;
        mHandler.removeMessages(10001);
    }

    public void setData(String title, List<ListeningQuestion> list, int currentIndex, int costTime) {
        mTitle = title;
        mCurrentIndex = currentIndex;
        mPracticeIndex = currentIndex;
        mQuestionList.addAll(list);
        // Incoming cost time is in seconds and the clock works in milliseconds, e.g. 75 becomes
        // 75000.
        mCostTime = costTime * 1000;
        int i = 1;
        int totalSize = mQuestionList.size();
        for (ListeningQuestion question : mQuestionList) {
            ListeningQuestionFragment fragment = null;
            // Types 0 and 1 share the multi-choice page; a question of any other type gets no
            // page, but i still counts it.
            switch (question.getQuestType()) {
                case 0:
                case 1:
                    fragment = new MultiChoiceFragment();
                    break;
                case 2:
                    fragment = new SortFragment();
                    break;
                case 3:
                    fragment = new ChoiceListFragment();
                    break;
                case 4:
                    fragment = new FormFillFragment();
                    break;
            }
            if (fragment != null) {
                fragment.setOnAnserSelectedListener(mOnAnserSelectedListener);
                fragment.setData(question, i, totalSize);
                mFragmentList.add(fragment);
            }
            i++;
        }
    }

    /**
     * Jumps from the question sheet; a request for the page already shown or one past the last
     * page is ignored.
     */
    public void switchToIndex(int index) {
        if (mCurrentIndex != index && mAdapter.getCount() > index) {
            mCurrentIndex = index;
            mViewPager.setCurrentItem(mCurrentIndex, true);
            mPre.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
            mNext.setEnabled(((ListeningQuestionFragment) mAdapter.getItem(mCurrentIndex)).isFinishedAnswer());
            // The last page labels Next as submit, because submitting it ends the practice.
            mNext.setText(index == mAdapter.getCount() - 1
                    ? R.string.submit
                    : R.string.next);
        }
    }

    public void startPlayCurrentAudio() {
        final String url = mQuestionList.get(mCurrentIndex).getAudioUrl();
        // With no audio there is nothing to wait for, so the choices are revealed at once.
        if(StringUtil.isEmpty(url)){
            showChoicesView();
            return;
        }
        // Playback starts 300 ms later; by then the fragment may be detached or destroyed, so the
        // runnable checks isAdded and the activity before playing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && mActivity != null) {
                    mActivity.playNewAudio(url);
                }
            }
        }, 300);
    }

    /**
     * Relays every player event to the selected page; completion and errors also reveal the
     * choices, so the question can still be answered when playback fails.
     */
    private AudioPlayListener mAudioPlayListener = new AudioPlayListener() {
        @Override
        public void onPlay() {
            if (mChildAudioPlayListener != null) {
                mChildAudioPlayListener.onPlay();
            }
        }

        @Override
        public void duration(int duration) {
            if (mChildAudioPlayListener != null) {
                mChildAudioPlayListener.duration(duration);
            }
        }

        @Override
        public void onProgress(int progress) {
            if (mChildAudioPlayListener != null) {
                mChildAudioPlayListener.onProgress(progress);
            }
        }

        @Override
        public void onPause() {
            if (mChildAudioPlayListener != null) {
                mChildAudioPlayListener.onPause();
            }
        }

        @Override
        public void onCompletion() {
            showChoicesView();
            if (mChildAudioPlayListener != null) {
                mChildAudioPlayListener.onCompletion();
            }
        }

        @Override
        public void onError(int errorcode, String msg) {
            showChoicesView();
            if (mChildAudioPlayListener != null) {
                mChildAudioPlayListener.onError(errorcode, msg);
            }
        }
    };

    /**
     * Works on the page at mCurrentIndex, so it reaches whichever page is current when the event
     * arrives.
     */
    private void showChoicesView() {
        ((ListeningQuestionFragment) mAdapter.getItem(mCurrentIndex)).showChoicesView();
    }

    /**
     * Each page reports whether its answer is complete, and Next is enabled only while it is.
     */
    private OnAnswerSelectedListener mOnAnserSelectedListener = new OnAnswerSelectedListener() {
        @Override
        public void onSelectedFinished(boolean finished) {
            mNext.setEnabled(finished);
        }
    };

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_listening_practice_layout;
    }

    @Override
    protected void initUI(View view) {
        mTitleBar = (PassageTitleBar) view.findViewById(R.id.titlebar);
        mViewPager = (NavViewPager) view.findViewById(R.id.viewpager);
        // Swiping is off, so pages change only through Previous, Next and the question sheet.
        mViewPager.setSlidingEnable(false);
        mPre = (TextView) view.findViewById(R.id.pre);
        mPre.setOnClickListener(this);
        mNext = (TextView) view.findViewById(R.id.next);
        mNext.setOnClickListener(this);
        mPre.setVisibility(mCurrentIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        mShadow = view.findViewById(R.id.shadow);
        mLoading = (ImageView) view.findViewById(R.id.submit_loading);
        mLoading.setVisibility(View.GONE);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Each page change rebinds the audio forwarding target before starting that page's
                // audio.
                mChildAudioPlayListener = ((ListeningQuestionFragment) mAdapter.getItem(position)).getAudioPlayListener();
                startPlayCurrentAudio();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mAdapter = new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public ListeningQuestionFragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        };

        mAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(mAdapter);
        // Setting the pager to a page other than the one it already shows fires onPageSelected,
        // which starts that page's audio.
        mViewPager.setCurrentItem(mCurrentIndex);
        mNext.setText(mCurrentIndex == mAdapter.getCount() - 1
                ? R.string.submit
                : R.string.next);
        // Only a session that opens on the first page passes the accumulated time to that page.
        if (mCurrentIndex == 0 && mFragmentList.size() > 0) {
            mFragmentList.get(0).resetCostTime(mCostTime);
        }
        mTitleBar.setIsShowSheetLayout(true);
        mTitleBar.setTitle(mTitle);
        mTitleBar.setOnTitleBarClickListener(new PassageTitleBar.OnTitleBarClickListener() {
            @Override
            public void onBackClick() {
                mActivity.onBackPressed();
            }

            @Override
            public void onQuestionSheetClick(View view) {
                showQuestionSheet(view);
            }

            @Override
            public void onRetryClick() {

            }
        });
        // Opening on page 0 leaves the pager where it already is, so onPageSelected does not fire
        // and the first audio has to be started here.
        if (mCurrentIndex == 0) {
            mChildAudioPlayListener = ((ListeningQuestionFragment) mAdapter.getItem(mCurrentIndex)).getAudioPlayListener();
            startPlayCurrentAudio();
        }
    }

    /**
     * Toggles the sheet: the pop-up is built on first use and reused afterwards, and a tap while
     * it is showing only dismisses it.
     */
    private void showQuestionSheet(View view) {
        if (mQuestionSheetWindow == null) {
            mQuestionSheetWindow = new PopupWindow();
            mQuestionSheetWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mQuestionSheetWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mSheetView = new QuestionSheet(getContext());
            // The sheet lists every question, including any that have no page.
            mSheetView.setData(mQuestionList);
            mSheetView.setOnItemClickListener(new QuestionSheet.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    mQuestionSheetWindow.dismiss();
                    switchToIndex(position);
                }
            });
            ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.listening_question_sheet_height));
            mSheetView.setLayoutParams(p);
            mQuestionSheetWindow.setFocusable(true);
            mQuestionSheetWindow.setContentView(mSheetView);
            // A background drawable is set so that touches outside the pop-up dismiss it.
            mQuestionSheetWindow.setBackgroundDrawable(new BitmapDrawable());
            mQuestionSheetWindow.setTouchable(true);
            mQuestionSheetWindow.setOutsideTouchable(true);
            mQuestionSheetWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // The dimming shadow lasts exactly as long as the sheet is open.
                    mShadow.setVisibility(View.GONE);
                }
            });
        } else if (mQuestionSheetWindow.isShowing()) {
            mQuestionSheetWindow.dismiss();
            return;
        }
        // Current page and reach are refreshed on every show, so the sheet highlights the right
        // entry and limits jumps to mPracticeIndex.
        mSheetView.setCurrentIndex(mCurrentIndex);
        mSheetView.setMaxEnableIndex(mPracticeIndex);
        mQuestionSheetWindow.setAnimationStyle(R.style.reading_question_sheet);
        mQuestionSheetWindow.showAsDropDown(view, 0, 0);
        mQuestionSheetWindow.update();
        mShadow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre:
                // Going back clears any submit spinner still running; a late reply for the page
                // left behind is caught in onSubmitSuccess.
                if (mCurrentIndex > 0) {
                    mCurrentIndex -= 1;
                    mViewPager.setCurrentItem(mCurrentIndex, true);
                    mNext.setText(R.string.next);
                    // Next is re-enabled without asking the earlier page.
                    mNext.setEnabled(true);
                    mNext.setClickable(true);
                    mLoading.setVisibility(View.GONE);
                    mLoading.clearAnimation();
                }
                if (mCurrentIndex == 0) {
                    mPre.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.next:
                // The current page submits asynchronously; Next stays unclickable and shows the
                // spinner until onSubmitSuccess or onError replies.
                if (mCurrentIndex < mAdapter.getCount()) {
                    mLoading.setVisibility(View.VISIBLE);
                    mNext.setText("");
                    mNext.setClickable(false);
                    mLoading.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate));
                    ((ListeningQuestionFragment) mAdapter.getItem(mCurrentIndex)).submit(mOnSubmitAnswerListener);
                }
                break;
        }
        super.onClick(v);
    }

    private OnSubmitAnswerListener mOnSubmitAnswerListener = new OnSubmitAnswerListener() {
        @Override
        public void onSubmitSuccess(int index) {
            mLoading.setVisibility(View.GONE);
            mLoading.clearAnimation();
            mNext.setClickable(true);
            if (index < mAdapter.getCount() - 1) {
                // Reach grows only when the furthest page is submitted: with reach at 3,
                // submitting page 3 makes it 4, and resubmitting page 1 leaves it at 4.
                if (mPracticeIndex == index) {
                    mPracticeIndex += 1;
                }
                // A reply for a page that Previous has left moves the pager no further.
                if (mCurrentIndex != index) {
                    return;
                }
                mCurrentIndex = index + 1;
                // Next reflects whether the new page is already answered, e.g. one revisited
                // through the sheet.
                mNext.setEnabled(((ListeningQuestionFragment) mAdapter.getItem(mCurrentIndex)).isFinishedAnswer());
                mViewPager.setCurrentItem(mCurrentIndex, true);
                mNext.setText(mCurrentIndex == mAdapter.getCount() - 1
                        ? R.string.submit
                        : R.string.next);
                mPre.setVisibility(View.VISIBLE);
            } else {//已经做完，弹出答案
                onEvent(AnalyticsEvents.LISTENING_FINISH);
                mNext.setText(R.string.submit);
                // Total seconds across all sessions: 60000 ms earlier plus 30 s now gives 90.
                long time = SystemClock.uptimeMillis() - mStartTime + mCostTime;
                mActivity.showAnswerPage(time / 1000);
            }

        }

        @Override
        public void onError() {
            mLoading.setVisibility(View.GONE);
            mLoading.clearAnimation();
            mNext.setClickable(true);
            // Restores the label that submit cleared to show the spinner; the page stays where it
            // is so the user can try again.
            mNext.setText(mCurrentIndex == mAdapter.getCount() - 1 ? R.string.submit : R.string.next);
            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the delayed playback runnable and the clock tick stop once the fragment is
        // destroyed.
        mActivity = null;
    }
}
