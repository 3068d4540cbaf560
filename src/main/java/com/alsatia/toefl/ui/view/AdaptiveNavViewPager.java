/*
 * Lets a NavViewPager wrap its content. When the parent does not fix the height, each page is
 * measured at the given width with no height limit, and the pager takes the tallest page's height.
 */
package com.alsatia.toefl.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alsatia.toefl.ui.NavViewPager;

/**
 * A NavViewPager whose height, when not fixed, follows its tallest page.
 */
public class AdaptiveNavViewPager extends NavViewPager {
    public AdaptiveNavViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With EXACTLY, the given height is kept. Example: pages of 200 and 350 px give 350; with
        // no pages, the height is 0.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
