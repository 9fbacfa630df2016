package com.mingle.chatroom;

/**
 * What a chat room call gave: the response body on success, the server's error message (or the
 * failure's) otherwise.
 */
public class APICallResult {
    /**
     * Holds a response body of any type or an error String; null for Void calls or a failure
     * without a message.
     */
    private final Object data;

    public APICallResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
