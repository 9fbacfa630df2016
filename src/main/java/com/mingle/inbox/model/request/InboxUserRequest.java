/*
 * Holds an identity and a name with no accessors, so only reflection such as Gson reaches them.
 */
package com.mingle.inbox.model.request;

public class InboxUserRequest {
    private String user_identity;
    private String name;
}
