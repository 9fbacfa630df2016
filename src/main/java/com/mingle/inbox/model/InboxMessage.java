/*
 * Message model that mixes message content (id, sender, text, photo strings and media info) with
 * client-side state such as path fields and the sending, local and flash-viewing flags.
 * buildPreviewText turns a message into a one-line summary. toRealm copies the persisted subset
 * into an RInboxMessage and hands the sender and media to InboxBasicUser and InboxMediaInfo.
 */
package com.mingle.inbox.model;

import android.content.Context;

import com.mingle.inbox.StringIds;
import com.mingle.inbox.model.realm.RInboxBasicUser;
import com.mingle.inbox.model.realm.RInboxMessage;
import com.mingle.inbox.model.realm.helpers.InboxRealmHelperObject;
import com.mingle.inbox.model.realm.helpers.InboxRealmString;

import io.realm.RealmList;

import java.util.ArrayList;

public class InboxMessage extends InboxRealmHelperObject {

    public static final String SUCCESSFUL_MESSAGE = "successful";

    /**
     * Reserved negative id for draft messages. The MINGLE_ constants after it are plain type codes
     * 0 to 3, and no field of this class holds them.
     */
    public static final int DRAFT_MESSAGE_ID = -1;
    public static final int MINGLE_MESSAGE_TYPE_SYSTEM = 0;
    public static final int MINGLE_MESSAGE_TYPE_RIGHT = 1;
    public static final int MINGLE_MESSAGE_TYPE_LEFT = 2;
    public static final int MINGLE_MESSAGE_EMPTY = 3;

    private int id;
    private int user_id;
    private int conversation_id;
    private String created_at;
    private String status;
    private String content;
    /**
     * Attachment fields start as an empty list and empty media infos rather than null. A fresh
     * message therefore has non-null attachments whose names are null, which is why
     * buildPreviewText checks the names and not just the objects.
     */
    private ArrayList<String> attached_photos = new ArrayList<>();
    private InboxMediaInfo attached_audio = new InboxMediaInfo();
    private InboxMediaInfo attached_video = new InboxMediaInfo();
    private InboxBasicUser user;
    /**
     * These path fields are kept apart from the attachment fields above. toRealm copies none of
     * them, and it also skips user_id, isSending and isViewingFlashMessage; flash_duration and
     * viewed_at are copied.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private String videoPath;
    private String audioPath;
    private boolean isLocal;
    private boolean isVideoProcess = false;
    private boolean isSending;


    private int flash_duration;
    private long viewed_at;

    private boolean isViewingFlashMessage = false;

    public InboxMediaInfo getAttachedVideo() {
        return attached_video;
    }

    public void setAttachedVideo(InboxMediaInfo attachedVideo) {
        this.attached_video = attachedVideo;
    }

    public InboxMediaInfo getAttachedAudio() {
        return attached_audio;
    }

    public void setAttachedAudio(InboxMediaInfo attachedAudio) {
        this.attached_audio = attachedAudio;
    }

    public ArrayList<String> getAttachedPhotos() {
        return attached_photos;
    }

    public void setAttachedPhotos(ArrayList<String> attachedPhotos) {
        this.attached_photos = attachedPhotos;
    }

    public InboxBasicUser getUser() {
        return user;
    }

    public void setUser(InboxBasicUser user) {
        this.user = user;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int id) {
        this.user_id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getConversationId() {
        return conversation_id;
    }

    public void setConversationId(int conversationId) {
        this.conversation_id = conversationId;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String createdAt) {
        this.created_at = createdAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<String> getPhotoPaths() {
        return photoPaths;
    }

    public void setPhotoPaths(ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setVideoProcess(boolean videoProcess) {
        this.isVideoProcess = videoProcess;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }

    public int getFlashDuration() {
        return flash_duration;
    }

    public void setFlashDuration(int flash_duration) {
        this.flash_duration = flash_duration;
    }

    public long getViewedAt() {
        return viewed_at;
    }

    public void setViewedAt(long viewed_at) {
        this.viewed_at = viewed_at;
    }

    public boolean isViewingFlashMessage() {
        return isViewingFlashMessage;
    }

    public void setViewingFlashMessage(boolean viewingFlashMessage) {
        isViewingFlashMessage = viewingFlashMessage;
    }

    /**
     * Builds a summary line, prefixed with the sender's name when a user is given, from the first
     * case that applies: non-empty text, then photos, then audio, then video. For example, user
     * Ann with empty content and one photo gives "Ann: " plus the photo string resource, and no
     * user with content "hi" gives just "hi".
     */
    public static  String buildPreviewText(Context context,InboxBasicUser user, InboxMessage message) {
        String previewText = "";
        if (user != null) {
            previewText = user.getName() + ": ";
        }
        // A null message yields an empty string even when a user prefix was built.
        if (message == null) return "";
        if (message.getContent() != null && !message.getContent().equals("")) {
            return previewText + message.getContent();
        }
        // A medium counts as present when the photo list is non-empty or the audio or video name
        // is non-null, because the default media objects exist but have null names.
        if (message.getAttachedPhotos() != null && message.getAttachedPhotos().size() != 0) {
            return previewText + context.getResources().getString(StringIds.inbox_conversation_message_photos_attached_received);
        }
        if (message.getAttachedAudio() != null && message.getAttachedAudio().getName() != null) {
            return previewText + context.getResources().getString(StringIds.inbox_conversation_message_audio_attached_received);
        }
        if (message.getAttachedVideo() != null && message.getAttachedVideo().getName() != null) {
            return previewText + context.getResources().getString(StringIds.inbox_conversation_message_video_attached_received);
        }
        // With no text and no media the prefix is dropped too, and callers get an empty string.
        return "";
    }

    /**
     * Creates a new RInboxMessage and copies the id, content, conversation, timestamp,
     * attachments, status, sender, the video-process and local flags, and the flash data; this
     * call writes nothing to a Realm.
     */
    public RInboxMessage toRealm() {
        RInboxMessage rInboxMessage = new RInboxMessage();

        rInboxMessage.setId(id);
        rInboxMessage.setContent(content);
        rInboxMessage.setConversationId(conversation_id);
        rInboxMessage.setCreatedAt(created_at);

        // Each photo string is wrapped in an InboxRealmString. A null list is passed on as an
        // explicit null, and an empty one as an empty RealmList.
        if (attached_photos != null) {
            RealmList<InboxRealmString> realmPhotos = new RealmList<>();
            for (int i = 0; i < attached_photos.size(); i++) {
                InboxRealmString realmString = new InboxRealmString();
                realmString.setVal(attached_photos.get(i));
                realmPhotos.add(realmString);
            }
            rInboxMessage.setAttachedPhotos(realmPhotos);
        } else {
            rInboxMessage.setAttachedPhotos((RealmList<InboxRealmString>) null);
        }

        // For audio and video a null field only skips the setter, so the copy keeps whatever value
        // a new RInboxMessage starts with, unlike photos and the sender, which get an explicit
        // null.
        if (attached_audio != null) {
            rInboxMessage.setAttachedAudio(attached_audio.toRealm());
        }

        if (attached_video != null) {
            rInboxMessage.setAttachedVideo(attached_video.toRealm());
        }

        rInboxMessage.setStatus(status);
        if (user != null) {
            rInboxMessage.setUser(user.toRealm());
        } else {
            rInboxMessage.setUser((RInboxBasicUser) null);
        }
        rInboxMessage.setVideoProcess(isVideoProcess);
        rInboxMessage.setLocal(isLocal);
        rInboxMessage.setFlashDuration(getFlashDuration());
        rInboxMessage.setViewedAt(getViewedAt());

        return rInboxMessage;
    }

}
