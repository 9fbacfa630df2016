/*
 * Data holder for an error code and a message, with no accessors.
 */
package com.mingle.inbox.model;

public class InboxErrorMessage {
    private String error;
    private String message;
}
