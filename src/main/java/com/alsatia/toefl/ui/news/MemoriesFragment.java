/*
 * Shows a paged list of exam-memory articles in a RecyclerView and opens a tapped article in
 * WebShellActivity. initRequest loads the first page behind a loading view, and scrolling to the
 * bottom calls addRequest for each later page while the server reports more data. Both requests
 * share mPageIndex and mMemories: each success advances the page and refills the adapter from
 * mMemories. The article adapter is wrapped in LoadMoreWrapper, whose footer shows the loading,
 * complete or end state, and a floating header decoration titles rows by exam date.
 */
package com.alsatia.toefl.ui.news;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.news.MemoriesObject;
import com.alsatia.toefl.ui.WebShellActivity;
import com.alsatia.toefl.util.LoadingUtils;
import com.alsatia.utils.LogUtil;

import unnamed.FooterLoadingHolder;
import unnamed.SuspendTitleOverDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MemoriesFragment extends BaseFragment {

    private ViewGroup mFrameLayout;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mRecyclerViewAdapter;
    private LoadMoreWrapper mLoadMoreWrapper;
    /**
     * Next page to request. initRequest resets it to 1, and it advances only after a successful
     * response, so a failed load asks for the same page again. Example: after the first load
     * succeeds it is 2, so the first scroll-triggered load asks for page 2.
     */
    private int mPageIndex;
    /**
     * Holds every loaded article and the latest has-more flag; the adapter is refilled from it
     * after each success.
     */
    private MemoriesObject mMemories = new MemoriesObject();
    private LoadingUtils mLoadingUtils = new LoadingUtils();

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_memories;
    }

    @Override
    protected void initUI(View rootView) {
        mFrameLayout = rootView.findViewById(R.id.frame_layout);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        // The adapter keeps this list for its whole life; setDataList copies into it rather than
        // replacing it.
        mRecyclerViewAdapter = new RecyclerViewAdapter(new ArrayList<MemoriesObject.Articles>());
        // The RecyclerView gets the wrapper, not the article adapter, so the footer row can follow
        // the articles.
        mLoadMoreWrapper = new LoadMoreWrapper(mRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mLoadMoreWrapper);

        mRecyclerViewAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(int position, MemoriesObject.Articles articles) {
                // The article URL opens in the web shell under the memories title string.
                WebShellActivity.start(getActivity(), articles.getArticleUrl(), getString(R.string.memories_title), false);
            }
        });

        LinearLayout footerRoot = new LinearLayout(getActivity());
        footerRoot.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // With a non-null root, inflate attaches the footer layout to footerRoot and returns
        // footerRoot. The holder therefore wraps a full-width LinearLayout.
        FooterLoadingHolder footViewHolder = new FooterLoadingHolder(LayoutInflater.from(getActivity()).inflate(R.layout.layout_refresh_footer, footerRoot));
        mLoadMoreWrapper.setFooterView(footViewHolder);
        // The footer stays hidden until the first load returns articles.
        mLoadMoreWrapper.setShowFooter(false);

        mRecyclerView.addItemDecoration(new SuspendTitleOverDecoration(getActivity(),
                new SuspendTitleOverDecoration.SuspendTitleProvider() {
                    @Override
                    public String getTitle(int position) {
                        // Positions outside the article list get an empty title instead of an
                        // index error.
                        if (position < 0 || position >= mRecyclerViewAdapter.dataList.size()) return "";
                        else return mRecyclerViewAdapter.dataList.get(position).getExamDateStr();
                    }
                }));

        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                //滚动到底部，需要加载更多
                // 1: loading
                mLoadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                // Only a flag of exactly 1 means more pages; any other value shows the end state.
                if (mMemories.getHasMoreData() == 1) {
                    addRequest();
                } else {
                    // 3: no more data
                    mLoadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });

        initRequest();
    }

    /**
     * Loads the page at mPageIndex and appends it to mMemories; the scroll listener calls it after
     * setting the footer to loading.
     */
    public void addRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + mPageIndex);

        HttpTaskUtil.getTask().reqHttpGet("https://api.example/infos/findExamMemoryArticles", params, new AccessTokenVerifyer<MemoriesObject>() {
            @Override
            public void onSuccess(final MemoriesObject obj) {
                mPageIndex++;
                mMemories.addAllArticleDatas(obj.getData().getArticleDatas());
                mMemories.setHasMoreData(obj.getData().getHasMoreData());
                mRecyclerViewAdapter.setDataList(mMemories.getListDatas());
                // 2: loading complete
                mLoadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                // The whole wrapper is notified because setDataList changes the article list
                // without notifying anything itself.
                mLoadMoreWrapper.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                LogUtil.i("Pobj:error", error);
                // Resetting to complete lets a later scroll retry the same page, since mPageIndex
                // was not advanced.
                mLoadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
            }
        }, MemoriesObject.class);
    }

    /**
     * Starts over from page 1 and replaces mMemories with the first page; it is also the retry
     * action of the error view.
     */
    public void initRequest() {
        mPageIndex = 1;
        mLoadingUtils.showLoading(mFrameLayout);
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + mPageIndex);

        HttpTaskUtil.getTask().reqHttpGet("https://api.example/infos/findExamMemoryArticles", params, new AccessTokenVerifyer<MemoriesObject>() {
            @Override
            public void onSuccess(final MemoriesObject obj) {
                mLoadingUtils.hideLoading();
                mLoadingUtils.hideError();
                mLoadingUtils.hideNullData();
                // An empty first page still takes the list branch when the adapter already shows
                // items, so rows already on screen are not covered by the empty-data view.
                if (obj.getData().getListDatas().size() > 0 || mRecyclerViewAdapter.getItemCount()>0) {
                    mPageIndex++;
                    // Clearing before adding keeps a repeated first load from duplicating
                    // articles.
                    mMemories.clearArticleDatas();
                    mMemories.addAllArticleDatas(obj.getData().getArticleDatas());
                    mMemories.setHasMoreData(obj.getData().getHasMoreData());
                    mRecyclerViewAdapter.setDataList(mMemories.getListDatas());
                    mLoadMoreWrapper.setShowFooter(true);
                }else {
                    mLoadingUtils.showNullData(mFrameLayout,"考试回忆正在补充");
                    mLoadMoreWrapper.setShowFooter(false);
                }
            }

            @Override
            public void onError(String error) {
                mLoadingUtils.hideLoading();
                mLoadingUtils.hideNullData();
                // The error view covers the screen only when nothing has been loaded; with
                // articles already shown the failure is only logged.
                if (mMemories.getListDatas().size() == 0) {
                    mLoadMoreWrapper.setShowFooter(false);
                    mLoadingUtils.showError(mFrameLayout, new LoadingUtils.RetryListener() {
                        @Override
                        public void retry() {
                            initRequest();
                        }
                    });
                }
                LogUtil.i("Pobj:error", error);
            }
        }, MemoriesObject.class);
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private List<MemoriesObject.Articles> dataList;
        private ItemClickListener mItemClickListener;

        public RecyclerViewAdapter(List<MemoriesObject.Articles> list) {
            this.dataList = list;
        }

        /**
         * The list is cleared only when the input has items, so an empty input leaves the current
         * rows in place. Example: 5 rows shown and an empty list passed: 5 rows remain.
         */
        public void setDataList(List<MemoriesObject.Articles> dataList) {
            if (dataList.size() > 0) {
                this.dataList.clear();
            }
            this.dataList.addAll(dataList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_memories_view, parent, false);
            // One adapter instance handles clicks for all rows; it finds the row through the
            // position tag set in onBindViewHolder.
            v.setOnClickListener(this);
            return new RecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LogUtil.i("Wrapper--" + position);
            if (dataList.size() > 0) {
                RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
                viewHolder.tvTitle.setText(dataList.get(position).getArticleTitle());
                viewHolder.tvContent.setText(dataList.get(position).getArticleAbstract());
                viewHolder.tvTime.setText(dataList.get(position).getPublishDateStr());
                // The tag records the bound position so onClick can look up the matching article.
                viewHolder.itemView.setTag(position);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The tag is the position from the row's last bind, used as the index into
                // dataList.
                int pos = (int) v.getTag();
                mItemClickListener.onClick(pos, dataList.get(pos));
            }
        }

        public void setItemClickListener(ItemClickListener clickListener) {
            this.mItemClickListener = clickListener;
        }

        private class RecyclerViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle, tvContent, tvTime;

            RecyclerViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvContent = itemView.findViewById(R.id.tv_content);
                tvTime = itemView.findViewById(R.id.tv_time);
            }
        }
    }


    public interface ItemClickListener {
        void onClick(int position, MemoriesObject.Articles articles);
    }
}
