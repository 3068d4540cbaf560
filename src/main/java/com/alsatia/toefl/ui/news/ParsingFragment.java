/*
 * Shows a paged list of exam analysis articles fetched over HTTP and opens a tapped article in a
 * web view screen. When the view is built, initRequest loads page 1 behind a loading overlay.
 * After that, the scroll listener calls addRequest for each later page as long as the last
 * response reported more data. Both requests merge the returned articles into mParsing and then
 * copy its full list into the adapter, which the LoadMoreWrapper wraps to add a footer row.
 * mPageIndex is shared by both requests and advances only on a successful response.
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
import com.alsatia.toefl.model.news.ParsingObject;
import com.alsatia.toefl.ui.WebShellActivity;
import com.alsatia.toefl.util.LoadingUtils;
import com.alsatia.utils.LogUtil;

import unnamed.FooterLoadingHolder;
import unnamed.SuspendTitleOverDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParsingFragment extends BaseFragment {

    /**
     * Container that mLoadingUtils draws the loading, error and empty overlays into.
     */
    private ViewGroup mFrameLayout;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mRecyclerViewAdapter;
    private LoadMoreWrapper mLoadMoreWrapper;

    /**
     * Holds every article fetched so far plus the server's more-data flag; the adapter's rows are
     * refilled from it after each response.
     */
    private ParsingObject mParsing = new ParsingObject();      //解析数据
    private LoadingUtils mLoadingUtils = new LoadingUtils();

    /**
     * Next page to request. initRequest resets it to 1, and only the success callbacks increment
     * it, so a failed page is asked for again on the next load.
     */
    private int mPageIndex;         //请求页数索引

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_parsing;
    }

    @Override
    protected void initUI(View view) {
        mFrameLayout = (ViewGroup) view.findViewById(R.id.frame_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerViewAdapter = new RecyclerViewAdapter(new ArrayList<ParsingObject.Articles>());
        mLoadMoreWrapper = new LoadMoreWrapper(mRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mLoadMoreWrapper);
        // Supplies the section title drawn over each row, taken from that article's exam date.
        mRecyclerView.addItemDecoration(new SuspendTitleOverDecoration(getActivity(), new SuspendTitleOverDecoration.SuspendTitleProvider() {
            @Override
            public String getTitle(int position) {
                // Positions outside the article list get an empty title, such as the footer row
                // the wrapper appends at index dataList.size().
                if (position < 0 || position >= mRecyclerViewAdapter.dataList.size()) {
                    return "";
                }
                return mRecyclerViewAdapter.dataList.get(position).getExamDateStr();
            }
        }));

        LinearLayout linearLayout = new LinearLayout(getActivity());
        // Inflating with a non-null root attaches the footer layout to this LinearLayout and
        // returns the LinearLayout, so the footer holder wraps the container.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflate = LayoutInflater.from(getActivity());
        FooterLoadingHolder footView = new FooterLoadingHolder(inflate.inflate(R.layout.layout_refresh_footer, linearLayout));
        mLoadMoreWrapper.setFooterView(footView);
        // The footer stays hidden until initRequest receives a non-empty first page.
        mLoadMoreWrapper.setShowFooter(false);

        mRecyclerViewAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(int position, ParsingObject.Articles articles) {
                WebShellActivity.start(getActivity(), articles.getArticleUrl(), getString(R.string.parsing_title), false);
            }
        });
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // The footer first shows the loading state. It switches to its end state when the
                // last response's more-data flag is anything other than 1.
                mLoadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                if (mParsing.getHasMoreData() == 1) {
                    addRequest();
                } else {
                    mLoadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
        // Runs last because its callbacks use the adapter, the wrapper and the overlay container
        // set up above.
        initRequest();
    }

    /**
     * 加载更多
     */
    public void addRequest() {
        // Sends the current mPageIndex without changing it; the index moves only when the response
        // arrives.
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + mPageIndex);
        HttpTaskUtil.getTask().reqHttpGet("https://app.example/infos/findExamAnalysisArticles", params, new AccessTokenVerifyer<ParsingObject>() {
            @Override
            public void onSuccess(ParsingObject parsingObject) {
                mPageIndex++;
                mParsing.addAllArticleDatas(parsingObject.getData().getArticleDatas());
                mParsing.setHasMoreData(parsingObject.getData().getHasMoreData());
                // Replaces the adapter's rows with the whole accumulated list, not just this page.
                mRecyclerViewAdapter.setDataList(mParsing.getListDatas());
                mLoadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                mLoadMoreWrapper.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMsg) {
                LogUtil.i("Pobj:error", errorMsg);
                // Putting the footer back to complete lets the next scroll to the end request the
                // same page again.
                mLoadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
            }
        }, ParsingObject.class);
    }

    /**
     * 第一次初始化RecyclerView
     */
    public void initRequest() {
        mLoadingUtils.showLoading(mFrameLayout);
        // Starting again from page 1 also serves the retry button of the error view.
        mPageIndex = 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + mPageIndex);
        HttpTaskUtil.getTask().reqHttpGet("https://app.example/infos/findExamAnalysisArticles", params, new AccessTokenVerifyer<ParsingObject>() {
            @Override
            public void onSuccess(ParsingObject parsingObject) {
                mLoadingUtils.hideLoading();
                mLoadingUtils.hideError();
                mLoadingUtils.hideNullData();
                // The empty view appears only when this response is empty and nothing is on screen
                // yet. Otherwise the list is rebuilt from page 1.
                if (parsingObject.getData().getListDatas().size() <= 0 && mRecyclerViewAdapter.getItemCount() <= 0) {
                    mLoadingUtils.showNullData(mFrameLayout, "真题解析正在补充");
                    mLoadMoreWrapper.setShowFooter(false);
                } else {
                    mPageIndex++;
                    // Clearing first keeps a repeated first load from appending page 1 a second
                    // time.
                    mParsing.clearArticleDatas();
                    mParsing.addAllArticleDatas(parsingObject.getData().getArticleDatas());
                    mParsing.setHasMoreData(parsingObject.getData().getHasMoreData());
                    mRecyclerViewAdapter.setDataList(mParsing.getListDatas());
                    mLoadMoreWrapper.setShowFooter(true);
                }
            }

            @Override
            public void onError(String errorMsg) {
                mLoadingUtils.hideLoading();
                mLoadingUtils.hideNullData();
                // The error view with retry appears only when nothing has been loaded. If articles
                // are already shown, they stay and the error is just logged.
                if (mParsing.getListDatas().size() == 0) {
                    mLoadMoreWrapper.setShowFooter(false);
                    mLoadingUtils.showError(mFrameLayout, new LoadingUtils.RetryListener() {
                        @Override
                        public void retry() {
                            initRequest();
                        }
                    });
                }
                LogUtil.i("Pobj:error", errorMsg);
            }
        }, ParsingObject.class);
    }

    /**
     * RecyclerViewAdapter
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private ItemClickListener mItemClickListener;
        /**
         * Also read by the title provider in initUI, so header titles follow the same indices as
         * the rows.
         */
        private List<ParsingObject.Articles> dataList;

        public RecyclerViewAdapter(List<ParsingObject.Articles> datas) {
            this.dataList = datas;
        }

        /**
         * 设置RecyclerViewItemView数据, 有新数据加入清空之前的缓存数据
         */
        public void setDataList(List<ParsingObject.Articles> datas) {
            // An empty input leaves the current rows in place. For example, with 10 rows and an
            // empty list, clear is skipped and addAll adds nothing, so 10 rows remain.
            if (datas.size() > 0) {
                this.dataList.clear();
            }
            this.dataList.addAll(datas);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parsing_view, parent, false);
            // One listener serves every row; it finds the row's position through the tag set in
            // onBindViewHolder.
            view.setOnClickListener(this);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (dataList.size() > 0) {
                RecyclerViewHolder itemHolder = (RecyclerViewHolder) holder;
                ((RecyclerViewHolder) holder).tvTitle.setText(dataList.get(position).getArticleTitle());
                ((RecyclerViewHolder) holder).tvTime.setText(dataList.get(position).getPublishDateStr());
                // The position is stored as a boxed Integer so that onClick can map the tapped
                // view back to its article.
                itemHolder.itemView.setTag(position);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Unboxes the tag written by onBindViewHolder back into an index into dataList.
                int position = (int) v.getTag();
                mItemClickListener.onClick(position, dataList.get(position));
            }
        }

        public void setItemClickListener(ItemClickListener listener) {
            this.mItemClickListener = listener;
        }

        private class RecyclerViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            TextView tvTime;

            RecyclerViewHolder(View view) {
                super(view);
                tvTitle = (TextView) view.findViewById(R.id.tv_title);
                tvTime = (TextView) view.findViewById(R.id.tv_time);
            }
        }
    }

    /**
     * Callback for a tap on an article row, given the row position and its article.
     */
    public interface ItemClickListener {
        void onClick(int position, ParsingObject.Articles articles);
    }
}
