/*
 * ViewPager that opts out of touch handling entirely, so dragging never turns pages and the pager
 * moves only when code selects a page.
 */
package com.renlario.fast.web.browser.CustomView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipe gestures: pages change only through setCurrentItem (for example
 * from a TabLayout linked to it).
 */
public class NoSwipeViewPager extends ViewPager {

    public NoSwipeViewPager(Context context) {
        super(context);
    }

    public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts, so the views inside the page still receive every touch.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming nothing turns off the pager's own drag handling; unhandled touches go back up
        // to the parent.
        return false;
    }
}
