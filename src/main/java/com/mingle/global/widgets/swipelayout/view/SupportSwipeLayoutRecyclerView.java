/*
 * Closes row menus when a new press starts. The work happens while interception is checked on
 * ACTION_DOWN, before any row handles the press, and interception itself stays with RecyclerView.
 */
package com.mingle.global.widgets.swipelayout.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView whose rows hold SwipeHorizontalLayouts: touching a row closes the menus open in
 * the other rows.
 */
public class SupportSwipeLayoutRecyclerView extends RecyclerView {

    public SupportSwipeLayoutRecyclerView(Context context) {
        super(context);
    }

    public SupportSwipeLayoutRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SupportSwipeLayoutRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // This is null when the press lands on empty space, and then every row is closed.
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                // closeAll walks each row's whole view tree, so the swipe layout need not be the
                // row's root.
                if (getChildAt(i) != touched)
                    SwipeHorizontalLayout.closeAll(getChildAt(i));
            }
        }
        // Closing menus never consumes the press; RecyclerView's own decision is returned.
        return super.onInterceptTouchEvent(e);
    }
}
