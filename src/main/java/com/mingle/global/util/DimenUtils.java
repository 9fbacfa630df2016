/*
 * Converts density-independent pixels to pixels and reports the display size, both from the
 * context's resource display metrics.
 */
package com.mingle.global.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimenUtils {
    /**
     * For example, 16 dp on a screen with density 2.0 gives 32.0 px; the float is not rounded.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // These are the current metrics, so width and height follow the present orientation.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
