/*
 * Shows a paged list of articles from a network feed, with an optional enroll-activity banner as
 * the list header, and opens a tapped article in a web page. The inner adapter holds the article
 * rows and is wrapped by LoadMoreWrapper, which adds the header. initRequest fetches page 1 and
 * replaces the data, driving the loading, empty and error overlays in the frame layout. Scrolling
 * to the end calls addRequest, which fetches the next page and appends it. Both requests share
 * mPageIndex, which each success advances, and mMachine, whose accumulated articles are copied
 * into the adapter's list.
 */
package com.alsatia.toefl.ui.news;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.news.MachineObject;
import com.alsatia.toefl.ui.WebShellActivity;
import com.alsatia.toefl.util.LoadingUtils;
import com.alsatia.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MachineFragment extends BaseFragment {

  private RecyclerView mRecyclerView;
  private RecyclerViewAdapter mRecyclerViewAdapter;
  private LoadingUtils mLoadingUtils = new LoadingUtils();
  private ViewGroup mFrameLayout;
  private MachineObject mMachine = new MachineObject();
  private MachineHeaderViewHolder mHeaderViewHolder;
  /**
   * Next page to request; initRequest resets it to 1.
   */
  private int mPageIndex = 1;

  private LoadMoreWrapper mLoadMoreWrapper;

  @Override
  public int getLayoutRes() {
    return R.layout.fragment_machine;
  }

  @Override
  protected void initUI(View view) {
    mFrameLayout = (ViewGroup) view.findViewById(R.id.frame_layout);
    mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    mRecyclerViewAdapter = new RecyclerViewAdapter(new ArrayList<MachineObject.Articles>());
    mLoadMoreWrapper = new LoadMoreWrapper(mRecyclerViewAdapter);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerView.setAdapter(mLoadMoreWrapper);
    mRecyclerViewAdapter.setItemClickListener(new ItemClickListener() {
      @Override
      public void onClick(int position, MachineObject.Articles data) {
        WebShellActivity.start(getActivity(), data.getArticleUrl(), getString(R.string.machine_title), false);
      }
    });
    // The header starts with mMachine's current enroll data and is given the loaded data after the
    // first successful response.
    mHeaderViewHolder = new MachineHeaderViewHolder(
        LayoutInflater.from(getActivity()).inflate(R.layout.layout_refresh_header, mRecyclerView, false),
        mMachine.getEnrollActivity());
    mLoadMoreWrapper.setHeaderView(mHeaderViewHolder);
    // setHeaderView switches the header on, so it is hidden again until a response brings an
    // activity URL.
    mLoadMoreWrapper.setShowHeader(false);
    mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
      @Override
      public void onLoadMore() {
        // Marks loading before the request; both callbacks set LOADING_COMPLETE again.
        mLoadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
        addRequest();
      }
    });
    initRequest();
  }

  public void addRequest() {
    HashMap<String, String> params = new HashMap<>();
    params.put("pageIndex", "" + mPageIndex);
    HttpTaskUtil.getTask()
        .reqHttpGet("https://app.example/infos/findJiJingArticles",
            params,
            new AccessTokenVerifyer<MachineObject>() {
              @Override
              public void onSuccess(MachineObject o) {
                // The index advances only on success, so after a failure the same page is
                // requested on the next scroll.
                mPageIndex++;
                mMachine.addAllArticleDatas(((MachineObject) o.getData()).getArticles());
                mLoadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                // Adds to mMachine's accumulated articles, then replaces the adapter's rows with
                // that whole list.
                mRecyclerViewAdapter.setDataList(mMachine.getListDatas());
                // setDataList does not notify, so the wrapper is refreshed here.
                mLoadMoreWrapper.notifyDataSetChanged();
              }

              @Override
              public void onError(String msg) {
                LogUtil.i("Pobj:error", msg);
                mLoadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
              }
            },
            MachineObject.class);
  }

  public void initRequest() {
    mLoadingUtils.showLoading(mFrameLayout);
    mPageIndex = 1;
    HashMap<String, String> params = new HashMap<>();
    params.put("pageIndex", "" + mPageIndex);
    HttpTaskUtil.getTask()
        .reqHttpGet("https://app.example/infos/findJiJingArticles",
            params,
            new AccessTokenVerifyer<MachineObject>() {
              @Override
              public void onSuccess(MachineObject o) {
                mLoadingUtils.hideLoading();
                mLoadingUtils.hideError();
                mLoadingUtils.hideNullData();
                mPageIndex++;
                // Data is applied when the response has items or the list already shows some; only
                // when both are empty is the empty-state overlay shown.
                if (((MachineObject) o.getData()).getListDatas().size() > 0
                    || mRecyclerViewAdapter.getItemCount() > 0) {
                  mMachine.setEnrollActivity(o.getData().getEnrollActivity());
                  // Clearing first makes a reload replace the articles instead of appending to
                  // them.
                  mMachine.clearArticleDatas();
                  mMachine.addAllArticleDatas(((MachineObject) o.getData()).getArticles());
                  mRecyclerViewAdapter.setDataList(mMachine.getListDatas());
                  mHeaderViewHolder.setData(mMachine.getEnrollActivity());
                  // The banner header is shown only when the activity has a non-empty URL.
                  if (!TextUtils.isEmpty(mMachine.getEnrollActivity().getActivityUrl())) {
                    mHeaderViewHolder.setData(mMachine.getEnrollActivity());
                    mLoadMoreWrapper.setShowHeader(true);
                  }else {
                    mLoadMoreWrapper.setShowHeader(false);
                  }

                } else {
                  mLoadingUtils.showNullData(mFrameLayout, "机经正在补充");
                  mLoadMoreWrapper.setShowHeader(false);
                }
              }

              @Override
              public void onError(String msg) {
                mLoadingUtils.hideLoading();
                mLoadingUtils.hideNullData();
                // The error overlay with retry appears only when nothing is loaded yet; with
                // articles on screen, the failure is only logged.
                if (mMachine.getListDatas().size() == 0) {
                  mLoadMoreWrapper.setShowHeader(false);
                  mLoadingUtils.showError(mFrameLayout, new LoadingUtils.RetryListener() {
                    @Override
                    public void retry() {
                      initRequest();
                    }
                  });
                }
                LogUtil.i("Pobj:error", msg);
              }
            },
            MachineObject.class);
  }

  public interface ItemClickListener {

    void onClick(int position, MachineObject.Articles data);

  }

  /**
   * Article rows for the wrapper; positions here are inner positions with no header offset.
   */
  public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
      View.OnClickListener {

    private List<MachineObject.Articles> dataList;
    private ItemClickListener mItemClickListener;

    public RecyclerViewAdapter(List<MachineObject.Articles> list) {
      this.dataList = list;
    }

    public void setDataList(List<MachineObject.Articles> dataList) {
      // Clears only when the new data is non-empty, so an empty list leaves the current rows in
      // place; items are copied into this adapter's own list.
      if(dataList.size()>0){
        this.dataList.clear();
      }
      this.dataList.addAll(dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_machine_view, parent, false);
      // The adapter itself handles clicks for every row and finds the row through the position
      // tag.
      view.setOnClickListener(this);
      return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (dataList.size() > 0) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        recyclerViewHolder.tvTitle.setText(dataList.get(position).getArticleTitle());
        // The wrapper has already removed the header slot, so this position indexes dataList
        // directly.
        recyclerViewHolder.itemView.setTag(position);

      }
    }

    @Override
    public int getItemCount() {
      return dataList.size();
    }

    @Override
    public void onClick(View v) {
      if (mItemClickListener != null) {
        // The tag is the Integer stored at bind time, unboxed here.
        int position = (int) v.getTag();
        mItemClickListener.onClick(position, dataList.get(position));
      }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
      mItemClickListener = itemClickListener;
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

      TextView tvTitle;

      RecyclerViewHolder(View itemView) {
        super(itemView);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
      }
    }
  }
}
