/*
 * Response model that Gson fills from the JSON key confirm_key.
 */
package com.mingle.twine.models.response;

public class ConfirmKey {
	
	private String confirm_key;

	public String getConfirmKey() {
		return confirm_key;
	}

}
