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
        Drawable drawable = ContextCompat.a(view.getContext(), imageId);
        drawable.setColorFilter(ContextCompat.b(view.getContext(), colorId), PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void tintImage(ImageView imageView, int imageId, int colorId, boolean useColorFilterMode) {
        Drawable drawable = ContextCompat.a(imageView.getContext(), imageId);
        if (useColorFilterMode) {
            Drawable newDrawable = DrawableCompat.f(drawable);
            DrawableCompat.setTintMode(newDrawable, PorterDuff.Mode.SRC_IN);
            DrawableCompat.a(newDrawable, ContextCompat.b(imageView.getContext(), colorId));
            imageView.setImageDrawable(newDrawable);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    public static Drawable getTintedDrawable(Context context, int imageId, int colorId) {
        Drawable drawable = ContextCompat.a(context, imageId);
        Drawable newDrawable = DrawableCompat.f(drawable);
        DrawableCompat.setTintMode(newDrawable, PorterDuff.Mode.SRC_IN);
        DrawableCompat.a(newDrawable, ContextCompat.b(context, colorId));
        return newDrawable;
    }
}
