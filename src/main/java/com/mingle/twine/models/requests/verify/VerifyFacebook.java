package com.mingle.twine.models.requests.verify;

import android.content.Context;

import com.mingle.twine.models.requests.Base;

/** Body of verify_facebook: the Facebook user id and access token that confirm the account. */
public class VerifyFacebook extends Base {
    /**
     * The keys differ from FBAuthentication's facebook_id and facebook_token. Each field name is
     * the key sent.
     */
    private String fb_user_id;
    private String access_token;

    public VerifyFacebook(Context context) {
        super(context);
    }

    public void setFbUserId(String fbUserId) {
        this.fb_user_id = fbUserId;
    }

    public void setAccessToken(String accessToken) {
        this.access_token = accessToken;
    }
}
