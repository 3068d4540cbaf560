/*
 * A ViewPager whose swiping can be switched off and whose page changes never animate.
 */
package com.alsatia.toefl.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NavViewPager extends ViewPager {
    private boolean slidingEnabled = true;

    public NavViewPager(Context context) {
        super(context);
    }

    public NavViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With sliding off, both this and onInterceptTouchEvent return false, so swipes neither
        // move the pager nor get taken from its children.
        return slidingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return slidingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setSlidingEnable(boolean isEnabled){
        slidingEnabled = isEnabled;
    }

    @Override
    public void setCurrentItem(int item) {
        // Every page change jumps straight to the page without smooth scrolling.
        super.setCurrentItem(item, false);
    }
}
