/*
 * Draws a fixed header band across the top of a RecyclerView, filled with the name and passage
 * hint that a DecorationCallback returns for the first visible item's adapter position. Because
 * the band is painted in onDrawOver, it sits above the items and stays in place while they scroll
 * beneath it. Its text changes as a new item becomes first. getItemOffsets pushes only position 0
 * down by the band height, so the first item starts below the band.
 */
package com.alsatia.toefl.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.alsatia.toefl.R;

public class PracticeSuspensionDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaintLine;

    private TextPaint mTextPaint;

    private Resources res;

    /**
     * Band height in pixels; also the top inset given to position 0.
     */
    private int mMainHeight;

    /**
     * Together with mTopLineX, this splits the band into three horizontal colour strips, layered
     * in onDrawOver.
     */
    private int mBottomLineX;

    private int mTopLineX;

    private int mTextMarginLeftRight;

    private int mTextMarginTop;

    private DecorationCallback mCallback;

    public PracticeSuspensionDecoration(Context context, DecorationCallback decorationCallback) {
        res = context.getResources();
        mCallback = decorationCallback;
        mMainHeight = (int) res.getDimension(R.dimen.sizer_suspend_item_height_44);
        mTextMarginLeftRight = (int) res.getDimension(R.dimen.sizer_suspend_item_text_left_right_15);
        mTextMarginTop = (int) res.getDimension(R.dimen.sizer_suspend_item_text_top_35);
        mTopLineX = (int) res.getDimension(R.dimen.sizer_suspend_item_top_line_x_10);
        mBottomLineX = (int) res.getDimension(R.dimen.sizer_suspend_item_bottom_line_x_43);
        mPaintLine = new Paint();
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int childCount = parent.getChildCount();
        int right = parent.getWidth() - parent.getPaddingRight();
        View childView = parent.getChildAt(0);
        // Only the first attached child is consulted, so the header always describes whichever
        // item is currently at the top.
        int firstPosition = parent.getChildAdapterPosition(childView);
        // An empty id from the callback skips the whole band, leaving the area uncovered.
        if (!TextUtils.isEmpty(mCallback.getTpoId(firstPosition))) {
            mPaintLine.setColor(res.getColor(R.color.color_fafafa));
            // Each later rect covers the earlier one. The band ends up fafafa from 0 to mTopLineX,
            // white from mTopLineX to mBottomLineX, and e5e5e5 from mBottomLineX to mMainHeight.
            c.drawRect(0, 0, right, mMainHeight, mPaintLine);
            mPaintLine.setColor(Color.WHITE);
            c.drawRect(0, mTopLineX, right, mMainHeight, mPaintLine);
            mPaintLine.setColor(res.getColor(R.color.color_e5e5e5));
            c.drawRect(0, mBottomLineX, right, mMainHeight, mPaintLine);

            mTextPaint.setTextAlign(Paint.Align.LEFT);
            mTextPaint.setColor(res.getColor(R.color.black_color_3));
            mTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.font_size_14));
            // The name is left-aligned at the side margin and the hint right-aligned against the
            // first child's width minus the same margin, both on the baseline mTextMarginTop.
            c.drawText(mCallback.getTpoName(firstPosition), mTextMarginLeftRight, mTextMarginTop, mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setColor(res.getColor(R.color.gray_color_9));
            mTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.font_size_12));
            c.drawText(mCallback.getPassagesHint(firstPosition), childView.getWidth() - mTextMarginLeftRight, mTextMarginTop, mTextPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        // Position 0 gets mMainHeight of top space so the band does not cover it before scrolling;
        // all other positions get none.
        if (pos == 0) {
            outRect.top = mMainHeight;
        }else {
            outRect.top = 0;
        }
    }

    public interface DecorationCallback {
        String getTpoId(int position);

        String getTpoName(int position);

        String getPassagesHint(int position);

    }
}
