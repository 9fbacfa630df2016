/*
 * Adds a phone number to the Base fields; it stays null until setPhoneNumber is called.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

/** Body of login_with_sms: the verified phone number. */
public class SMSAuthentication extends Base {
    private String phone_number;

    public SMSAuthentication(Context context) {
        super(context);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phone_number = phoneNumber;
    }
}
