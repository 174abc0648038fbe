/*
 * Blocks paging gestures until setScrollble(true). While scrollble is false, both touch hooks
 * return false without calling the ViewPager's own handling.
 */
package com.app.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that follows swipes only after setScrollble(true).
 */
public class CanotSlidingViewpager extends ViewPager {

    /**
     * Starts false, so a freshly created pager ignores swipes.
     */
    private boolean scrollble = false;

    public CanotSlidingViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollble && super.onTouchEvent(ev);
    }
}
