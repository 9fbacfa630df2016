/*
 * Measures a video view from its available width: the frame height follows the aspect ratio, and
 * with CENTER_CROP and both content sizes known the view grows so the content covers that frame on
 * both axes. Each setter stores its value and requests a layout, so the new size takes effect on
 * the next measure.
 */
package com.mingle.twine.views.customviews;

import android.content.Context;
import android.util.AttributeSet;

import feed.adapter.base.widget.ListVideoView;

/**
 * Feed video view sized by an aspect ratio of its width; with CENTER_CROP and a known video size
 * the surface is enlarged to cover that frame (the parent clips it).
 */
public class ToroSquareVideoView extends ListVideoView {
    private int ratioWidth = 1;
    private int ratioHeight = 1;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private int contentWidth;
    private int contentHeight;

    public ToroSquareVideoView(Context context) {
        super(context);
    }

    public ToroSquareVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToroSquareVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(int width, int height) {
        // Non-positive parts are ignored so onMeasure never divides by zero.
        if (width > 0 && height > 0) {
            ratioWidth = width;
            ratioHeight = height;
            requestLayout();
        }
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        requestLayout();
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
        requestLayout();
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the width spec is used; the height spec and both modes are ignored.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width * ratioHeight / ratioWidth;
        if (scaleType == ScaleType.CENTER_CROP && contentWidth > 0 && contentHeight > 0) {
            // Example: width 1080 at 1:1 gives a 1080 frame; content 1920x1080 gives scale
            // max(0.5625, 1) = 1, so the view measures 1920x1080, wider than its frame. With
            // either content size still 0 the frame size stands.
            float scale = Math.max(width / (float) contentWidth, height / (float) contentHeight);
            width = Math.round(contentWidth * scale);
            height = Math.round(contentHeight * scale);
        }
        setMeasuredDimension(width, height);
    }
}
