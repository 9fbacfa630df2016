/*
 * User record with timestamps kept as raw strings; it has no accessors, so only reflection reads
 * it.
 */
package com.mingle.inbox.model.response;

public class InboxUserResponse {
    private int id;
    private String user_identity;
    private String name;
    private String created_at;
    private String updated_at;
    private String last_activity_at;
}
