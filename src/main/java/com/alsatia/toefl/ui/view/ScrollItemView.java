/*
 * Inflates the banner item layout into this frame and hands its picture, title and tic views to
 * callers through getters, leaving all content and images to be filled in from outside.
 */
package com.alsatia.toefl.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.toefl.R;

/**
 * 轮播图外层布局
 */
public class ScrollItemView extends FrameLayout {
    private ImageView mIvPic;
    private TextView mTvTitle, mTvTic;

    public ScrollItemView(Context context) {
        super(context);
        initViews();
    }

    public ScrollItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ScrollItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflation attaches the layout's root as a child of this frame, so the lookups below
        // search that child tree.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_banner_image_view, this);

        mIvPic = (ImageView) findViewById(R.id.iv_pic);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTic = (TextView) findViewById(R.id.tv_tic);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sets full width and content-wrapping height on itself; a parent that adds this view with
        // its own layout params replaces these.
        setLayoutParams(lp);
    }

    public ImageView getImageView() {
        return mIvPic;
    }

    public TextView getTextView() {
        return mTvTitle;
    }

    public TextView getTicView() {
        return mTvTic;
    }

}
