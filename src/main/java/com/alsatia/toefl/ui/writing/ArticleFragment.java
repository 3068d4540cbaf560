/*
 * Shows a piece of text, or a placeholder view when the text is empty. The text may arrive before
 * or after the layout is built, and both paths apply the same visibility rule.
 */
package com.alsatia.toefl.ui.writing;

import android.view.View;
import android.widget.TextView;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.utils.StringUtil;

public class ArticleFragment extends BaseFragment{

    private String mArticle;
    private TextView mArticleView;
    private View mEmptyView;

    public ArticleFragment() {
    }

    /**
     * Stores the text first so that initUI can apply it later. Views are touched only once the
     * fragment is attached and mArticleView has been bound by initUI.
     */
    public void setData(String article) {
        mArticle = article;

        if (isAdded() && mArticleView != null) {
           mArticleView.setText(mArticle);
           mArticleView.setVisibility(StringUtil.isEmpty(mArticle) ? View.GONE : View.VISIBLE);
           mEmptyView.setVisibility(StringUtil.isEmpty(mArticle) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_writing_article;
    }

    @Override
    protected void initUI(View view) {
          mArticleView = (TextView) view.findViewById(R.id.article);
          mEmptyView = view.findViewById(R.id.empty);

          // Exactly one of the two views is visible at a time.
          if(StringUtil.isEmpty(mArticle)) {
              mArticleView.setVisibility(View.GONE);
              mEmptyView.setVisibility(View.VISIBLE);
          } else {
              mArticleView.setText(mArticle);
              mArticleView.setVisibility(View.VISIBLE);
              mEmptyView.setVisibility(View.GONE);
          }
    }
}
