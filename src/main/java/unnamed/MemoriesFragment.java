/*
 * Shows a paged list of exam-memory articles grouped under sticky date bands drawn by
 * SuspendTitleOverDecoration, with a load-more footer. initView wraps MemoriesAdapter in
 * LoadMoreWrapper, adds a FooterLoadingHolder that starts hidden, adds the decoration with titles
 * taken from each article's exam date, and adds an endless-scroll listener, then calls refresh.
 * refresh loads page 1 and replaces the list. loadMore appends the page named by pageIndex and
 * runs only while the server's hasMoreData flag is 1. data, pageIndex and the adapter's list are
 * shared between the two paths.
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
import com.alsatia.toefl.model.news.MemoriesObject;
import com.alsatia.toefl.ui.WebShellActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MemoriesFragment extends BaseFragment {
    private ViewGroup frameLayout;
    private RecyclerView recyclerView;
    
    private MemoriesAdapter adapter;
    private LoadMoreWrapper wrapperAdapter; 
    /**
     * Loading, empty and error overlays drawn into frameLayout; only refresh's callbacks show or
     * hide them.
     */
    private LoadingUtils statusHelper = new LoadingUtils();

    /**
     * Holds the accumulated articles plus the hasMoreData flag from the newest response, which the
     * scroll listener checks.
     */
    private MemoriesObject data = new MemoriesObject();
    /**
     * Zero until refresh sets it to 1 before the first request.
     */
    private int pageIndex;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_memories;
    }

    @Override
    protected void initView(View view) {
        frameLayout = (ViewGroup) view.findViewById(R.id.frame_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new MemoriesAdapter(new ArrayList<MemoriesObject.Articles>());
        wrapperAdapter = new LoadMoreWrapper(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(wrapperAdapter);
        adapter.setOnItemClickListener(new OnMemoryClickListener() {
            @Override
            public void onItemClick(int position, MemoriesObject.Articles article) {
                WebShellActivity.start(getActivity(), article.getArticleUrl(), getActivity().getResources().getString(R.string.memories_title), false);
            }
        });
        LinearLayout footerLayout = new LinearLayout(getActivity());
        footerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // inflate with a non-null root attaches the layout to footerLayout and returns
        // footerLayout, so the holder's itemView is that match-parent, wrap-content LinearLayout.
        FooterLoadingHolder footerHolder = new FooterLoadingHolder(LayoutInflater.from(getActivity()).inflate(R.layout.layout_refresh_footer, footerLayout));
        wrapperAdapter.setFooterView(footerHolder);
        // Stays hidden until refresh gets a non-empty first page.
        wrapperAdapter.setShowFooter(false);
        recyclerView.addItemDecoration(new SuspendTitleOverDecoration(getActivity(), new SuspendTitleOverDecoration.SuspendTitleProvider() {
            @Override
            public String getTitle(int position) {
                // Any position outside the article list gets "", which the decoration skips.
                // Examples are -1 for an unbound view, the position before the first row, and the
                // footer just past the last article.
                if (position >= 0 && position < adapter.articles.size()) {
                    return adapter.articles.get(position).getExamDateStr();
                } else {
                    return "";
                }
            }
        }));

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // 1: 加载中, 3: 没有更多数据
                wrapperAdapter.setLoadState(LoadMoreWrapper.LOADING);
                // Only the value 1 loads more. For example, after a response with hasMoreData 0,
                // the footer goes from loading straight to the end view and no request is sent.
                if (data.getHasMoreData() == 1) {
                    loadMore();
                } else {
                    wrapperAdapter.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
        refresh();
    }

    /**
     * Appends the page named by pageIndex. On success the articles and the new hasMoreData flag go
     * into data, the whole list is copied into the adapter, and the wrapper is notified. On error
     * pageIndex stays put and the footer returns to complete, so the next scroll retries the same
     * page.
     */
    public void loadMore() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + pageIndex);
        HttpTaskUtil.getTask().reqHttpGet("https://app.example/infos/findExamMemoryArticles", params, new HttpCallback<MemoriesObject>() {
            @Override
            public void onSuccess(MemoriesObject data) {
                handleResult(data);
            }

            public void handleResult(MemoriesObject object) {
                pageIndex++;
                data.addAllArticleDatas(object.getData().getArticleDatas());
                // The flag from the newest page decides whether the next scroll to the end loads
                // again.
                data.setHasMoreData(object.getData().getHasMoreData());
                adapter.replaceArticles(data.getListDatas());
                wrapperAdapter.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                wrapperAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                LogUtil.d("Pobj:error", error);
                wrapperAdapter.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
            }
        }, MemoriesObject.class);
    }

    /**
     * Reloads from page 1. On success it clears all overlays, then shows either the empty state or
     * this page alone in place of the old list.
     */
    public void refresh() {
        pageIndex = 1;
        statusHelper.showLoading(frameLayout);
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + pageIndex);
        HttpTaskUtil.getTask().reqHttpGet("https://app.example/infos/findExamMemoryArticles", params, new HttpCallback<MemoriesObject>() {
            @Override
            public void onSuccess(MemoriesObject data) {
                handleResult(data);
            }

            public void handleResult(MemoriesObject object) {
                statusHelper.hideLoading();
                statusHelper.hideNullData();
                statusHelper.hideError();
                // The empty state needs both an empty response and an empty adapter. An empty
                // response while rows are shown takes the else branch.
                if (object.getData().getListDatas().size() <= 0 && adapter.getItemCount() <= 0) {
                    statusHelper.showNullData(frameLayout, "考试回忆正在补充");
                    wrapperAdapter.setShowFooter(false);
                } else {
                    // Advanced only here, so an empty first page leaves pageIndex at 1 and the
                    // next load asks for page 1 again.
                    pageIndex++;
                    data.clearArticleDatas();
                    data.addAllArticleDatas(object.getData().getArticleDatas());
                    data.setHasMoreData(object.getData().getHasMoreData());
                    adapter.replaceArticles(data.getListDatas());
                    // The footer becomes visible once a page has loaded, which lets it show the
                    // loading and end states.
                    wrapperAdapter.setShowFooter(true);
                }
            }

            @Override
            public void onError(String error) {
                statusHelper.hideLoading();
                statusHelper.hideError();
                // The retry overlay appears only when nothing has loaded. Otherwise the error is
                // only logged and the list stays.
                if (data.getListDatas().size() == 0) {
                    wrapperAdapter.setShowFooter(false);
                    statusHelper.showError(frameLayout, new LoadingUtils.RetryListener() {
                        @Override
                        public void retry() {
                            refresh();
                        }
                    });
                }
                LogUtil.d("Pobj:error", error);
            }
        }, MemoriesObject.class);
    }

    // 文章点击事件
    public interface OnMemoryClickListener {
        void onItemClick(int position, MemoriesObject.Articles articles);
    }

    // Adapter
    public class MemoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        /**
         * Indexed directly by bind and click positions. The fragment also reads it to supply the
         * decoration's titles.
         */
        private List<MemoriesObject.Articles> articles;
        private OnMemoryClickListener listener;

        public MemoriesAdapter(List<MemoriesObject.Articles> articles) {
            this.articles = articles;
        }

        /**
         * Clears and refills only for a non-empty argument; an empty list leaves the current rows
         * unchanged. No notify happens here.
         */
        public void replaceArticles(List<MemoriesObject.Articles> articles) {
            if (articles.size() > 0) {
                this.articles.clear();
            }
            this.articles.addAll(articles);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_memories_view, parent, false);
            // The adapter itself handles every row's click and finds the row through the view tag.
            view.setOnClickListener(this);
            return new MemoryHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Logs on every bind, including each rebind caused by notifyDataSetChanged.
            LogUtil.d("Wrapper--" + position);
            if (articles.size() > 0) {
                MemoryHolder articleHolder = (MemoryHolder) holder;
                articleHolder.titleView.setText(articles.get(position).getArticleTitle());
                articleHolder.abstractView.setText(articles.get(position).getArticleAbstract());
                articleHolder.timeView.setText(articles.get(position).getPublishDateStr());
                // The tag stores the bound position for onClick.
                articleHolder.itemView.setTag(position);
            }
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                int position = (Integer) view.getTag();
                // The position comes from the tag of the last bind of this view, not from the
                // holder.
                listener.onItemClick(position, articles.get(position));
            }
        }

        public void setOnItemClickListener(OnMemoryClickListener listener) {
            this.listener = listener;
        }

        private class MemoryHolder extends RecyclerView.ViewHolder {
            TextView  titleView, abstractView, timeView;

            MemoryHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                abstractView = (TextView) itemView.findViewById(R.id.tv_content);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }
    }
}
