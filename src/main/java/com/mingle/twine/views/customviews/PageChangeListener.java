package com.mingle.twine.views.customviews;

/**
 * Page events of VerticalAndEnableTouchViewPager; onPageDeselected reports the page that was left.
 */
public interface PageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    /**
     * Called before onPageSelected of the new page, never for the same page.
     */
    void onPageDeselected(int position);
}
