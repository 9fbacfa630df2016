package com.mingle.chatroom.models;

/**
 * A post's video: its file name without extension (the .mp4 and its .jpg thumbnail share it).
 */
public class ChatMedia {
    /**
     * getName and getFileName both read this one field; its name is the JSON key Gson maps.
     */
    private String file_name;

    public String getName() {
        return file_name;
    }

    public void setName(String name) {
        this.file_name = name;
    }

    public String getFileName() {
        return file_name;
    }
}
