package com.mingle.global.widgets.swipelayout.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that leaves a horizontal drag to the SwipeHorizontalLayout under the finger while
 * that layout can still scroll that way.
 */
public class SupportSwipeLayoutViewPager extends ViewPager {

    public SupportSwipeLayoutViewPager(Context context) {
        super(context);
    }

    public SupportSwipeLayoutViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager's dx follows the finger, so a leftward drag (dx < 0) asks whether the layout
        // can scroll right, that is, reveal more menu.
        return (v instanceof SwipeHorizontalLayout && v.canScrollHorizontally(-dx))
                || super.canScroll(v, checkV, dx, x, y);
    }
}
