/*
 * Flattens a phone number and the inherited device and auth fields into request parameters; the
 * only constructor is protected and passes a null context to Base.
 */
package com.mingle.twine.models.requests.verify;

import com.mingle.twine.models.requests.Base;

import java.util.HashMap;
import java.util.Map;

public class RequestConfirmationCode extends Base {
    private String phone_number;

    @Override
    public Map<String, String> toStringParams() {
        Map<String,String> params = new HashMap<String,String>();
        params.put("device_id", this.device_id);
        params.put("auth_token", this.auth_token);
        params.put("app_name", this.app_name);
        // phone_number has no setter here and may still be null, and Retrofit rejects a @QueryMap
        // that holds a null value.
        params.put("phone_number", this.phone_number);
        return params;
    }

    protected RequestConfirmationCode() {
        super(null);
    }
}
