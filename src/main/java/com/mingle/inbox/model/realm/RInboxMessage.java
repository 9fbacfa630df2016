package com.mingle.inbox.model.realm;

import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.realm.helpers.InboxRealmString;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ap;

import java.util.ArrayList;

/**
 * Realm record for a message. The public accessors go through the short-named methods of ap, which
 * are overloaded by argument type.
 */
public class RInboxMessage extends RealmObject implements ap {

    private int id;

    private String content;
    private int conversation_id;
    private String created_at;

    private RealmList<InboxRealmString> attached_photos;
    private RInboxMediaInfo attached_audio;
    private RInboxMediaInfo attached_video;

    private String status;

    private RInboxBasicUser user;

    private boolean isVideoProcess;
    private boolean isLocal;

    private int flash_duration;
    private long viewed_at;

    /**
     * A new record starts with an empty photo list and empty audio and video info rather than
     * nulls. The null checks in toInboxMessage therefore only skip values that were set to null
     * later.
     */
    public RInboxMessage() {
        attached_photos = new RealmList<>();
        attached_audio = new RInboxMediaInfo();
        attached_video = new RInboxMediaInfo();
        isVideoProcess = false;
    }

    public int getId () {
        return n();
    }

    public void setId (int id) {
        d(id);
    }

    public String getContent () {
        return o();
    }

    public void setContent (String content) {
        d(content);
    }

    public int getConversationId () {
        return p();
    }

    public void setConversationId (int conversationId) {
        e(conversationId);
    }

    public String getCreatedAt () {
        return q();
    }

    public void setCreatedAt (String createdAt) {
        e(createdAt);
    }

    public RealmList<InboxRealmString> getAttachedPhotos () {
        return r();
    }

    public void setAttachedPhotos (RealmList<InboxRealmString> attachedPhotos) {
        b(attachedPhotos);
    }

    public RInboxMediaInfo getAttachedAudio () {
        return s();
    }

    public void setAttachedAudio (RInboxMediaInfo attachedAudio) {
        c(attachedAudio);
    }

    public RInboxMediaInfo getAttachedVideo () {
        return t();
    }

    public void setAttachedVideo (RInboxMediaInfo attachedVideo) {
        d(attachedVideo);
    }

    public String getStatus () {
        return u();
    }

    public void setStatus (String status) {
        f(status);
    }

    public RInboxBasicUser getUser () {
        return v();
    }

    public void setUser (RInboxBasicUser user) {
        b(user);
    }

    public boolean isVideoProcess () {
        return w();
    }

    public void setVideoProcess (boolean videoProcess) {
        c(videoProcess);
    }

    public boolean isLocal () {
        return x();
    }

    public void setLocal (boolean local) {
        d(local);
    }

    public int getFlashDuration () {
        return y();
    }

    public void setFlashDuration (int flashDuration) {
        f(flashDuration);
    }

    public long getViewedAt () {
        return z();
    }

    public void setViewedAt (long viewedAt) {
        b(viewedAt);
    }

    /**
     * Converts the record into a detached model. Photos are flattened to their string values, and
     * audio, video and user are copied only when they are not null.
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

        // A null photo list leaves the model's photo list untouched, rather than replacing it with
        // an empty one.
        if (rInboxMessage.getAttachedPhotos() != null) {
            ArrayList<String> attachedPhotos = new ArrayList<>();
            for (int i = 0; i < rInboxMessage.getAttachedPhotos().size(); i++) {
                attachedPhotos.add(rInboxMessage.getAttachedPhotos().get(i).getValue());
            }
            inboxMessage.setAttachedPhotos(attachedPhotos);
        }

        if (rInboxMessage.getAttachedAudio() != null) {
            inboxMessage.setAttachedAudio(RInboxMediaInfo.toInboxMediaInfo(rInboxMessage.getAttachedAudio()));
        }

        if (rInboxMessage.getAttachedVideo() != null) {
            inboxMessage.setAttachedVideo(RInboxMediaInfo.toInboxMediaInfo(rInboxMessage.getAttachedVideo()));
        }

        if (rInboxMessage.getUser() != null) {
            inboxMessage.setUser(RInboxBasicUser.toInboxBasicUser(rInboxMessage.getUser()));
        }

        inboxMessage.setFlashDuration(rInboxMessage.getFlashDuration());
        inboxMessage.setViewedAt(rInboxMessage.getViewedAt());
        return inboxMessage;
    }

    /**
     * b is overloaded by argument type: long writes viewed_at, RInboxBasicUser writes user, and
     * RealmList writes attached_photos.
     */
    @Override
    public void b (long viewed_at) {
        this.viewed_at = viewed_at;
    }

    @Override
    public void b (RInboxBasicUser user) {
        this.user = user;
    }

    @Override
    public void b (RealmList attached_photos) {
        this.attached_photos = attached_photos;
    }

    @Override
    public void c (RInboxMediaInfo attached_audio) {
        this.attached_audio = attached_audio;
    }

    @Override
    public void c (boolean isVideoProcess) {
        this.isVideoProcess = isVideoProcess;
    }

    @Override
    public void d (int id) {
        this.id = id;
    }

    @Override
    public void d (RInboxMediaInfo attached_video) {
        this.attached_video = attached_video;
    }

    @Override
    public void d (String content) {
        this.content = content;
    }

    /**
     * d(boolean) writes isLocal, but c(boolean) writes isVideoProcess. Swapping them would mix up
     * the two flags.
     */
    @Override
    public void d (boolean isLocal) {
        this.isLocal = isLocal;
    }

    @Override
    public void e (int conversation_id) {
        this.conversation_id = conversation_id;
    }

    @Override
    public void e (String created_at) {
        this.created_at = created_at;
    }

    /**
     * f(int) writes flash_duration, while f(String) writes status.
     */
    @Override
    public void f (int flash_duration) {
        this.flash_duration = flash_duration;
    }

    @Override
    public void f (String status) {
        this.status = status;
    }

    @Override
    public int n () {
        return id;
    }

    @Override
    public String o () {
        return content;
    }

    @Override
    public int p () {
        return conversation_id;
    }

    @Override
    public String q () {
        return created_at;
    }

    @Override
    public RealmList r () {
        return attached_photos;
    }

    @Override
    public RInboxMediaInfo s () {
        return attached_audio;
    }

    @Override
    public RInboxMediaInfo t () {
        return attached_video;
    }

    @Override
    public String u () {
        return status;
    }

    @Override
    public RInboxBasicUser v () {
        return user;
    }

    @Override
    public boolean w () {
        return isVideoProcess;
    }

    @Override
    public boolean x () {
        return isLocal;
    }

    @Override
    public int y () {
        return flash_duration;
    }

    @Override
    public long z () {
        return viewed_at;
    }

}
