package com.mingle.twine.views.customviews;

/**
 * A tap on the current page of VerticalAndEnableTouchViewPager.
 */
public interface ItemClickListener {
    /**
     * position is the pager's current item when the tap ends.
     */
    void onItemClick(int position);
}
