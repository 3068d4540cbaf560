/*
 * Loads one writing task by id, then moves the user between four pages that share one container:
 * the passage, the prompt, the editor and the result. The server reply picks the first page. Every
 * page change goes through show, which hides the current page and adds or reveals the next, and
 * mShown records which page is visible. The result page writes the cost time into the shared
 * question, and the editor reads it back when the user returns to writing.
 */
package com.alsatia.toefl.ui.writing;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.Body;
import com.alsatia.toefl.model.writing.WritingQuestion;
import com.alsatia.toefl.ui.AudioActivity;
import com.alsatia.toefl.util.LoadingUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A writing task: the passage under a countdown, the prompt with the lecture, the editor, and the
 * result beside the model essay. A draft goes on where it was left.
 */
public class WritingActivity extends AudioActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ID = "id";
    /** A task with the user's draft; the code named none, so it stands beside findWritings. */
    public static final String TASK_URL = "https://api.example/tpo/writing/findWriting";

    private final LoadingUtils mLoadingUtils = new LoadingUtils();
    private WritingQuestion mQuestion;
    private String mTitle;
    private QuestionArticleFragment mArticle;
    private WritingQuestionFragment mQuestionPage;
    private EditorFragment mEditor;
    private WritingResultFragment mResult;
    /**
     * The page now on screen, or null until the first reply arrives. show, showWritingFragment and
     * onBackPressed compare pages with it by identity.
     */
    private Fragment mShown;

    /** The task, as the server sends it. */
    public static class Task extends Body<WritingQuestion> {
    }

    public static void start(Activity activity, String title, String id) {
        activity.startActivity(new Intent(activity, WritingActivity.class).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_ID, id));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_writing;
    }

    @Override
    public void initData() {
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        final ViewGroup container = (ViewGroup) findViewById(R.id.writing_container);
        mLoadingUtils.showLoading(container);
        Map<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra(EXTRA_ID));
        // The id extra is the only query parameter. The reply is parsed into Task, and its data
        // becomes the question that every page is given.
        HttpTaskUtil.getTask().reqHttpGet(TASK_URL, params, new AccessTokenVerifyer<Task>() {
            @Override
            public void onSuccess(Task response) {
                mLoadingUtils.hideLoading();
                mQuestion = response.getData();
                // A status of 2 opens the result at once with the stored cost time. Otherwise a
                // quest type of 1 starts at the prompt page and any other type starts at the
                // passage. Passing 0 for both animations shows the first page without a
                // transition.
                if (mQuestion.getCurrStatus() == 2) {
                    showResultFragment(mQuestion.getCostTime(), 0, 0);
                } else if (mQuestion.getQuestType() == 1) {
                    showQuestionFragment(0, 0);
                } else {
                    showArticle(0, 0);
                }
            }

            @Override
            public void onError(String errorMsg) {
                mLoadingUtils.hideLoading();
                mLoadingUtils.showError(container, new LoadingUtils.RetryListener() {
                    @Override
                    public void retry() {
                        // A retry reruns the whole load: it reads the extras again and shows the
                        // loading view over the container again.
                        initData();
                    }
                });
            }
        }, Task.class);
    }

    public void showArticle(int enterAnim, int exitAnim) {
        // Each page is built once and is given the title and question only at that point, so later
        // calls reuse the same fragment.
        if (mArticle == null) {
            mArticle = new QuestionArticleFragment();
            mArticle.setData(mTitle, mQuestion);
        }
        show(mArticle, enterAnim, exitAnim);
    }

    public void showQuestionFragment(int enterAnim, int exitAnim) {
        if (mQuestionPage == null) {
            mQuestionPage = new WritingQuestionFragment();
            mQuestionPage.setData(mTitle, mQuestion);
        }
        show(mQuestionPage, enterAnim, exitAnim);
    }

    public void showWritingFragment(int enterAnim, int exitAnim) {
        if (mEditor == null) {
            mEditor = new EditorFragment();
            mEditor.setData(mQuestion);
        } else if (mShown == mResult) {
            mEditor.resetCostTime(mQuestion.getCostTime());
            mEditor.startTimer();
        }
        show(mEditor, enterAnim, exitAnim);
    }

    public void showResultFragment(int costTime, int enterAnim, int exitAnim) {
        // The cost time is stored before the result page is built or shown, so the question
        // carries the finishing time whichever way the page was reached.
        mQuestion.setCostTime(costTime);
        if (mResult == null) {
            mResult = new WritingResultFragment();
            mResult.setData(mTitle, mQuestion);
        }
        show(mResult, enterAnim, exitAnim);
    }

    /** Shows a page over the others; the pages learn that they are shown or hidden. */
    private void show(Fragment page, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This is set before hide, show and add, because custom animations apply only to
        // operations added after the call.
        transaction.setCustomAnimations(enterAnim, exitAnim);
        // Showing the page that is already on screen skips the hide, so a page is never hidden and
        // shown in the same transaction.
        if (mShown != null && mShown != page) {
            mShown.setUserVisibleHint(false);
            transaction.hide(mShown);
        }
        // A page that has been added stays in the container and is only revealed afterwards, so
        // its state survives page switches.
        if (page.isAdded()) {
            transaction.show(page);
        } else {
            transaction.add(R.id.writing_container, page);
        }
        // Allows a commit after the activity state is saved, as when the reply arrives in the
        // background, without throwing. Such a change can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        page.setUserVisibleHint(true);
        mShown = page;
    }

    @Override
    public void onBackPressed() {
        // While the editor is on screen, it decides what Back does. On any other page the activity
        // handles Back as usual.
        if (mShown == mEditor && mEditor != null) {
            mEditor.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPositionChanged(int totalPosition) {
    }

    @Override
    protected void onPlayError(int what, String msg) {
    }

    @Override
    protected void onBufferChanged(int position) {
    }

    @Override
    protected void onPlayStopped() {
    }

    @Override
    protected void onPlayPaused() {
    }

    @Override
    protected void onPlayStarted() {
    }
}
