/*
 * Carries the receiver's user id for a charm send and flattens it, together with the inherited
 * device and auth fields, into string parameters.
 */
package com.mingle.twine.models.requests.charm;

import android.content.Context;

import com.mingle.twine.models.requests.Base;

import java.util.HashMap;
import java.util.Map;

public class SendCharmMessage extends Base {
    private int receiver_id;
	
	public SendCharmMessage(Context context) {
		super(context);
	}
	
	public void setReceiverId(int receiverId){
		this.receiver_id = receiverId;
	}

	@Override
	public Map<String, String> toStringParams() {
		Map<String,String> params = new HashMap<String,String>();
		params.put("device_id", this.device_id);
		params.put("auth_token", this.auth_token);
		params.put("app_name", this.app_name);
		// An int receiver id is written as text, so 57 becomes "57"; it is 0 if setReceiverId was
		// never called.
		params.put("receiver_id", String.valueOf(receiver_id));
		return params;
	}

}
