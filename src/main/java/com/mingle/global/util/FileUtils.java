/*
 * Maps a Uri to a file path. For content Uris it builds paths for external storage documents
 * straight from the document id, points media documents at the MediaStore video or image table
 * with an _id filter, and otherwise asks the resolver for the DATA column. When none of these
 * yields a path, it returns uri.getPath().
 */
package com.mingle.global.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtils {
    /**
     * File path behind a file or content Uri; falls back to the Uri's own path.
     */
    public static String getPath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Uri contentUri = uri;
            String selection = null;
            String[] selectionArgs = null;
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // A document id has the form "volume:rest", so "primary:DCIM/a.jpg" splits into
                // "primary" and "DCIM/a.jpg".
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                // "primary:DCIM/a.jpg" becomes the external storage directory plus "/DCIM/a.jpg",
                // while "ABCD-1234:x.jpg" becomes "/storage/ABCD-1234/x.jpg".
                if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && split.length > 1)
                    return ("primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory().getPath()
                            : "/storage/" + split[0]) + "/" + split[1];
                if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                    // Every media type other than "video", audio included, is looked up in the
                    // images table.
                    contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    selection = "_id=?";
                    selectionArgs = new String[]{split[1]};
                }
            }
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(contentUri,
                        new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
                // Only the first row is read; a null DATA value falls through to uri.getPath().
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                    return cursor.getString(0);
            } catch (Exception e) {
                // An exception from the query is printed and swallowed, and the Uri's own path is
                // returned instead.
                e.printStackTrace();
            } finally {
                // The finally block also closes the cursor on the early return above.
                if (cursor != null)
                    cursor.close();
            }
        }
        // For a file Uri this is the file path; for a content Uri it is only the Uri's path part.
        return uri.getPath();
    }
}
