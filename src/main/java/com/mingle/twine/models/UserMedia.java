/*
 * Base for user photos and videos, holding the id, primary flag, response note and a local URL,
 * along with the status constants both kinds use.
 */
package com.mingle.twine.models;

import com.mingle.twine.models.realm.helpers.TwineRealmHelperObject;

public class UserMedia extends TwineRealmHelperObject {
	/**
	 * Status values; User.hasAvailableMedia compares them ignoring case and treats BANNED and
	 * DELETED as unusable.
	 */
	public static String APPROVED = "approved";
	public static String UNAPPROVED = "unapproved";
	public static String DELETED = "deleted";
	public static String BANNED = "banned";
	public static String UNAVAILABLE = "unavailable";

	protected int id;
	protected boolean is_primary;

	protected String response_note;
	/**
	 * Starts as an empty string rather than null, and the constructor sets it to empty again.
	 */
	protected String localUrl = "";

    public UserMedia(int id, boolean is_primary, String response_note) {
        this.id = id;
        this.is_primary = is_primary;
        this.response_note = response_note;
        this.localUrl = "";
    }
	
	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String v) {
		localUrl = v;
	}

	public String getResponseNote() {
		return response_note;
	}

	public int getId() {
		return id;
	}
}
