/*
 * User model for the inbox that toRealm copies into an RInboxBasicUser. Two users compare equal by
 * inbox user id plus name, not by the id field. The user_identity and room_user_id fields have no
 * getters and are read only by toRealm.
 */
package com.mingle.inbox.model;

import com.mingle.inbox.model.realm.RInboxBasicUser;
import com.mingle.inbox.model.realm.helpers.InboxRealmHelperObject;

public class InboxBasicUser extends InboxRealmHelperObject {

    private int id;
    private int inbox_user_id;
    private int room_user_id;
    private String name;
    private String user_identity;
    private String profile_photo_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRoomUserId(int id) { this.room_user_id = id; }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getInboxUserId() {
        return inbox_user_id;
    }

    public void setInboxUserId(int inboxUserId) {
        this.inbox_user_id = inboxUserId;
    }

    public String getProfilePhotoUrl() {
        return profile_photo_url;
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        this.profile_photo_url = profilePhotoUrl;
    }

    /**
     * Users match when inbox_user_id and name both match, and id and room_user_id are ignored, so
     * records with ids 5 and 9 for inbox user 42 named Ann are equal. The receiver's name must not
     * be null, because it is dereferenced.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof InboxBasicUser)) return false;
        InboxBasicUser user = (InboxBasicUser) o;
        return (this.inbox_user_id == user.getInboxUserId() && this.name.equals(user.getName()));
    }

    /**
     * Creates a new RInboxBasicUser and copies all six fields into it, including the two that have
     * no getters here; this call writes nothing to a Realm.
     */
    public RInboxBasicUser toRealm() {
        RInboxBasicUser rInboxBasicUser = new RInboxBasicUser();
        rInboxBasicUser.setId(id);
        rInboxBasicUser.setName(name);
        rInboxBasicUser.setUserIdentity(user_identity);
        rInboxBasicUser.setInboxUserId(inbox_user_id);
        rInboxBasicUser.setProfilePhotoUrl(profile_photo_url);
        rInboxBasicUser.setRoomUserId(room_user_id);
        return rInboxBasicUser;
    }
}
