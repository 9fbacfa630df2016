/*
 * Uses StackBlur to blur a caller's bitmap without blocking the UI thread. Each request runs on a
 * shared worker pool, and one static handler sends the outcome back through BitmapLoadCallback.
 * The callback gets the same bitmap object after blurring, or null after any failure.
 */
package com.mingle.twine.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import net.qiujuer.genius.blur.StackBlur;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlurHelper {
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread and may touch
     * views.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts threads as needed and reuses idle ones, so parallel requests do not
     * queue behind each other.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    // Blurs the bitmap in place on a worker thread and reports back on the main thread
    public static void blurAsync(final Bitmap bitmap, final int blurRadius, final BitmapLoadCallback callback){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StackBlur.blur(bitmap, blurRadius, true);
                    // With a null callback the bitmap is still blurred, but no one is told when it
                    // is done.
                    if(callback != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onBitmapLoaded(bitmap);
                            }
                        });
                } catch (OutOfMemoryError | Exception e){
                    e.printStackTrace();
                    if(callback != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onBitmapLoaded(null);
                            }
                        });
                }
            }
        });
    }


}
