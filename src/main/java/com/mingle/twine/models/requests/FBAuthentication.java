package com.mingle.twine.models.requests;

import android.content.Context;

/** Body of login_with_facebook: the Facebook user id and its access token. */
public class FBAuthentication extends Base {
    /**
     * Gson uses the field names as body keys, so renaming either changes what the server receives.
     */
    private String facebook_id;
    private String facebook_token;

    public FBAuthentication(Context context) {
        super(context);
    }

    public void setFacebookId(String facebookId) {
        this.facebook_id = facebookId;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebook_token = facebookToken;
    }
}
