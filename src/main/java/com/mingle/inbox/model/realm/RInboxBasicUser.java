/*
 * Persists a chat user's identity fields in Realm and turns stored records back into plain
 * InboxBasicUser objects. findByInboxUserId queries a Realm for records whose inbox_user_id equals
 * the argument and converts the first match with toInboxBasicUser, so a lookup returns a new
 * InboxBasicUser rather than the stored record.
 */
package com.mingle.inbox.model.realm;

import com.mingle.inbox.model.InboxBasicUser;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.RInboxBasicUserRealmProxyInterface;

/**
 * Realm record for a basic user. The public getters and setters delegate to the realmGet$/realmSet$
 * methods of RInboxBasicUserRealmProxyInterface, which read and write the fields directly.
 */
public class RInboxBasicUser extends RealmObject implements RInboxBasicUserRealmProxyInterface {

    /**
     * findByInboxUserId queries this field by the string "inbox_user_id", so renaming the field
     * breaks that query unless the string changes too.
     */
    private int inbox_user_id;

    private int id;
    private int room_user_id;
    private String name;
    /**
     * toInboxBasicUser leaves this field out, so the converted user gets no identity value from
     * the record.
     */
    private String user_identity;
    private String profile_photo_url;

    public int getInboxUserId () {
        return realmGet$inbox_user_id();
    }

    public void setInboxUserId (int inboxUserId) {
        realmSet$inbox_user_id(inboxUserId);
    }

    public int getId () {
        return realmGet$id();
    }

    public void setId (int id) {
        realmSet$id(id);
    }

    public int getRoomUserId () {
        return realmGet$room_user_id();
    }

    public void setRoomUserId (int roomUserId) {
        realmSet$room_user_id(roomUserId);
    }

    public String getName () {
        return realmGet$name();
    }

    public void setName (String name) {
        realmSet$name(name);
    }

    public void setUserIdentity (String userIdentity) {
        realmSet$user_identity(userIdentity);
    }

    public void setProfilePhotoUrl (String profilePhotoUrl) {
        realmSet$profile_photo_url(profilePhotoUrl);
    }

    public String getProfilePhotoUrl () {
        return realmGet$profile_photo_url();
    }

    /**
     * Copies id, name, inbox user id, photo URL and room user id one by one into a new plain
     * object; the argument must be non-null, since its getters are called with no check.
     */
    public static InboxBasicUser toInboxBasicUser (RInboxBasicUser rInboxBasicUser) {
        InboxBasicUser inboxBasicUser = new InboxBasicUser();
        inboxBasicUser.setId(rInboxBasicUser.getId());
        inboxBasicUser.setName(rInboxBasicUser.getName());
        inboxBasicUser.setInboxUserId(rInboxBasicUser.getInboxUserId());
        inboxBasicUser.setProfilePhotoUrl(rInboxBasicUser.getProfilePhotoUrl());
        inboxBasicUser.setRoomUserId(rInboxBasicUser.getRoomUserId());

        return inboxBasicUser;
    }

    /**
     * Returns the first record matching inbox_user_id, converted, or null when none match; if ids
     * repeat, only the first in result order is used.
     */
    public static InboxBasicUser findByInboxUserId (Realm realm, int inbox_user_id) {
        RealmResults<RInboxBasicUser> realmResults = realm.where(RInboxBasicUser.class).equalTo("inbox_user_id", Integer.valueOf(inbox_user_id)).findAll();
        // The null and size checks make an empty match return null instead of failing at get(0).
        if (realmResults != null && realmResults.size() > 0) {
            return RInboxBasicUser.toInboxBasicUser(realmResults.get(0));
        }
        return null;
    }

    /**
     * Each realmSet$ writes its field directly and each realmGet$ returns it, so the public
     * accessors above are thin wrappers around these.
     */
    @Override
    public void realmSet$inbox_user_id (int inbox_user_id) {
        this.inbox_user_id = inbox_user_id;
    }

    @Override
    public void realmSet$name (String name) {
        this.name = name;
    }

    @Override
    public void realmSet$id (int id) {
        this.id = id;
    }

    @Override
    public void realmSet$user_identity (String user_identity) {
        this.user_identity = user_identity;
    }

    @Override
    public int realmGet$inbox_user_id () {
        return inbox_user_id;
    }

    @Override
    public void realmSet$room_user_id (int room_user_id) {
        this.room_user_id = room_user_id;
    }

    @Override
    public void realmSet$profile_photo_url (String profile_photo_url) {
        this.profile_photo_url = profile_photo_url;
    }

    @Override
    public int realmGet$id () {
        return id;
    }

    @Override
    public int realmGet$room_user_id () {
        return room_user_id;
    }

    @Override
    public String realmGet$name () {
        return name;
    }

    @Override
    public String realmGet$user_identity () {
        return user_identity;
    }

    @Override
    public String realmGet$profile_photo_url () {
        return profile_photo_url;
    }

}
