/*
 * Supplies the background work to UploadTask and receives its string result.
 */
package com.mingle.global.upload;

public interface UploadCallback {
    String work(String... params);
    void onFinished(String result);
}
