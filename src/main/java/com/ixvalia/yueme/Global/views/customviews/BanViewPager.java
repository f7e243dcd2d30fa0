package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe is banned: pages change only through setCurrentItem, while the
 * children still get their touches (the buttons that flip the pages).
 */
public class BanViewPager extends ViewPager {

    public BanViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never steals a gesture from the page content.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that reach the pager itself do not drag it.
        return false;
    }
}
