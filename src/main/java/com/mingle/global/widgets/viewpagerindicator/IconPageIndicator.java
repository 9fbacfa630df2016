/*
 * Shows a ViewPager as one ImageView per page, filled from the pager's adapter, which is cast to
 * IndicatorPageSource, so any other adapter type throws ClassCastException. It listens to the
 * pager so each selection marks only the matching icon selected. The icons are rebuilt only in
 * setViewPager and notifyDataSetChanged, so the latter must be called after the adapter's page
 * count changes.
 */
package com.mingle.global.widgets.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of page icons (IndicatorPageSource.getItemIcon) for a ViewPager; the current page's icon is
 * selected.
 */
public class IconPageIndicator extends LinearLayout implements PageChangeListener {
    private ViewPager viewPager;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * The listener is first removed from the previous pager so its pages no longer move this row;
     * viewPager must be non-null.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null)
            this.viewPager.removeOnPageChangeListener(this);
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        IndicatorPageSource source = (IndicatorPageSource) viewPager.getAdapter();
        // A null adapter leaves the row empty.
        for (int i = 0; source != null && i < source.getItemCount(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(source.getItemIcon(i));
            addView(icon);
        }
        // The current page is marked right after rebuilding, so the row is right without waiting
        // for a page change.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        // A position outside the icon range leaves every icon unselected.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(i == position);
    }

    /**
     * Scroll progress is ignored; only the selected page changes the icons.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
