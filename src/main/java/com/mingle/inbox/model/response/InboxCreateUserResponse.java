/*
 * Response of createInboxUser, filled by Gson from snake_case JSON; only the numeric id is
 * readable.
 */
package com.mingle.inbox.model.response;

public class InboxCreateUserResponse {
    private String user_identity;
    private int id;
    private String created_at;
    private String updated_at;
    private String last_activity_at;
    private String name;

    public int getId() {
        return id;
    }
}
