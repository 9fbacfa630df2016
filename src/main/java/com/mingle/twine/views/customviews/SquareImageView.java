/*
 * Lets the image view measure its width as usual, then replaces the height with width ×
 * ratioHeight / ratioWidth, truncated to an int.
 */
package com.mingle.twine.views.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView whose height follows its width by an aspect ratio (1:1 unless set).
 */
public class SquareImageView extends AppCompatImageView {
    private int ratioWidth = 1;
    private int ratioHeight = 1;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(int width, int height) {
        // Zero or negative parts are ignored, which keeps onMeasure's divisor above zero; an
        // unchanged ratio skips the relayout.
        if (width <= 0 || height <= 0 || (width == ratioWidth && height == ratioHeight)) {
            return;
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Example: a 16:9 ratio at a measured width of 1000 gives 1000 * 9 / 16 = 562; the height
        // spec is ignored.
        setMeasuredDimension(width, width * ratioHeight / ratioWidth);
    }
}
