/*
 * Shows a paged list of articles with an optional enrollment banner as the header. initView wraps
 * MachineAdapter in LoadMoreWrapper, installs the header hidden and an endless-scroll listener,
 * then calls refresh. refresh fetches page 1, replaces the articles held in machineData, and shows
 * the header only when the enroll activity has a non-empty URL. loadMore fetches the page named by
 * pageIndex and appends it. Both paths share machineData, pageIndex and the adapter's list, and
 * each success advances pageIndex, so after a refresh the next scroll asks for page 2.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.utils.LogUtil;
import com.alsatia.toefl.ui.news.LoadMoreWrapper;
import com.alsatia.toefl.util.LoadingUtils;
import com.alsatia.toefl.ui.news.EndlessRecyclerOnScrollListener;
import com.alsatia.toefl.model.news.MachineObject;
import com.alsatia.toefl.ui.WebShellActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MachineFragment extends BaseFragment {

    private ViewGroup frameLayout;
    private RecyclerView recyclerView;
    private MachineAdapter adapter;
    private LoadMoreWrapper wrapperAdapter;
    private EnrollHeaderHolder headerHolder;
    /**
     * Draws the loading, empty and error overlays into frameLayout; only refresh's callbacks show
     * or hide them.
     */
    private LoadingUtils statusHelper = new LoadingUtils();

    /**
     * Accumulates articles across pages along with the current enroll activity. The adapter keeps
     * its own list and receives these elements through replaceArticles.
     */
    private MachineObject machineData = new MachineObject();
    /**
     * Page number for the next request. refresh resets it to 1, and each successful response
     * advances it by one.
     */
    private int pageIndex = 1;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_machine;
    }

    @Override
    protected void initView(View view) {
        frameLayout = (ViewGroup) view.findViewById(R.id.frame_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new MachineAdapter(new ArrayList<MachineObject.Articles>());
        wrapperAdapter = new LoadMoreWrapper(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(wrapperAdapter);
        adapter.setOnArticleClickListener(new OnArticleClickListener() {
            @Override
            public void onItemClick(int position, MachineObject.Articles article) {
                WebShellActivity.start(getActivity(), article.getArticleUrl(), getActivity().getResources().getString(R.string.machine_title), false);
            }
        });
        // Built with whatever enroll activity machineData holds at this point; refresh later hands
        // the server's activity to the holder through setEnroll.
        headerHolder = new EnrollHeaderHolder(LayoutInflater.from(getActivity()).inflate(R.layout.layout_refresh_header, null),  machineData.getEnrollActivity());
        wrapperAdapter.setHeaderView(headerHolder);
        // Stays hidden until refresh finds an enroll activity with a non-empty URL.
        wrapperAdapter.setShowHeader(false);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // 1: 加载中
                wrapperAdapter.setLoadState(LoadMoreWrapper.LOADING);
                // There is no has-more check here, so each scroll to the end sends another request
                // for the current pageIndex.
                loadMore();
            }
        });
        refresh();
    }

    /**
     * Appends one page. On success pageIndex moves on, the new articles are added to machineData,
     * and the whole accumulated list is copied into the adapter before the wrapper is notified. On
     * error pageIndex is unchanged and the footer returns to complete, so the next scroll asks for
     * the same page again.
     */
    public void loadMore() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + pageIndex);
        HttpTaskUtil.getTask().reqHttpGet("https://app.example/infos/findJiJingArticles", params, new HttpCallback<MachineObject>() {
            @Override
            public void onSuccess(MachineObject data) {
                handleResult(data);
            }

            public void handleResult(MachineObject object) {
                pageIndex++;
                machineData.addAllArticleDatas(object.getData().getArticles());
                wrapperAdapter.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                adapter.replaceArticles(machineData.getListDatas());
                wrapperAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                LogUtil.d("Pobj:error", error);
                wrapperAdapter.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
            }
        }, MachineObject.class);
    }

    /**
     * Reloads from page 1. On success it clears all three overlays before choosing between the
     * empty state and the list.
     */
    public void refresh() {
        statusHelper.showLoading(frameLayout);
        pageIndex = 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + pageIndex);
        HttpTaskUtil.getTask().reqHttpGet("https://app.example/infos/findJiJingArticles", params, new HttpCallback<MachineObject>() {
            @Override
            public void onSuccess(MachineObject data) {
                handleResult(data);
            }

            public void handleResult(MachineObject object) {
                statusHelper.hideLoading();
                statusHelper.hideNullData();
                statusHelper.hideError();
                // Advanced before the empty check, so pageIndex is 2 after any successful refresh.
                pageIndex++;
                // The empty state needs both an empty response and an empty adapter. An empty
                // response while rows are already shown goes to the else branch.
                if (object.getData().getListDatas().size() <= 0 && adapter.getItemCount() <= 0) {
                    statusHelper.showNullData(frameLayout, "机经正在补充");
                    wrapperAdapter.setShowHeader(false);
                } else {
                    machineData.setEnrollActivity(object.getData().getEnrollActivity());
                    machineData.clearArticleDatas();
                    machineData.addAllArticleDatas(object.getData().getArticles());

                    adapter.replaceArticles(machineData.getListDatas());

                    headerHolder.setEnroll(machineData.getEnrollActivity());
                    // TextUtils.isEmpty is true for both null and "", so either one hides the
                    // header.
                    if(!TextUtils.isEmpty(machineData.getEnrollActivity().getActivityUrl())) {
                        headerHolder.setEnroll(machineData.getEnrollActivity());
                        wrapperAdapter.setShowHeader(true);
                    }else{
                        wrapperAdapter.setShowHeader(false);

                    }
                }
            }

            @Override
            public void onError(String error) {
                statusHelper.hideLoading();
                statusHelper.hideError();
                // The retry overlay appears only when nothing has been loaded. With articles on
                // screen, the failure is only logged and the list stays.
                if (machineData.getListDatas().size() == 0) {
                    wrapperAdapter.setShowHeader(false);
                    statusHelper.showError(frameLayout, new LoadingUtils.RetryListener() {
                        @Override
                        public void retry() {
                            refresh();
                        }
                    });
                }
                LogUtil.d("Pobj:error", error);
            }
        }, MachineObject.class);
    }


    // 文章点击事件
    public interface OnArticleClickListener {
        void onItemClick(int position, MachineObject.Articles articles);
    }

    // Adapter
    public class MachineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        /**
         * Positions from onBindViewHolder and from the click tag index straight into this list.
         */
        private List<MachineObject.Articles> articles;
        private OnArticleClickListener listener;

        public MachineAdapter(List<MachineObject.Articles> articles) {
            this.articles = articles;
        }

        /**
         * Clears and refills only when the argument is non-empty, so an empty list leaves the
         * current rows as they are; for example, 10 rows stay 10. It does not notify the
         * RecyclerView.
         */
        public void replaceArticles(List<MachineObject.Articles> articles) {
            if (articles.size() > 0) {
                this.articles.clear();
            }
            this.articles.addAll(articles);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_machine_view, parent, false);
            // One listener, the adapter itself, serves every row; the row's position travels in
            // the view tag.
            view.setOnClickListener(this);
            return new ArticleHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (articles.size() > 0) {
                ArticleHolder articleHolder = (ArticleHolder) holder;
                articleHolder.titleView.setText(articles.get(position).getArticleTitle());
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
                // Uses the position stored by the last bind of this view; RecyclerView rebinds the
                // view whenever it shows a new position.
                int position = (Integer) view.getTag();
                listener.onItemClick(position, articles.get(position));
            }
        }

        public void setOnArticleClickListener(OnArticleClickListener listener) {
            this.listener = listener;
        }

        private class ArticleHolder extends RecyclerView.ViewHolder {
            TextView  titleView;

            ArticleHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }
    }
}
