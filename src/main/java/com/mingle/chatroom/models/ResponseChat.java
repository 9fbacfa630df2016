package com.mingle.chatroom.models;

/**
 * The server's answer to a submitted post: the post as stored, with its id and time.
 */
public class ResponseChat {
    /**
     * Filled by Gson from the "post" key; null when the answer lacks it.
     */
    private ChatPost post;

    public ChatPost getPost() {
        return post;
    }
}
