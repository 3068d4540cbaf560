/*
 * Manages three overlay views (loading, error and no-data) that fill a container and are shown or
 * hidden on top of its content. Each overlay is inflated and added to the container only on the
 * first show call for it, then kept in a field and reused, so later show and hide calls just
 * toggle its visibility. Show methods do not hide the other overlays, so callers must hide one
 * before showing another. Hide calls made before the matching show do nothing.
 */
package com.alsatia.toefl.util;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.toefl.R;

public class LoadingUtils {
    /**
     * Stays null until the first showLoading call; after that it stays attached to the container
     * passed on that first call, even if later calls pass a different container.
     */
    private View mLoadingView;
    private View mErrorView;
    private View mNullDataView;

    public LoadingUtils() {
    }

    /**
     * 显示loading布局
     *
     * @param container ViewGroup
     */
    public void showLoading(ViewGroup container) {
        // Only the first call attaches the view, so the container argument only decides the parent
        // that once; later calls use it just to reach a Context.
        if (mLoadingView == null) {
            mLoadingView = View
                    .inflate(container.getContext(), R.layout.loading, null);
            mLoadingView.setBackgroundResource(R.color.transparence);
            container.addView(mLoadingView, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        ImageView loadingIcon = (ImageView) mLoadingView.findViewById(R.id.loading_icon);
        // A new animation drawable is loaded and started on every call, so calling showLoading
        // again restarts the frame animation on the icon.
        AnimationDrawable drawable = (AnimationDrawable) container.getContext().getResources
                () .getDrawable(R.drawable.loading_frame_anim);
        loadingIcon.setBackground(drawable);
        drawable.start();
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * hide loading view
     */
    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示error布局
     *
     * @param container     ViewGroup
     * @param retryListener 点击重试时回调
     */
    public void showError(ViewGroup container, final RetryListener retryListener) {
        if (mErrorView == null) {
            mErrorView = View
                    .inflate(container.getContext(), R.layout.error, null);
            mErrorView.setBackgroundResource(R.color.transparence);
            container.addView(mErrorView, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        // The click listener is replaced on each call, so only the latest retryListener is called;
        // the overlay is hidden before the callback runs.
        mErrorView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideError();
                retryListener.retry();
            }
        });
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * hide error view
     */
    public void hideError() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示无数据布局
     *
     * @param container ViewGroup
     */
    public void showNullData(ViewGroup container) {
        if (mNullDataView == null) {
            mNullDataView = View.inflate(container.getContext(), R.layout.null_data, null);
            mNullDataView.setBackgroundResource(R.color.transparence);
            container.addView(mNullDataView, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        mNullDataView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示无数据布局，首次创建时设置提示文字
     *
     * @param container ViewGroup
     * @param text      提示文字
     */
    public void showNullData(ViewGroup container, String text) {
        // The text is set only when the view is first created; if an earlier call already made the
        // view, the new text is not applied.
        if (mNullDataView == null) {
            mNullDataView = View.inflate(container.getContext(), R.layout.null_data, null);
            mNullDataView.setBackgroundResource(R.color.transparence);
            ((TextView) mNullDataView.findViewById(R.id.tv_content)).setText(text);
            container.addView(mNullDataView, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        mNullDataView.setVisibility(View.VISIBLE);
    }

    /**
     * hide null data view
     */
    public void hideNullData() {
        if (mNullDataView != null) {
            mNullDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Callback passed to showError and run when the retry view is clicked.
     */
    public static abstract class RetryListener {
        public abstract void retry();
    }
}
