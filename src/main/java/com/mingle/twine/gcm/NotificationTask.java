package com.mingle.twine.gcm;

import android.os.AsyncTask;
import android.os.Bundle;

import com.mingle.global.util.ForegroundChecker;

/**
 * Reads the message and the foreground state, then notifies. GcmIntentService runs both steps on
 * its worker thread.
 */
class NotificationTask extends AsyncTask {
    final GcmIntentService service;
    /**
     * Written in extractMessage and read in showNotificationIfNeeded, which runs after it.
     */
    String message;

    NotificationTask(GcmIntentService service) {
        super();
        this.service = service;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return extractMessage((Bundle[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showNotificationIfNeeded((Boolean) result);
    }

    /**
     * Only the first bundle is read. A missing "message" key leaves message null.
     */
    protected Boolean extractMessage(Bundle... params) {
        Bundle extras = params[0];
        message = extras.getString("message");
        // The result is auto-unboxed later, so a null from here would throw in
        // showNotificationIfNeeded.
        return ForegroundChecker.isAppInForeground(service.getApplicationContext());
    }

    // Notifies only while the app is not in the foreground
    protected void showNotificationIfNeeded(Boolean isInForeground) {
        super.onPostExecute(isInForeground);

        if (!isInForeground) {
            service.showNotification(message);
        }
    }
}
