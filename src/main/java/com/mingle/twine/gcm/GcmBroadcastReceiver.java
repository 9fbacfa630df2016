package com.mingle.twine.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/** Receives a GCM push and hands it on to GcmIntentService, holding a wake lock until it is done. */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The explicit component sends the push only to GcmIntentService in this package.
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // The wake lock is held until the service completes the wakeful intent.
        startWakefulService(context, intent.setComponent(service));
        setResultCode(Activity.RESULT_OK);
    }
}
