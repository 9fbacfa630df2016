/*
 * Loads drawable resources and recolors them with a resource color using SRC_IN, so the color
 * replaces each pixel's color while keeping its alpha. Background tinting applies a color filter
 * directly. Image tinting and getTintedDrawable go through DrawableCompat wrapping so the tint
 * also works on older platforms.
 */
package com.mingle.twine.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;

public class TintUtils {
    public static void tintBackground(View view, int imageId, int colorId) {
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), imageId);
        drawable.setColorFilter(ContextCompat.getColor(view.getContext(), colorId), PorterDuff.Mode.SRC_IN);
        // setBackground exists only from API 16; older versions need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * With useColorFilterMode false the image is set untinted and colorId is ignored.
     */
    public static void tintImage(ImageView imageView, int imageId, int colorId, boolean useColorFilterMode) {
        Drawable drawable = ContextCompat.getDrawable(imageView.getContext(), imageId);
        if (useColorFilterMode) {
            // wrap may return a different object, so the returned drawable is the one tinted and
            // set on the view.
            Drawable newDrawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintMode(newDrawable, PorterDuff.Mode.SRC_IN);
            DrawableCompat.setTint(newDrawable, ContextCompat.getColor(imageView.getContext(), colorId));
            imageView.setImageDrawable(newDrawable);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Applies the same tint as tintImage but returns the drawable for the caller to place.
     */
    public static Drawable getTintedDrawable(Context context, int imageId, int colorId) {
        Drawable drawable = ContextCompat.getDrawable(context, imageId);
        Drawable newDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintMode(newDrawable, PorterDuff.Mode.SRC_IN);
        DrawableCompat.setTint(newDrawable, ContextCompat.getColor(context, colorId));
        return newDrawable;
    }
}
