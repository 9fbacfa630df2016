/*
 * Moves the footer with vertical nested scrolls: each pre-scroll adds dy to its translation,
 * clamped between fully shown (0) and fully below its own bottom margin.
 */
package com.mingle.twine.views.customviews;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Slides the footer out while the content scrolls down and back in when it scrolls up.
 */
public class QuickReturnFooterBehavior extends CoordinatorLayout.Behavior<View> {

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild,
                                       View target, int axes, int type) {
        // Horizontal scrolls are refused, so they bring no pre-scroll callbacks.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, View child, View target, int dx, int dy,
                                  int[] consumed, int type) {
        float hidden = child.getHeight() + ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).bottomMargin;
        // Example: height 120 and margin 16 give 136; at 100, dy 50 clamps to 136, dy -200 to 0.
        // consumed is untouched, so the list still scrolls all of dy.
        child.setTranslationY(Math.max(0, Math.min(hidden, child.getTranslationY() + dy)));
    }
}
