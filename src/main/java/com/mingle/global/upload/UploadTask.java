/*
 * Runs an UploadCallback's work on an AsyncTask background thread and hands the returned string
 * back to the same callback once the task completes. setCallback must be called before execute,
 * because both steps dereference callback.
 */
package com.mingle.global.upload;

import android.content.Context;
import android.os.AsyncTask;

public class UploadTask extends AsyncTask{
    //Define a static lock, shared by all tasks so that their work never overlaps
    private static Object lock = new Object();
    Context context;
    UploadCallback callback;

    public UploadTask(Context context){
        this.context = context;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Copies the raw Object[] into a String[]; a non-String parameter makes this copy throw
        // ArrayStoreException.
        return runWork(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyFinished((String) result);
    }

    protected String runWork(String... params){
        synchronized(lock) {
            return callback.work(params);
        }
    }

    protected void notifyFinished(String message) {
        // With a null context the result is dropped and onFinished is never called.
        if (context != null)
            callback.onFinished(message);
    }
}
