/*
 * Response model for the username check; @SerializedName maps the JSON key "availiable" onto
 * available, which stays false when that key is absent.
 */
package com.mingle.twine.models.response.verify;

import com.google.gson.annotations.SerializedName;

public class VerifyGlobalUsername {

    @SerializedName("availiable")
    private boolean available;

    public boolean isAvailable() { return available; }
}
