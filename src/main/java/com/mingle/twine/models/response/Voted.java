/*
 * Response model parsed by the vote and unvote calls; only inbox_user_id is exposed.
 */
package com.mingle.twine.models.response;

public class Voted {
	private int inbox_user_id; 
	private boolean matched = false;
	
	
	public int getInboxUserId(){
		return inbox_user_id;
	}
	
	

}
