/*
 * Loads a listening item's questions by the id passed in. It then either resumes the practice in a
 * PracticeFragment or, if the server reports every question done, shows the answers page. The
 * answers page is a grid of question numbers above a review area. review swaps in a fragment for
 * the picked question, chosen by its type, and routes the player's events to it through
 * setAudioPlayListener. mPractice, set by the response, is shared by the resume, the grid and
 * review.
 */
package com.alsatia.toefl.ui.listening;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.Body;
import com.alsatia.toefl.model.listening.ListeningQuestion;
import com.alsatia.toefl.ui.AudioActivity;
import com.alsatia.toefl.ui.QuestionNumAdapter;
import com.alsatia.toefl.ui.view.PassageTitleBar;
import com.alsatia.toefl.util.LoadingUtils;
import com.alsatia.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A listening practice: each question's audio, then its choices, and after the last answer is
 * saved, the answers page with the audio to replay.
 */
public class ListeningActivity extends AudioActivity {
    /**
     * Keys of the extras start writes: the title shown on both pages and the item id sent as the
     * request's id.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ID = "id";
    /** The questions of an item; the code named none, so it stands beside findListenings. */
    public static final String QUESTIONS_URL = "https://api.example/tpo/listening/findQuestions";

    private final LoadingUtils mLoadingUtils = new LoadingUtils();
    private Practice mPractice;
    private QuestionNumAdapter mNumAdapter;

    /** The questions, as the server sends them; usedTime in seconds. */
    public static class Practice extends Body<Practice> {
        private int currQuestIdx;
        private int usedTime;
        private List<ListeningQuestion> questions;
    }

    public static void start(Activity activity, String title, String id) {
        activity.startActivity(new Intent(activity, ListeningActivity.class).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_ID, id));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_listening;
    }

    @Override
    public void initData() {
        final ViewGroup container = (ViewGroup) findViewById(R.id.practice_container);
        mLoadingUtils.showLoading(container);
        Map<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra(EXTRA_ID));
        HttpTaskUtil.getTask().reqHttpGet(QUESTIONS_URL, params, new AccessTokenVerifyer<Practice>() {
            @Override
            public void onSuccess(Practice response) {
                mLoadingUtils.hideLoading();
                mPractice = response.getData();
                // With 5 questions, a currQuestIdx of 6 goes straight to the answers page; 3
                // resumes at index 2, and 0 or 1 resume at index 0 through the Math.max.
                if (mPractice.currQuestIdx > mPractice.questions.size()) {
                    showAnswerPage(mPractice.usedTime);
                    return;
                }
                PracticeFragment practice = new PracticeFragment();
                practice.setData(getIntent().getStringExtra(EXTRA_TITLE), mPractice.questions,
                        Math.max(0, mPractice.currQuestIdx - 1), mPractice.usedTime);
                // The response arrives asynchronously, perhaps after the activity's state is
                // saved, when commit would throw; commitAllowingStateLoss avoids that.
                getSupportFragmentManager().beginTransaction().replace(R.id.practice_container, practice).commitAllowingStateLoss();
            }

            @Override
            public void onError(String errorMsg) {
                mLoadingUtils.hideLoading();
                mLoadingUtils.showError(container, new LoadingUtils.RetryListener() {
                    @Override
                    public void retry() {
                        // Retry runs the whole request again, loading view included.
                        initData();
                    }
                });
            }
        }, Practice.class);
    }

    /** The answers: right and wrong by number, and the question picked reviewed with its audio. */
    public void showAnswerPage(long usedSeconds) {
        // Stops any audio still playing from the practice before the practice container is hidden.
        stopPlayback();
        findViewById(R.id.practice_container).setVisibility(View.GONE);
        findViewById(R.id.answer_page).setVisibility(View.VISIBLE);
        PassageTitleBar titleBar = (PassageTitleBar) findViewById(R.id.answer_titlebar);
        titleBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        titleBar.setTime(StringUtil.formatTime((int) usedSeconds));
        titleBar.setOnTitleBarClickListener(new PassageTitleBar.OnTitleBarClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        RecyclerView numbers = (RecyclerView) findViewById(R.id.answer_numbers);
        // Six question numbers per row.
        numbers.setLayoutManager(new GridLayoutManager(this, 6));
        mNumAdapter = new QuestionNumAdapter(this, mPractice.questions);
        mNumAdapter.setItemClickListener(new QuestionNumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                review(index);
            }
        });
        numbers.setAdapter(mNumAdapter);
        // Opens with the first question under review.
        review(0);
    }

    private void review(int index) {
        // Stops the previous question's audio before its page is replaced.
        stopPlayback();
        // Exactly one question, the one at index, is marked checked, so the grid highlights it
        // once notified.
        for (int i = 0; i < mPractice.questions.size(); i++) {
            mPractice.questions.get(i).setChecked(i == index);
        }
        mNumAdapter.notifyDataSetChanged();
        ListeningQuestion question = mPractice.questions.get(index);
        ListeningQuestionFragment page;
        // Type 2 sorts, 3 shows a choice list, 4 fills a form, and any other type uses multiple
        // choice.
        switch (question.getQuestType()) {
            case 2:
                page = new SortFragment();
                break;
            case 3:
                page = new ChoiceListFragment();
                break;
            case 4:
                page = new FormFillFragment();
                break;
            default:
                page = new MultiChoiceFragment();
                break;
        }
        // The page gets its 1-based number and the total, and shows the answer result rather than
        // a question to answer.
        page.setData(question, index + 1, mPractice.questions.size());
        page.showAnswerResult();
        // From here on, the player's events reach the new page's listener.
        setAudioPlayListener(page.getAudioPlayListener());
        getSupportFragmentManager().beginTransaction().replace(R.id.answer_review, page).commitAllowingStateLoss();
    }

    /**
     * The activity itself takes no action on these player events.
     */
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
