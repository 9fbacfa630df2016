/*
 * Holds a charm id set by the caller and turns it, with the device_id, auth_token and app_name
 * fields from Base, into a flat string map of request parameters.
 */
package com.mingle.twine.models.requests.charm;

import android.content.Context;

import com.mingle.twine.models.requests.Base;

import java.util.HashMap;
import java.util.Map;

public class LoadLatestCharm extends Base {
	private int latest_charm_id;
	
	public LoadLatestCharm(Context context) {
		super(context);
	}
	
	public void setLatestCharmId(int contactId){
		this.latest_charm_id = contactId;
	}
	
	@Override
	public Map<String, String> toStringParams() {
		Map<String,String> params = new HashMap<String,String>();
		params.put("device_id", this.device_id);
		params.put("auth_token", this.auth_token);
		params.put("app_name", this.app_name);
		// An id that was never set goes out as "0", the int default.
		params.put("latest_charm_id", String.valueOf(latest_charm_id));
		return params;
	}

}
