/*
 * Wraps another RecyclerView adapter and adds an optional header row at position 0 and an optional
 * footer row at the last position, shifting the inner adapter's positions around them. The header
 * and footer are single holder instances supplied by the caller through setHeaderView and
 * setFooterView. Registering one also makes it visible, and the setShow and setLoadState methods
 * each trigger a full refresh. The footer receives the current load state when bound, and on a
 * grid layout it is stretched across every column.
 */
package com.alsatia.toefl.ui.news;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public static final int TYPE_ITEM = 0x01;//普通的Item
  public static final int TYPE_FOOTER = 0x02;//底部的Item
  public static final int TYPE_HEADER = 0x03;//顶部的Item
  /**
   * Load states handed to the footer holder when it binds; the wrapper starts at LOADING_COMPLETE.
   */
  public static final int LOADING = 1;//正在加载中
  public static final int LOADING_COMPLETE = 2;//加载完成
  public static final int LOADING_END = 3;
  private FootViewHolder mFooterView;
  private HeaderViewHolder mHeaderView;
  private boolean mHeaderVisibility = false;
  private boolean mFooterVisibility = false;
  private RecyclerView.Adapter mAdapter;
  //底部View的状态
  private int mLoadState = LOADING_COMPLETE;

  public LoadMoreWrapper(RecyclerView.Adapter interfaceAdapter) {
    mAdapter = interfaceAdapter;
  }

  //我们需要在这个方法里面加一些逻辑用来判定是否在底部以及是否在顶部，因为我们在这里能拿到这个条目的Position
  @Override
  public int getItemViewType(int position) {
    // The footer is checked first, so the last position is the footer even when it is also
    // position 0. With 10 inner items and both rows shown, the count is 12: position 11 is the
    // footer and 0 is the header.
    if (position == getItemCount() - 1 && mFooterVisibility) {
      //设置了显示底部
      return TYPE_FOOTER;
    } else if (position == 0 && mHeaderVisibility) {
      //设置了显示顶部
      return TYPE_HEADER;
    }
    return TYPE_ITEM;
  }

  //进行判断是哪种布局，如果等于普通布局的话就返回ViewHolder
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_HEADER) {
      // The same caller-supplied holder object is returned every time, so at most one header view
      // and one footer view exist.
      return mHeaderView;
    } else if (viewType == TYPE_FOOTER) {
      return mFooterView;
    } else {
      return mAdapter.onCreateViewHolder(parent, viewType);
    }
  }

  //进行判断显示类型，分别绑定不同的View
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof HeaderViewHolder) {
      HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
      headerViewHolder.onBindViewHolder(holder, position);
    } else if (holder instanceof FootViewHolder) {
      FootViewHolder footViewHolder = (FootViewHolder) holder;
      footViewHolder.onBindViewHolder(holder, mLoadState, position);
    } else {
      // With the header shown, item rows sit one slot lower, so wrapper position 1 binds inner
      // position 0.
      if (mHeaderVisibility) {
        mAdapter.onBindViewHolder(holder, position - 1);
      } else {
        mAdapter.onBindViewHolder(holder, position);
      }
    }
  }

  @Override
  public int getItemCount() {
    // begin counts the extra rows, each only when its holder is set and its flag is on.
    int begin = 0;
    int count = 0;
    //判断是否有底部或者顶部，若有则加1
    if (mFooterView != null && mFooterVisibility) {
      begin++;
    }
    if (mHeaderView != null && mHeaderVisibility) {
      begin++;
    }
    count = mAdapter.getItemCount() + begin;
    return count;
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
    if (manager instanceof GridLayoutManager) {
      final GridLayoutManager gridManager = ((GridLayoutManager) manager);
      // The footer takes the full span so it sits alone on its row; every other position, the
      // header included, takes one column.
      gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          return (getItemViewType(position) == TYPE_FOOTER) ? gridManager
              .getSpanCount() : 1;
        }
      });
    }
  }

  public void setLoadState(int loadState) {
    this.mLoadState = loadState;
    // Full refresh so the footer is rebound with the new state.
    notifyDataSetChanged();
  }

  public void setShowHeader(boolean b) {
    mHeaderVisibility = b;
    notifyDataSetChanged();
  }

  public void setShowFooter(boolean b) {
    mFooterVisibility = b;
    notifyDataSetChanged();
  }

  public void setHeaderView(HeaderViewHolder headerView) {
    mHeaderView = headerView;
    // A non-null holder is switched on; passing null clears the holder but leaves the visibility
    // flag as it was.
    if (null != mHeaderView) {
      setShowHeader(true);
    }
  }

  public void setFooterView(FootViewHolder footerView) {
    mFooterView = footerView;
    if (null != mFooterView) {
      setShowFooter(true);
    }
  }

  public static abstract class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(View itemView) {
      super(itemView);
    }

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
  }

  public static abstract class FootViewHolder extends RecyclerView.ViewHolder {
    public FootViewHolder(View itemView) {
      super(itemView);
    }

    /**
     * loadState is the wrapper's current value as last passed to setLoadState.
     */
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int loadState,
                                          int position);
  }
}
