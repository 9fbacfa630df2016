/*
 * Image helpers: shared Universal Image Loader display options, EXIF-based rotation, a sample-size
 * calculation for BitmapFactory, a media scanner broadcast and null-tolerant recycling. S3Uploader
 * calls calculateInSampleSize after a bounds-only decode and rotateIfNeeded on the full decode
 * that follows.
 */
package com.mingle.global.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class BitmapUtils {
    /**
     * RGB_565 stores two bytes per pixel with no alpha channel, half of ARGB_8888, which cuts
     * memory for cached images.
     */
    public static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();

    /**
     * Reads the file's EXIF orientation and, for 90, 180 or 270 degrees, returns a rotated copy
     * and recycles the input; any other orientation, flipped ones included, returns the input
     * unchanged. Any exception, such as an unreadable file or a null bitmap, is swallowed and the
     * input returned as it came.
     */
    public static Bitmap rotateIfNeeded(String sourcefile, Bitmap bitmap) {
        try {
            ExifInterface exif = new ExifInterface(sourcefile);
            int rotate = 0;
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270; break;
            }

            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);

                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // Recycling is skipped when the result is the same object, because that object is
                // what gets returned.
                if (bitmap != null && bitmap != newBitmap)
                    recycleBitmap(bitmap);

                bitmap = newBitmap;
            }
        } catch (Exception e) {}

        return bitmap;
    }

    /**
     * Returns the larger of the rounded height and width ratios, or 1 when both sides already fit;
     * options must hold outWidth and outHeight from a bounds-only decode. Example: 3000x2000 with
     * reqSize 480 gives round(4.17)=4 for height and round(6.25)=6 for width, so 6.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqSize || width > reqSize) { // scale image
            final int heightRatio = Math.round((float) height / (float) reqSize);
            final int widthRatio = Math.round((float) width / (float) reqSize);

            // use the larger ratio
            inSampleSize = heightRatio <= widthRatio ? widthRatio : heightRatio;
        }

        return inSampleSize;
    }

    /**
     * Broadcasts a scan request so the media store picks up the file; any exception, including one
     * from a null context, is swallowed.
     */
    public static void scanMediaFile(Context context, String imagePath) {
        Intent mediaScanIntent = null;
        try {
            mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(imagePath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {}
    }

    /**
     * Once recycled, the bitmap must not be drawn or compressed again.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

}
