/*
 * Shows an image-loader bitmap by first blurring it through BlurHelper, then setting it on the
 * target and optionally fading it in. The view's loading URI is recorded before the blur and
 * checked again when the blur finishes. If the view has been rebound to another image by then, the
 * late result is dropped. Three flags decide which load sources get the fade animation.
 */
package com.mingle.twine.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class FadeInBitmapDisplayer implements BitmapDisplayer {
    private final int fadeDuration;
    private final boolean fadeOnNetwork;
    private final boolean fadeOnDiscCache;
    private final boolean fadeOnMemoryCache;
    private final int blurRadius;

    /**
     * Fades for every load source: network, disc cache and memory cache.
     */
    public FadeInBitmapDisplayer(int fadeDuration, int blurRadius) {
        this(fadeDuration, blurRadius, true, true, true);
    }

    /**
     * fadeDuration is in milliseconds; blurRadius goes unchanged to StackBlur.
     */
    public FadeInBitmapDisplayer(int fadeDuration, int blurRadius, boolean fadeOnNetwork, boolean fadeOnDiscCache, boolean fadeOnMemoryCache) {
        this.fadeDuration = fadeDuration;
        this.fadeOnNetwork = fadeOnNetwork;
        this.fadeOnDiscCache = fadeOnDiscCache;
        this.fadeOnMemoryCache = fadeOnMemoryCache;
        this.blurRadius = blurRadius;
    }

    @Override
    public void display(final Bitmap bitmap, final ImageAware imageAware, final LoadedFrom loadedFrom) {
        // The bitmap is blurred first, then shown with the fade-in
        final String requestKey = ImageLoader.getInstance().getLoadingUriForView(imageAware);
        BlurHelper.blurAsync(bitmap, blurRadius, new BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmapLoaded) {
                // A different non-null key means the view was reused for another URI, so this
                // result is discarded; a null current key does not block display.
                String currentKey = ImageLoader.getInstance().getLoadingUriForView(imageAware);
                if (currentKey != null && !currentKey.equals(requestKey)) {
                    return;
                }
                // Null means the blur failed, and the view is left as it was.
                if(bitmapLoaded != null){
                    finishDisplay(bitmapLoaded, imageAware, loadedFrom);
                }
            }
        });

    }

    /**
     * Called on the main thread, because BlurHelper posts its callback there.
     */
    final void finishDisplay(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(bitmap);
        // Example: with fadeOnDiscCache false, a disc-cache load is set without animation, while a
        // network load still fades in.
        if ((this.fadeOnNetwork && loadedFrom == LoadedFrom.NETWORK) || (this.fadeOnDiscCache && loadedFrom == LoadedFrom.DISC_CACHE) || (this.fadeOnMemoryCache && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
            animateFadeIn(imageAware.getWrappedView(), this.fadeDuration);
        }

    }

    /**
     * Animates alpha from 0 to 1, slowing toward the end; nothing happens when the view is null.
     */
    private static void animateFadeIn(View view, int durationMillis) {
        if (view != null) {
            AlphaAnimation fadeImage = new AlphaAnimation(0.0F, 1.0F);
            fadeImage.setDuration((long) durationMillis);
            fadeImage.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(fadeImage);
        }
    }
}
