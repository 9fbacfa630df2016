/*
 * Body of createInboxUser, serialized by Gson under its snake_case field names.
 */
package com.mingle.inbox.model.request;

public class InboxCreateUserRequest {
    private String user_identity;
    private String name;

    public void setUserIdentity(String user){
        user_identity = user;
    }

    public void setName(String name) {
        this.name = name;
    }
}
