/*
 * Picks a directory for app files: the app-specific external files directory when external storage
 * is mounted and that directory is available, otherwise internal files storage. Both methods apply
 * the same fallback, one returning the File, the other its absolute path.
 */
package com.mingle.global.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
    /**
     * returns internal storage if external is not available
     */
    public static File getExternalFilesDir(Context context) {
        File file;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = context.getExternalFilesDir(null);
            // getExternalFilesDir can return null even when the state reads mounted, such as when
            // the storage is not ready, so internal storage is used then.
            if (file == null)
                file = context.getFilesDir();
        } else {
            file = context.getFilesDir();
        }
        return file;
    }

    public static String getExternalFilesPath(Context context) {
        String filesPath;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = context.getExternalFilesDir(null);
            // Same null fallback as getExternalFilesDir above, applied before taking the absolute
            // path.
            if (file == null)
                filesPath = context.getFilesDir().getAbsolutePath();
            else
                filesPath = file.getAbsolutePath();
        } else {
            filesPath = context.getFilesDir().getAbsolutePath();
        }
        return filesPath;
    }
}
