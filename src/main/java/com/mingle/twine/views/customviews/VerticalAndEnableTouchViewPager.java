/*
 * Turns the ViewPager vertical: a page transformer moves each page along the y axis, and touch
 * coordinates are swapped and rescaled before ViewPager handles them, so a vertical drag drives
 * its horizontal paging. The selected field remembers the current page so that each new selection
 * can report the page left through onPageDeselected, and a gesture detector reports single taps on
 * the current page. Both listeners are optional and may be set at any time.
 */
package com.mingle.twine.views.customviews;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager paging vertically (touches are mirrored to the other axis and pages slide up and
 * down); reports the page left (onPageDeselected) and taps on the current page.
 */
public class VerticalAndEnableTouchViewPager extends ViewPager {
    private PageChangeListener pageChangeListener;
    private ItemClickListener itemClickListener;
    /**
     * -1 means no page is known yet; setAdapter resets it.
     */
    private int selected = -1;
    private GestureDetector tapDetector;

    public VerticalAndEnableTouchViewPager(Context context) {
        super(context);
        init(context);
    }

    public VerticalAndEnableTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // The page keeps its slot horizontally and moves vertically instead.
                page.setTranslationX(page.getWidth() * -position);
                // Example: the next page (position 1) is pulled back by its width and pushed down
                // by its height, so it waits below the current page; at position 0 both
                // translations are 0.
                page.setTranslationY(position * page.getHeight());
            }
        });
        // No edge effect is drawn at either end of the pages.
        setOverScrollMode(OVER_SCROLL_NEVER);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The first scroll callback records the starting page, so the first real selection
                // can report it as the page left.
                if (selected < 0) selected = position;
                if (pageChangeListener != null)
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                int left = selected;
                // Updated before the listener check so the current page stays known even while no
                // listener is set.
                selected = position;
                if (pageChangeListener == null) return;
                // No deselect is reported for the first selection or for the same page selected
                // again.
                if (left >= 0 && left != position) pageChangeListener.onPageDeselected(left);
                pageChangeListener.onPageSelected(position);
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (itemClickListener != null) itemClickListener.onItemClick(getCurrentItem());
                // Returning false leaves the gesture to ViewPager's own handling.
                return false;
            }
        });
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Pages of a new adapter are unrelated to the old index, so the page-left tracking starts
        // over.
        selected = -1;
        super.setAdapter(adapter);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // Example: in a 1080x1920 view a touch at (0, 1920) becomes (1080, 0) and the centre
            // (540, 960) stays put, so a drag up the full height reads as a drag left the full
            // width. Skipped before layout, when a zero size would divide by zero.
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The event is changed in place, so it is swapped back before the pager passes it on to
        // its children.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tap detector must read the event before swapXY changes its coordinates in place.
        tapDetector.onTouchEvent(ev);
        return super.onTouchEvent(swapXY(ev));
    }
}
