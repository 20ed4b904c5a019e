/*
 * Wraps both of ViewPager's touch entry points in a catch of IllegalArgumentException. When it is
 * thrown, the exception is printed and the method answers false, so the event is neither
 * intercepted nor consumed by the pager.
 */
package com.brilaria.IvyCosmetics4Android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 拡大表示中(PhotoView)の複数本指のタッチで起きる IllegalArgumentException(pointerIndex out of range)を
 * 握りつぶしてクラッシュを避けるViewPagerです
 */
public class TouchErrorAvoidanceViewPager extends ViewPager {

    public TouchErrorAvoidanceViewPager(Context context) {
        super(context);
    }

    public TouchErrorAvoidanceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false means the pager does not intercept, so the touch goes on to the
            // child view, such as the zoomable image.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
