/*
 * Request body for sendFeedback: Gson serializes the email, name and content fields, each set
 * through its own setter, and snake_case naming leaves their names unchanged.
 */
package com.mingle.twine.models.requests.verify;

import android.content.Context;

import com.mingle.twine.models.requests.Base;

public class TwineFeedback extends Base {
	private String email;
	private String name;
	private String content;
	
	public TwineFeedback(Context context) {
		super(context);
	}
	
	public void setEmail(String email){
		this.email = email;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setContent(String content){
		this.content = content;
	}

}
