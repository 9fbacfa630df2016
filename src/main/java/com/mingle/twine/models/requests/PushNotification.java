package com.mingle.twine.models.requests;

import android.content.Context;

/** Body of inbox_push: who gets the push and its text. */
public class PushNotification extends Base {
    /**
     * The field names are the body keys; renaming either changes what the server receives.
     */
    private int receiver_id;
    private String message;

    public PushNotification(Context context, int receiverId, String message) {
        super(context);
        this.receiver_id = receiverId;
        this.message = message;
    }
}
