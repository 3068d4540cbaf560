package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.ui.news.LoadMoreWrapper;

/**
 * 底部加载ViewHolder
 *
 */
public class FooterLoadingHolder extends LoadMoreWrapper.FootViewHolder {

    ProgressBar progressBar;
    TextView loadingText;
    LinearLayout endView;

    public FooterLoadingHolder(View itemView) {
        super(itemView);

        this.progressBar = (ProgressBar) itemView.findViewById(R.id.pb_loading);
        this.loadingText = (TextView) itemView.findViewById(R.id.tv_loading);
        this.endView = (LinearLayout) itemView.findViewById(R.id.ll_end);
    }

    /**
     * The states are the values passed to setLoadState: loading, done and no more data. Any other
     * value leaves the previous visibility.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int state, int wrapPosition) {
        switch (state) {
            // 加载中
            case LoadMoreWrapper.LOADING:
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                endView.setVisibility(View.GONE);
                break;
            // 加载完成
            case LoadMoreWrapper.LOADING_COMPLETE:
                // INVISIBLE keeps the footer's height so the list doesn't shift between loads.
                // LOADING_END uses GONE so only the end view shows.
                progressBar.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.INVISIBLE);
                endView.setVisibility(View.GONE);
                break;
            // 没有更多数据
            case LoadMoreWrapper.LOADING_END:
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                endView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
