/*
 * Runs the practice for one reading passage. initData fetches the passage and its questions using
 * the id extra. It then either resumes the practice fragment at the saved question or, when the
 * saved position is past the last question, goes straight to the answer page. getUsedTime,
 * showPracticeArticle and showAnswerPage are public for the practice screens. All three read
 * mPassage or the clock set with it, so they depend on a fetch having succeeded. The answer page
 * swaps a review fragment into its own container each time a number is picked.
 */
package com.alsatia.toefl.ui.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.BaseActivity;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.Body;
import com.alsatia.toefl.model.reading.ReadingQuestion;
import com.alsatia.toefl.ui.QuestionNumAdapter;
import com.alsatia.toefl.ui.view.PassageTitleBar;
import com.alsatia.toefl.util.LoadingUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A reading passage's practice: its questions one per page, the passage with the question's marks,
 * and, after the last answer is saved, the answers page.
 */
public class ReadingPassageActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ID = "id";
    /** The questions of an item; the code named none, so it stands beside findPassages. */
    public static final String QUESTIONS_URL = "https://api.example/tpo/reading/findQuestions";

    private final LoadingUtils mLoadingUtils = new LoadingUtils();
    /**
     * Set only in the fetch's onSuccess and null until then.
     */
    private Passage mPassage;
    /**
     * Time spent in earlier sessions, in milliseconds; the server sends it in seconds.
     */
    private long mUsedTimeBefore;
    /**
     * Uptime at which this session's clock started; it is reset each time a fetch succeeds.
     */
    private long mStartTime;
    private View mArticleLayout;
    private View mAnswerLayout;
    private QuestionNumAdapter mNumAdapter;

    /** The passage and its questions, as the server sends them. */
    public static class Passage extends Body<Passage> {
        private String article;
        /**
         * The code treats this as a 1-based position to resume at; a value past the last question
         * means the answers page is shown.
         */
        private int currQuestIdx;
        /**
         * Seconds already spent; onSuccess converts them to milliseconds.
         */
        private int usedTime;
        private List<ReadingQuestion> questions;
    }

    public static void start(Activity activity, String title, String id) {
        activity.startActivity(new Intent(activity, ReadingPassageActivity.class).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_ID, id));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_reading_passage;
    }

    @Override
    public void initView() {
        mArticleLayout = findViewById(R.id.article_layout);
        mAnswerLayout = findViewById(R.id.answer_page);
        findViewById(R.id.article_back).setOnClickListener(this);
    }

    @Override
    public void initData() {
        final ViewGroup container = (ViewGroup) findViewById(R.id.practice_container);
        // The spinner covers the container that the practice fragment later replaces.
        mLoadingUtils.showLoading(container);
        Map<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra(EXTRA_ID));
        HttpTaskUtil.getTask().reqHttpGet(QUESTIONS_URL, params, new AccessTokenVerifyer<Passage>() {
            @Override
            public void onSuccess(Passage response) {
                mLoadingUtils.hideLoading();
                mPassage = response.getData();
                // For example, usedTime 90 becomes 90000 ms; the long literal keeps the
                // multiplication in long arithmetic.
                mUsedTimeBefore = mPassage.usedTime * 1000L;
                mStartTime = SystemClock.uptimeMillis();
                // With 10 questions, currQuestIdx 11 opens the answers, while 10 resumes at the
                // last question.
                if (mPassage.currQuestIdx > mPassage.questions.size()) {
                    showAnswerPage();
                    return;
                }
                PracticeFragment practice = new PracticeFragment();
                // Converts to a 0-based index: 3 opens the question at index 2, and 0 is clamped
                // to index 0 instead of -1.
                practice.setData(getIntent().getStringExtra(EXTRA_TITLE), mPassage.questions, Math.max(0, mPassage.currQuestIdx - 1));
                // commitAllowingStateLoss lets the transaction go through even if the response
                // arrives after the activity saved its state, where a plain commit would throw.
                getSupportFragmentManager().beginTransaction().replace(R.id.practice_container, practice).commitAllowingStateLoss();
            }

            @Override
            public void onError(String errorMsg) {
                mLoadingUtils.hideLoading();
                // The error view takes the spinner's place in the same container. Retry runs the
                // whole fetch again, which shows the spinner again.
                mLoadingUtils.showError(container, new LoadingUtils.RetryListener() {
                    @Override
                    public void retry() {
                        initData();
                    }
                });
            }
        }, Passage.class);
    }

    /** The time used on this passage in milliseconds, earlier sessions included. */
    public long getUsedTime() {
        // uptimeMillis does not advance during deep sleep, so that time is not counted. Example:
        // 90000 ms from before plus 30000 ms since the fetch gives 120000.
        return mUsedTimeBefore + SystemClock.uptimeMillis() - mStartTime;
    }

    /** Shows the passage with the question's marks. */
    public void showPracticeArticle(String sysReadingQuestID) {
        // The parser marks the spans tied to this question id and reports where the first one
        // starts.
        ArticleSpanParser parser = ArticleSpanParser.getSpanString(mPassage.article, sysReadingQuestID);
        final TextView text = (TextView) findViewById(R.id.article_text);
        text.setText(parser.getSpannableString());
        final int first = parser.getFirstSpanIndex();
        mArticleLayout.setVisibility(View.VISIBLE);
        // The TextView has no Layout until it has been laid out with the new text, so the scroll
        // runs in a posted task. If the Layout is still missing then, the scroll position is left
        // as it is.
        text.post(new Runnable() {
            @Override
            public void run() {
                if (text.getLayout() != null) {
                    ((ScrollView) mArticleLayout.findViewById(R.id.article_scroll)).scrollTo(0,
                            text.getLayout().getLineTop(text.getLayout().getLineForOffset(first)));
                }
            }
        });
    }

    /** The answers: right and wrong by number, and the question picked reviewed with its analysis. */
    public void showAnswerPage() {
        // Hides the practice container, so only the answer page shows.
        findViewById(R.id.practice_container).setVisibility(View.GONE);
        mAnswerLayout.setVisibility(View.VISIBLE);
        PassageTitleBar titleBar = (PassageTitleBar) findViewById(R.id.answer_titlebar);
        titleBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        titleBar.setIsShowSheetLayout(false);
        // Only onBackClick is overridden; the other clicks keep their no-op defaults.
        titleBar.setOnTitleBarClickListener(new PassageTitleBar.OnTitleBarClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        RecyclerView numbers = (RecyclerView) findViewById(R.id.answer_numbers);
        // Six question numbers per row.
        numbers.setLayoutManager(new GridLayoutManager(this, 6));
        mNumAdapter = new QuestionNumAdapter(this, mPassage.questions);
        mNumAdapter.setItemClickListener(new QuestionNumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                review(index);
            }
        });
        numbers.setAdapter(mNumAdapter);
        // The page opens with the first question under review.
        review(0);
    }

    /**
     * Leaves exactly one question checked so the number grid can mark it, then shows that
     * question's review page.
     */
    private void review(int index) {
        for (int i = 0; i < mPassage.questions.size(); i++) {
            mPassage.questions.get(i).setChecked(i == index);
        }
        mNumAdapter.notifyDataSetChanged();
        ReadingQuestion question = mPassage.questions.get(index);
        ReadingQuestionFragment page;
        // Types 2, 3 and 4 get their own fragment. Any other type, including unknown ones, falls
        // back to MultiChoiceFragment.
        switch (question.getQuestType()) {
            case 2:
                page = new ThreeChoicesFragment();
                break;
            case 3:
                page = new SentenceInsertFragment();
                break;
            case 4:
                page = new FormFillFragment();
                break;
            default:
                page = new MultiChoiceFragment();
                break;
        }
        // Numbers shown to the user are 1-based: index 0 is shown as question 1 of the total.
        page.setData(question, index + 1, mPassage.questions.size());
        // Puts the page into result mode before it is added.
        page.showAnswerResult();
        getSupportFragmentManager().beginTransaction().replace(R.id.answer_review, page).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.article_back) {
            mArticleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the passage overlay, the same as the article back button. It only
        // leaves the screen once the overlay is hidden.
        if (mArticleLayout.getVisibility() == View.VISIBLE) {
            mArticleLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
