package com.mingle.chatroom.models;

import java.util.List;

/**
 * The "post" part of a submit request: what the poster wrote or attached and how they show.
 */
public class RequestChat {
    private String content;
    private List<String> attached_photos;
    private ChatMedia attached_video;
    private int flash_duration;
    private String user_name;
    private String user_profile_media_path;

    /**
     * Copies only what the poster sets; id, user_id and created_at come back from the server in
     * ResponseChat. The photo list and video are shared with the post, not copied.
     */
    public RequestChat(ChatPost post) {
        content = post.getContent();
        attached_photos = post.getAttachedPhotos();
        attached_video = post.getAttachedVideo();
        flash_duration = post.getFlashDuration();
        user_name = post.getUserName();
        user_profile_media_path = post.getUserProfileMediaPath();
    }
}
