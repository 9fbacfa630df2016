/*
 * ImageSpan built from a Bitmap that stretches the line's font metrics to the image height while
 * keeping the paint's ascent-to-descent ratio, so the line box is exactly as tall as the image.
 * The drawable is fetched through a weak-reference cache.
 */
package com.mingle.global.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {
    private WeakReference<Drawable> drawableRef;

    public CenteredImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();
        Float height = Float.valueOf(rect.height());
        //fm may be null
        if (fm != null){
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // keep it the same as paint's fm
            float scale = height / (fmPaint.descent - fmPaint.ascent);
            // Example: a 48 px image with paint ascent -30 and descent 10 gives scale 1.2, so
            // ascent -36 and descent 12, spanning 48 px; intValue truncates toward zero.
            fm.ascent = Float.valueOf(fmPaint.ascent * scale).intValue();
            fm.descent = Float.valueOf(fmPaint.descent * scale).intValue();
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return rect.right;
    }

    /**
     * Returns the span's drawable, cached through a weak reference.
     */
    private Drawable getCachedDrawable() {
        // Reuses the drawable while the weak reference still holds it; once cleared, getDrawable
        // is called again and the result re-cached.
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null) {
            d = wr.get();
        }

        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }
}
