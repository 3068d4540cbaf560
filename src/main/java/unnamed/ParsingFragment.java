/*
 * Shows a paged list of articles grouped under date headers, loading pages from a GET endpoint by
 * pageIndex. initView wraps ArticleAdapter in LoadMoreWrapper, adds SuspendHeaderDecoration and a
 * scroll listener, then calls loadFirstPage. Reaching the list end calls onLoadMore, which fetches
 * the next page only while the last response reported hasMoreData equal to 1. parsingData
 * accumulates the loaded articles and its list is copied into the adapter after each response,
 * while page holds the index of the next page to request. Tapping a row opens WebShellActivity
 * with that article's URL.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.utils.LogUtil;
import com.alsatia.toefl.ui.news.LoadMoreWrapper;
import com.alsatia.toefl.util.LoadingUtils;
import com.alsatia.toefl.ui.news.EndlessRecyclerOnScrollListener;
import com.alsatia.toefl.model.news.ParsingObject;
import com.alsatia.toefl.ui.WebShellActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 真题解析
 */
public class ParsingFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Holds articles from the pages loaded so far plus the latest hasMoreData flag, which
     * onLoadMore reads.
     */
    private ParsingObject parsingData = new ParsingObject();
    private ArticleAdapter articleAdapter;
    private LoadMoreWrapper adapter;
    private LoadingUtils placeholder = new LoadingUtils();
    private ViewGroup frameLayout;
    /**
     * Reset to 1 by loadFirstPage and advanced only after a successful response, so a failed
     * request is retried with the same index.
     */
    private int page;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_parsing;
    }

    @Override
    protected void initView(View rootView) {
        frameLayout = (ViewGroup) rootView.findViewById(R.id.frame_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        articleAdapter = new ArticleAdapter(new ArrayList<ParsingObject.Articles>());
        adapter = new LoadMoreWrapper(articleAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SuspendHeaderDecoration(getActivity(), new SuspendHeaderDecoration.TitleProvider() {
            @Override
            public String getTitle(int position) {
                // Out-of-range positions give an empty title, which the decoration treats as no
                // header; this covers position -1, asked for the first row, and any position past
                // the last article.
                return position < 0 || position >= articleAdapter.articles.size() ? ""
                        : articleAdapter.articles.get(position).getExamDateStr();
            }
        }));
        LinearLayout footer = new LinearLayout(getActivity());
        footer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Inflating with a root attaches the footer layout into the LinearLayout; the footer stays
        // hidden until the first page returns articles.
        FooterLoadingHolder footerHolder = new FooterLoadingHolder(LayoutInflater.from(getActivity()).inflate(R.layout.layout_refresh_footer, footer));
        adapter.setFooterView(footerHolder);
        adapter.setShowFooter(false);
        articleAdapter.setOnArticleClickListener(new OnArticleClickListener() {
            @Override
            public void onArticleClick(int position, ParsingObject.Articles data) {
                WebShellActivity.start(getActivity(), data.getArticleUrl(), getActivity().getResources().getString(R.string.parsing_title), false);
            }
        });
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // The footer shows the loading state first, then switches straight to the end
                // state without a request when the server said there is no more data.
                adapter.setLoadState(LoadMoreWrapper.LOADING);
                if (parsingData.getHasMoreData() == 1) {
                    loadMore();
                } else {
                    adapter.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });

        loadFirstPage();
    }

    public void loadMore() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageIndex", page + "");
        HttpTaskUtil.getTask().reqHttpGet("https://app.example/infos/findExamAnalysisArticles", map, new HttpCallback<ParsingObject>() {
            @Override
            public void onSuccess(ParsingObject response) {
                handleResponse(response);
            }

            // Advances page, appends the new articles to parsingData, then refreshes the adapter
            // with the whole accumulated list. notifyDataSetChanged on the wrapper is needed
            // because setArticles does not notify. For example, after pages 1 and 2 of ten
            // articles each, page is 3 and the adapter holds 20 rows.
            private void handleResponse(ParsingObject response) {
                ++page;
                parsingData.addAllArticleDatas(response.getData().getArticleDatas());
                parsingData.setHasMoreData(response.getData().getHasMoreData());
                articleAdapter.setArticles(parsingData.getListDatas());
                adapter.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                LogUtil.d("Pobj:error", error);
                // On failure page is left unchanged and the footer leaves the loading state, so
                // the next scroll to the end requests the same page again.
                adapter.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
            }
        }, ParsingObject.class);
    }

    public void loadFirstPage() {
        // Shows the loading placeholder over frameLayout and restarts paging from 1, so a retry
        // after an error starts again from the first page.
        placeholder.showLoading(frameLayout);
        page = 1;
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageIndex", page + "");
        HttpTaskUtil.getTask().reqHttpGet("https://app.example/infos/findExamAnalysisArticles", map, new HttpCallback<ParsingObject>() {
            @Override
            public void onSuccess(ParsingObject response) {
                handleResponse(response);
            }

            private void handleResponse(ParsingObject response) {
                placeholder.hideLoading();
                placeholder.hideNullData();
                placeholder.hideError();
                // Data replaces the list when this response has items or rows are already shown.
                // Only a load that returns nothing while nothing is shown falls to the empty-data
                // placeholder. On the replace path page goes from 1 to 2, and the old articles are
                // cleared before the new ones are added.
                if (response.getData().getListDatas().size() > 0 || articleAdapter.getItemCount() > 0) {
                    ++page;
                    parsingData.clearArticleDatas();
                    parsingData.addAllArticleDatas(response.getData().getArticleDatas());
                    parsingData.setHasMoreData(response.getData().getHasMoreData());
                    articleAdapter.setArticles(parsingData.getListDatas());
                    adapter.setShowFooter(true);
                } else {
                    placeholder.showNullData(frameLayout, "真题解析正在补充");
                    adapter.setShowFooter(false);
                }
            }

            @Override
            public void onError(String error) {
                placeholder.hideLoading();
                placeholder.hideError();
                // The error placeholder with a retry appears only when nothing has been loaded;
                // rows already on screen stay, and the error is only logged.
                if (parsingData.getListDatas().size() == 0) {
                    adapter.setShowFooter(false);
                    placeholder.showError(frameLayout, new LoadingUtils.RetryListener() {
                        @Override
                        public void retry() {
                            loadFirstPage();
                        }
                    });
                }
                LogUtil.d("Pobj:error", error);
            }
        }, ParsingObject.class);
    }

    public interface OnArticleClickListener {
        void onArticleClick(int position, ParsingObject.Articles data);
    }

    public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private List<ParsingObject.Articles> articles;
        private OnArticleClickListener listener;

        public ArticleAdapter(List<ParsingObject.Articles> articles) {
            this.articles = articles;
        }

        /**
         * Copies the given items into this adapter's own list, clearing it first only when the new
         * list has items; an empty argument leaves the current rows in place, so ten rows stay
         * ten.
         */
        public void setArticles(List<ParsingObject.Articles> articles) {
            if (articles.size() > 0) {
                this.articles.clear();
            }
            this.articles.addAll(articles);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parsing_view, parent, false);
            // The adapter is the click listener for every row; onBindViewHolder stores each row's
            // position as the view's tag and onClick reads it back.
            view.setOnClickListener(this);
            return new ArticleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (articles.size() > 0) {
                ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
                viewHolder.titleView.setText(articles.get(position).getArticleTitle());
                viewHolder.timeView.setText(articles.get(position).getPublishDateStr());
                viewHolder.itemView.setTag(position);
            }
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        /**
         * Clicks are ignored until setOnArticleClickListener has supplied a listener.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int pos = (Integer) v.getTag();
                listener.onArticleClick(pos, articles.get(pos));
            }
        }

        private class ArticleViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            TextView timeView;

            ArticleViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }

        public void setOnArticleClickListener(OnArticleClickListener listener) {
            this.listener = listener;
        }

    }

}
