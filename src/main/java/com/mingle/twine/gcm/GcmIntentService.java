/*
 * Turns incoming GCM push messages into a status-bar notification, posted only while the app is
 * not in the foreground. onHandleIntent runs on the IntentService worker thread. For a non-empty
 * regular message it waits, then uses a NotificationTask directly to read the "message" extra and
 * the foreground state, and that task calls back into showNotification. The wake lock held for the
 * intent is released at the end of each intent that carries extras.
 */
package com.mingle.twine.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.activities.SplashScreenActivity;

public class GcmIntentService extends IntentService {

    private android.app.NotificationManager notificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // getMessageType returns "gcm" for ordinary data messages, so other message types skip
            // the notification and only reach the release step below.
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty() && "gcm".equals(messageType)) {
                Log.i("[Twine] [GCM]", "Completed work @ " + SystemClock.elapsedRealtime());

                // The notification is posted one second later, on this worker thread, so the
                // wakeful intent is still held and the service still runs while it is built.
                SystemClock.sleep(1000);
                // The task is never executed as an AsyncTask; both steps run here in this order
                // because showNotificationIfNeeded reads the message field that extractMessage
                // sets.
                NotificationTask task = new NotificationTask(GcmIntentService.this);
                task.showNotificationIfNeeded(task.extractMessage(extras));

                Log.i("[Twine] [GCM]", "Received: " + extras.toString());
            }

            // Reached whether or not a notification was shown, so every intent with extras ends
            // its wakeful hold here.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    final void showNotification(String message) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        intent = new Intent(this, SplashScreenActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        BitmapFactory.decodeResource(this.getResources(),R.mipmap.tw_app_icon);
        NotificationCompat.Builder notificationBuilder;
        // Sound and vibration are cleared on the notification itself; the default tone is played
        // separately by playNotificationSound after posting.
        notificationBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.tw_notification_ico)
                .setContentTitle(getString(R.string.tw_app_name))
                .setContentText(message)
                .setSound((Uri) null)
                .setVibrate((long[]) null)
                .setColor(getResources().getColor(R.color.tw_primaryColor));

        notificationBuilder.setContentIntent(contentIntent);
        Notification notification = notificationBuilder.build();

        // The fixed id 1 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(1, notification);
        playNotificationSound();
    }

    private void playNotificationSound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            // If getRingtone gives null or play fails, the catch below prints the error and
            // returns, and the already posted notification stays.
            r.play();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
