/*
 * Persists one chat message in Realm: its text, the owning conversation id, the creation time as a
 * string, photo URLs wrapped as InboxRealmString elements, audio and video media records, the
 * sending user, local-state flags and flash-message timing. Public accessors route through the
 * realmGet$/realmSet$ methods, which touch the fields directly. toInboxMessage turns a record into
 * the plain InboxMessage model and converts the nested media and user records with RInboxMediaInfo
 * and RInboxBasicUser.
 */
package com.mingle.inbox.model.realm;

import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.realm.helpers.InboxRealmString;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RInboxMessageRealmProxyInterface;

import java.util.ArrayList;

/**
 * Realm record for a message. The public accessors go through the realmGet$/realmSet$ methods of
 * RInboxMessageRealmProxyInterface.
 */
public class RInboxMessage extends RealmObject implements RInboxMessageRealmProxyInterface {

    private int id;

    private String content;
    /**
     * Holds the owning conversation's id as a plain int, not a link to an RInboxConversation
     * record; the conversation reaches its messages through its own RealmList instead.
     */
    private int conversation_id;
    private String created_at;

    /**
     * Photo URLs, each wrapped in an InboxRealmString element; toInboxMessage unwraps them with
     * getVal() into a list of plain strings in the same order.
     */
    private RealmList<InboxRealmString> attached_photos;
    private RInboxMediaInfo attached_audio;
    private RInboxMediaInfo attached_video;

    private String status;

    private RInboxBasicUser user;

    /**
     * isVideoProcess is set to false in the constructor and isLocal defaults to false;
     * toInboxMessage copies both as they are.
     */
    private boolean isVideoProcess;
    private boolean isLocal;

    /**
     * flash_duration defaults to 0 and viewed_at to 0L; both pass to the plain message unchanged,
     * with no unit conversion.
     */
    private int flash_duration;
    private long viewed_at;

    /**
     * A new record starts with an empty photo list and empty audio and video media records. On a
     * freshly built message the attachment getters therefore return non-null values, and
     * toInboxMessage converts them to empty media info objects rather than skipping them.
     */
    public RInboxMessage() {
        attached_photos = new RealmList<>();
        attached_audio = new RInboxMediaInfo();
        attached_video = new RInboxMediaInfo();
        isVideoProcess = false;
    }

    public int getId () {
        return realmGet$id();
    }

    public void setId (int id) {
        realmSet$id(id);
    }

    public String getContent () {
        return realmGet$content();
    }

    public void setContent (String content) {
        realmSet$content(content);
    }

    public int getConversationId () {
        return realmGet$conversation_id();
    }

    public void setConversationId (int conversationId) {
        realmSet$conversation_id(conversationId);
    }

    public String getCreatedAt () {
        return realmGet$created_at();
    }

    public void setCreatedAt (String createdAt) {
        realmSet$created_at(createdAt);
    }

    public RealmList<InboxRealmString> getAttachedPhotos () {
        return realmGet$attached_photos();
    }

    public void setAttachedPhotos (RealmList<InboxRealmString> attachedPhotos) {
        realmSet$attached_photos(attachedPhotos);
    }

    public RInboxMediaInfo getAttachedAudio () {
        return realmGet$attached_audio();
    }

    public void setAttachedAudio (RInboxMediaInfo attachedAudio) {
        realmSet$attached_audio(attachedAudio);
    }

    public RInboxMediaInfo getAttachedVideo () {
        return realmGet$attached_video();
    }

    public void setAttachedVideo (RInboxMediaInfo attachedVideo) {
        realmSet$attached_video(attachedVideo);
    }

    public String getStatus () {
        return realmGet$status();
    }

    public void setStatus (String status) {
        realmSet$status(status);
    }

    public RInboxBasicUser getUser () {
        return realmGet$user();
    }

    public void setUser (RInboxBasicUser user) {
        realmSet$user(user);
    }

    public boolean isVideoProcess () {
        return realmGet$isVideoProcess();
    }

    public void setVideoProcess (boolean videoProcess) {
        realmSet$isVideoProcess(videoProcess);
    }

    public boolean isLocal () {
        return realmGet$isLocal();
    }

    public void setLocal (boolean local) {
        realmSet$isLocal(local);
    }

    public int getFlashDuration () {
        return realmGet$flash_duration();
    }

    public void setFlashDuration (int flashDuration) {
        realmSet$flash_duration(flashDuration);
    }

    public long getViewedAt () {
        return realmGet$viewed_at();
    }

    public void setViewedAt (long viewedAt) {
        realmSet$viewed_at(viewedAt);
    }

    /**
     * Copies the scalar fields first, then converts each nested part only when it is present.
     * Example: a message with two attached photos and no user yields a plain message whose photo
     * list has two URLs and whose user is left unset. The argument must be non-null.
     */
    public static InboxMessage toInboxMessage (RInboxMessage rInboxMessage) {
        InboxMessage inboxMessage = new InboxMessage();
        inboxMessage.setId(rInboxMessage.getId());
        inboxMessage.setContent(rInboxMessage.getContent());
        inboxMessage.setConversationId(rInboxMessage.getConversationId());
        inboxMessage.setCreatedAt(rInboxMessage.getCreatedAt());
        inboxMessage.setStatus(rInboxMessage.getStatus());
        inboxMessage.setVideoProcess(rInboxMessage.isVideoProcess());
        inboxMessage.setLocal(rInboxMessage.isLocal());

        // When the photo list is null, the plain message's photo list is never set and keeps
        // whatever InboxMessage starts with.
        if (rInboxMessage.getAttachedPhotos() != null) {
            ArrayList<String> attachedPhotos = new ArrayList<>();
            for (int i = 0; i < rInboxMessage.getAttachedPhotos().size(); i++) {
                attachedPhotos.add(rInboxMessage.getAttachedPhotos().get(i).getVal());
            }
            inboxMessage.setAttachedPhotos(attachedPhotos);
        }

        // Audio and video are each converted to a new InboxMediaInfo only when the record holds
        // one; a null leaves the plain field untouched.
        if (rInboxMessage.getAttachedAudio() != null) {
            inboxMessage.setAttachedAudio(RInboxMediaInfo.toInboxMediaInfo(rInboxMessage.getAttachedAudio()));
        }

        if (rInboxMessage.getAttachedVideo() != null) {
            inboxMessage.setAttachedVideo(RInboxMediaInfo.toInboxMediaInfo(rInboxMessage.getAttachedVideo()));
        }

        // The sender is copied through RInboxBasicUser.toInboxBasicUser into a new user object;
        // with no user, setUser is never called.
        if (rInboxMessage.getUser() != null) {
            inboxMessage.setUser(RInboxBasicUser.toInboxBasicUser(rInboxMessage.getUser()));
        }

        // The flash fields are always copied last, even when they are 0.
        inboxMessage.setFlashDuration(rInboxMessage.getFlashDuration());
        inboxMessage.setViewedAt(rInboxMessage.getViewedAt());
        return inboxMessage;
    }

    /**
     * Each realmSet$ here assigns its field and each realmGet$ below returns it, with no
     * validation, so a null or any number is stored as given.
     */
    @Override
    public void realmSet$viewed_at (long viewed_at) {
        this.viewed_at = viewed_at;
    }

    @Override
    public void realmSet$user (RInboxBasicUser user) {
        this.user = user;
    }

    /**
     * Takes a raw RealmList as the interface declares it; pass only InboxRealmString elements,
     * because getAttachedPhotos returns the list typed that way.
     */
    @Override
    public void realmSet$attached_photos (RealmList attached_photos) {
        this.attached_photos = attached_photos;
    }

    @Override
    public void realmSet$attached_audio (RInboxMediaInfo attached_audio) {
        this.attached_audio = attached_audio;
    }

    @Override
    public void realmSet$isVideoProcess (boolean isVideoProcess) {
        this.isVideoProcess = isVideoProcess;
    }

    @Override
    public void realmSet$id (int id) {
        this.id = id;
    }

    @Override
    public void realmSet$attached_video (RInboxMediaInfo attached_video) {
        this.attached_video = attached_video;
    }

    @Override
    public void realmSet$content (String content) {
        this.content = content;
    }

    @Override
    public void realmSet$isLocal (boolean isLocal) {
        this.isLocal = isLocal;
    }

    @Override
    public void realmSet$conversation_id (int conversation_id) {
        this.conversation_id = conversation_id;
    }

    @Override
    public void realmSet$created_at (String created_at) {
        this.created_at = created_at;
    }

    @Override
    public void realmSet$flash_duration (int flash_duration) {
        this.flash_duration = flash_duration;
    }

    @Override
    public void realmSet$status (String status) {
        this.status = status;
    }

    @Override
    public int realmGet$id () {
        return id;
    }

    @Override
    public String realmGet$content () {
        return content;
    }

    @Override
    public int realmGet$conversation_id () {
        return conversation_id;
    }

    @Override
    public String realmGet$created_at () {
        return created_at;
    }

    @Override
    public RealmList realmGet$attached_photos () {
        return attached_photos;
    }

    @Override
    public RInboxMediaInfo realmGet$attached_audio () {
        return attached_audio;
    }

    @Override
    public RInboxMediaInfo realmGet$attached_video () {
        return attached_video;
    }

    @Override
    public String realmGet$status () {
        return status;
    }

    @Override
    public RInboxBasicUser realmGet$user () {
        return user;
    }

    @Override
    public boolean realmGet$isVideoProcess () {
        return isVideoProcess;
    }

    @Override
    public boolean realmGet$isLocal () {
        return isLocal;
    }

    @Override
    public int realmGet$flash_duration () {
        return flash_duration;
    }

    @Override
    public long realmGet$viewed_at () {
        return viewed_at;
    }

}
