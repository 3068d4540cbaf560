/*
 * Lists the practice papers of one module, fetched page by page from the URL passed in and
 * narrowed by up to three filter panels. initView wires up the list, its scroll listener and the
 * filter tabs. initData and onRestart both call reload, which resets to page 1 and calls load.
 * load merges mFilters with the page number; its callback replaces or extends mPapers, records
 * whether more pages exist and, on the first success, keeps the filter choices. A tab tap opens a
 * panel, and a pick there goes through filter, which stores the key in mFilters and reloads.
 */
package com.alsatia.toefl.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.BaseActivity;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.practice.Papers;
import com.alsatia.toefl.model.practice.PracticeListObj;
import com.alsatia.toefl.model.practice.QuestItems;
import com.alsatia.toefl.model.practice.Topics;
import com.alsatia.toefl.ui.news.EndlessRecyclerOnScrollListener;
import com.alsatia.toefl.ui.news.LoadMoreWrapper;
import com.alsatia.toefl.ui.listening.ListeningActivity;
import com.alsatia.toefl.ui.reading.ReadingPassageActivity;
import com.alsatia.toefl.ui.writing.WritingActivity;
import com.alsatia.toefl.ui.sizer.ClassifySizerCallback;
import com.alsatia.toefl.ui.sizer.ClassifySizerOneCallback;
import com.alsatia.toefl.ui.sizer.DifficutySizerCallback;
import com.alsatia.toefl.ui.sizer.PracticeSizerDoubleLayer;
import com.alsatia.toefl.ui.sizer.SizerSingleLayerAdapter;
import com.alsatia.toefl.ui.sizer.TpoSizerCallback;
import com.alsatia.toefl.ui.view.SizerTabButton;
import com.alsatia.toefl.util.LoadingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FooterLoadingHolder;

/**
 * The papers of one module (1 reading, 2 listening, 3 speaking, 4 writing), paged as the list
 * scrolls, with filters by TPO range, difficulty (reading and listening) and topic.
 */
public class PracticeListActivity extends BaseActivity {
    /**
     * Keys of the intent extras that start writes and initView reads back.
     */
    private static final String EXTRA_MODULE = "moduleType";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    /**
     * 1 reading, 2 listening, 3 speaking, 4 writing; initView falls back to 1 when the extra is
     * absent. The value decides which practice screen an item opens and whether the difficulty tab
     * shows.
     */
    protected int mModuleType;
    private String mUrl;
    /**
     * The next page to request, starting at 1. load sets it to the page it asked for plus one only
     * when that request succeeds, so a failed page is asked for again.
     */
    private int mPageIndex = 1;
    /**
     * 1 when the last response said more pages exist; any other value makes a load-more show the
     * end state instead of requesting.
     */
    private int mHasMoreData;
    /**
     * The same list handed to the adapter and read by the decoration callbacks and the empty
     * checks; a page-1 response clears it.
     */
    private final ArrayList<Papers> mPapers = new ArrayList<>();
    private PracticeAdapter mAdapter;
    private LoadMoreWrapper mLoadMoreWrapper;
    private final LoadingUtils mLoadingUtils = new LoadingUtils();
    private ViewGroup mListLayout;
    private FrameLayout mSizerLayout;
    private SizerTabButton mTpoTab;
    private SizerTabButton mDifficultyTab;
    private SizerTabButton mClassifyTab;
    private SizerTabButton mOpenTab;
    /**
     * Null until the first successful response and set only then, so later pages and reloads keep
     * the first response's choices. openSizer opens nothing while the matching list is null.
     */
    private List<PracticeListObj.TpoRangs> mTpoRangs;
    private List<PracticeListObj.Difficulties> mDifficulties;
    private List<Topics> mTopics;
    /**
     * Query parameters added to every request: tpoRange, difficulty, topic and topicChild. Each is
     * set by a panel pick and kept until replaced or, for topicChild, removed.
     */
    private final Map<String, String> mFilters = new HashMap<>();

    public static void start(Activity activity, int moduleType, String title, String url) {
        activity.startActivity(new Intent(activity, PracticeListActivity.class)
                .putExtra(EXTRA_MODULE, moduleType).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_URL, url));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_practice_list;
    }

    @Override
    public void initView() {
        mModuleType = getIntent().getIntExtra(EXTRA_MODULE, 1);
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.iv_back).setOnClickListener(this);
        mListLayout = (ViewGroup) findViewById(R.id.list_layout);
        mSizerLayout = (FrameLayout) findViewById(R.id.sizer_layout);
        mSizerLayout.setOnClickListener(this);
        mTpoTab = (SizerTabButton) findViewById(R.id.sizer_tpo);
        mDifficultyTab = (SizerTabButton) findViewById(R.id.sizer_difficulty);
        mClassifyTab = (SizerTabButton) findViewById(R.id.sizer_classify);
        mTpoTab.setText(getString(R.string.tpo));
        mDifficultyTab.setText(getString(R.string.difficulty));
        mClassifyTab.setText(getString(R.string.classify));
        mTpoTab.setOnClickListener(this);
        mDifficultyTab.setOnClickListener(this);
        mClassifyTab.setOnClickListener(this);
        // Only modules 1 and 2 filter by difficulty.
        mDifficultyTab.setVisibility(mModuleType == 1 || mModuleType == 2 ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PracticeAdapter(this, mPapers, mModuleType);
        mLoadMoreWrapper = new LoadMoreWrapper(mAdapter);
        // The wrapper adds the loading footer below the papers; its load state is set by
        // onLoadMore and by each load result.
        mLoadMoreWrapper.setFooterView(new FooterLoadingHolder(LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, recyclerView, false)));
        recyclerView.setAdapter(mLoadMoreWrapper);
        mAdapter.setItemClickListener(new PracticeAdapter.ItemClickListener() {
            @Override
            public void onClickResults(String title, QuestItems item) {
                openPractice(title, item);
            }
        });
        recyclerView.addItemDecoration(new PracticeSuspensionDecoration(this, new PracticeSuspensionDecoration.DecorationCallback() {
            @Override
            public String getTpoId(int position) {
                // Positions outside mPapers yield an empty string, so the decoration never indexes
                // past the list.
                return position >= 0 && position < mPapers.size() ? mPapers.get(position).getSysPaperID() : "";
            }

            @Override
            public String getTpoName(int position) {
                return position >= 0 && position < mPapers.size() ? mPapers.get(position).getSysPaperName() : "";
            }

            @Override
            public String getPassagesHint(int position) {
                // The hint is formatted with the number of reading passages of that paper.
                return position >= 0 && position < mPapers.size()
                        ? getString(R.string.passages_hint, mPapers.get(position).getSysReadingPassages().size()) : "";
            }
        }));
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // No request is sent when the last page said there are no more; the footer just
                // shows the end state.
                if (mHasMoreData == 1) {
                    mLoadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    load();
                } else {
                    mLoadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
    }

    @Override
    public void initData() {
        reload();
    }

    /** Opens the item in its module's practice; speaking's items open nothing. */
    private void openPractice(String title, QuestItems item) {
        // Module 3 falls to default, so tapping a speaking item opens nothing.
        switch (mModuleType) {
            case 1:
                ReadingPassageActivity.start(this, title, item.getId());
                break;
            case 2:
                ListeningActivity.start(this, title, item.getId());
                break;
            case 4:
                WritingActivity.start(this, title, item.getId());
                break;
            default:
                break;
        }
    }

    /** Back from a practice: its progress shows. */
    @Override
    protected void onRestart() {
        super.onRestart();
        reload();
    }

    /**
     * Shows the loading view over the list and starts again from page 1; the old papers stay until
     * the response clears them.
     */
    private void reload() {
        mPageIndex = 1;
        mLoadingUtils.showLoading(mListLayout);
        load();
    }

    private void load() {
        // Captured before the asynchronous request so the callback knows which page it answered,
        // even if mPageIndex changes meanwhile.
        final int page = mPageIndex;
        // A copy of the filters, so adding pageIndex never puts it into mFilters.
        Map<String, String> params = new HashMap<>(mFilters);
        params.put("pageIndex", String.valueOf(page));
        HttpTaskUtil.getTask().reqHttpGet(mUrl, params, new AccessTokenVerifyer<PracticeListObj>() {
            @Override
            public void onSuccess(PracticeListObj obj) {
                mLoadingUtils.hideLoading();
                mLoadingUtils.hideError();
                mLoadingUtils.hideNullData();
                PracticeListObj data = obj.getData();
                // A first page replaces the list, which is how reload and filter changes discard
                // old results; later pages are appended.
                if (page == 1) {
                    mPapers.clear();
                }
                if (mTpoRangs == null) {
                    mTpoRangs = data.getTpoRangs();
                    mDifficulties = data.getDifficulties();
                    mTopics = data.getTopics();
                }
                mAdapter.addDate(data.getPapers());
                mHasMoreData = data.getHasMoreData();
                mPageIndex = page + 1;
                // The footer shows only when there are papers. The state is LOADING_COMPLETE when
                // more pages exist, so the next scroll to the end loads again, and LOADING_END
                // otherwise.
                mLoadMoreWrapper.setShowFooter(!mPapers.isEmpty());
                mLoadMoreWrapper.setLoadState(mHasMoreData == 1 ? LoadMoreWrapper.LOADING_COMPLETE : LoadMoreWrapper.LOADING_END);
                mLoadMoreWrapper.notifyDataSetChanged();
                // An empty result, for example after a filter that matches nothing, shows the
                // empty-data view with its message.
                if (mPapers.isEmpty()) {
                    mLoadingUtils.showNullData(mListLayout, getString(R.string.practice_empty));
                }
            }

            @Override
            public void onError(String errorMsg) {
                mLoadingUtils.hideLoading();
                // Resets the footer so a later scroll to the end can try the same page again.
                mLoadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                // The error view with a retry appears only when nothing is listed; if papers are
                // shown, a failed next page leaves them as they are.
                if (mPapers.isEmpty()) {
                    mLoadingUtils.showError(mListLayout, new LoadingUtils.RetryListener() {
                        @Override
                        public void retry() {
                            reload();
                        }
                    });
                }
            }
        }, PracticeListObj.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.sizer_layout) {
            closeSizer();
        } else if (v instanceof SizerTabButton) {
            // Computed before closeSizer, which clears mOpenTab. Tapping the open tab only closes
            // it, while tapping another tab closes the open one and opens its own; e.g. with TPO
            // open, tapping TPO gives reopen false.
            boolean reopen = mOpenTab != v;
            closeSizer();
            if (reopen) {
                openSizer((SizerTabButton) v);
            }
        }
    }

    private void openSizer(SizerTabButton tab) {
        View panel;
        // Each branch needs its list from the first response; if that list is still null, the
        // method returns before touching mOpenTab or the panel.
        if (tab == mTpoTab && mTpoRangs != null) {
            TpoSizerCallback callback = new TpoSizerCallback();
            callback.setData(mTpoRangs);
            callback.setSizerResults(new TpoSizerCallback.SizerResults() {
                @Override
                public void results(PracticeListObj.TpoRangs values) {
                    filter(mTpoTab, "tpoRange", values.getId(), values.getName());
                }
            });
            panel = singleLayer(callback);
        } else if (tab == mDifficultyTab && mDifficulties != null) {
            DifficutySizerCallback callback = new DifficutySizerCallback();
            callback.setData(mDifficulties);
            callback.setSizerResults(new DifficutySizerCallback.SizerResults() {
                @Override
                public void results(PracticeListObj.Difficulties values) {
                    filter(mDifficultyTab, "difficulty", values.getId(), values.getName());
                }
            });
            panel = singleLayer(callback);
        } else if (tab == mClassifyTab && mTopics != null) {
            panel = topicLayer();
        } else {
            return;
        }
        // Set only once a panel exists, so closeSizer animates back only a tab that really opened.
        mOpenTab = tab;
        tab.startTopDownAnimation();
        mSizerLayout.removeAllViews();
        mSizerLayout.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSizerLayout.setVisibility(View.VISIBLE);
    }

    private View singleLayer(SizerSingleLayerAdapter.SizerCallback callback) {
        RecyclerView list = new RecyclerView(this);
        list.setBackgroundColor(0xFFFFFFFF);
        list.setLayoutManager(new LinearLayoutManager(this));
        SizerSingleLayerAdapter adapter = new SizerSingleLayerAdapter(this, callback.getData());
        adapter.setSizerCallback(callback);
        list.setAdapter(adapter);
        return list;
    }

    /** Two levels when a topic has sub-topics, else one. */
    private View topicLayer() {
        boolean twoLevels = false;
        for (Topics topic : mTopics) {
            // Becomes true as soon as any topic has a non-empty children list.
            twoLevels |= !topic.getChildren().isEmpty();
        }
        if (twoLevels) {
            return new PracticeSizerDoubleLayer(this, new ClassifySizerOneCallback(new ClassifySizerOneCallback.SizerResults() {
                @Override
                public List<Topics> initData() {
                    return mTopics;
                }

                @Override
                public void onAllResults(Topics values) {
                    // Picking a whole topic drops any earlier sub-topic, so the request carries
                    // topic alone.
                    mFilters.remove("topicChild");
                    filter(mClassifyTab, "topic", values.getId(), values.getSysTopicName());
                }

                @Override
                public void onTwoResults(Topics values, int position) {
                    // The parent id is stored directly so that filter can record the child under
                    // topicChild. E.g. topic A with children [A1, A2] at position 1 sends topic A
                    // and topicChild A2, and the tab shows A2's name.
                    mFilters.put("topic", values.getId());
                    filter(mClassifyTab, "topicChild", values.getChildren().get(position).getId(),
                            values.getChildren().get(position).getSysTopicName());
                }
            }));
        }
        ClassifySizerCallback callback = new ClassifySizerCallback();
        callback.setData(mTopics);
        callback.setSizerResults(new ClassifySizerCallback.TweSizerResults() {
            @Override
            public void results(Topics topics) {
                filter(mClassifyTab, "topic", topics.getId(), topics.getSysTopicName());
            }
        });
        return singleLayer(callback);
    }

    /**
     * Stores the choice, labels the tab with the chosen name and marks it checked, then closes the
     * panel and reloads from page 1 with the new filters.
     */
    private void filter(SizerTabButton tab, String key, String value, String name) {
        mFilters.put(key, value);
        tab.setText(name);
        tab.setChecked(true);
        closeSizer();
        reload();
    }

    /**
     * Also works when no tab is open: then it only empties and hides the panel host.
     */
    private void closeSizer() {
        if (mOpenTab != null) {
            mOpenTab.startDownTopAnimation();
            mOpenTab = null;
        }
        mSizerLayout.removeAllViews();
        mSizerLayout.setVisibility(View.GONE);
    }
}
