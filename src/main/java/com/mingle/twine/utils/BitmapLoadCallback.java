/*
 * Receives a bitmap result; BlurHelper passes null when blurring fails.
 */
package com.mingle.twine.utils;

import android.graphics.Bitmap;

public interface BitmapLoadCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
