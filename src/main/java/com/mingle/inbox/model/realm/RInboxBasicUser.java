package com.mingle.inbox.model.realm;

import com.mingle.inbox.model.InboxBasicUser;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.ag;

/**
 * Realm record for a basic user. The public getters and setters delegate to the short-named
 * methods of ag, which read and write the fields directly.
 */
public class RInboxBasicUser extends RealmObject implements ag {

    private int inbox_user_id;

    private int id;
    private int room_user_id;
    private String name;
    private String user_identity;
    private String profile_photo_url;

    public int getInboxUserId () {
        return f();
    }

    public void setInboxUserId (int inboxUserId) {
        // Overloads are resolved by argument type: d(int) writes inbox_user_id, while d(String)
        // writes name.
        d(inboxUserId);
    }

    public int getId () {
        return g();
    }

    public void setId (int id) {
        e(id);
    }

    public int getRoomUserId () {
        return h();
    }

    public void setRoomUserId (int roomUserId) {
        f(roomUserId);
    }

    public String getName () {
        return i();
    }

    public void setName (String name) {
        d(name);
    }

    public void setUserIdentity (String userIdentity) {
        e(userIdentity);
    }

    public void setProfilePhotoUrl (String profilePhotoUrl) {
        f(profilePhotoUrl);
    }

    public String getProfilePhotoUrl () {
        return k();
    }

    /**
     * Copies the fields into a plain model object. user_identity is not copied, so the result
     * never carries it.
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

    public static InboxBasicUser findByInboxUserId (Realm realm, int inbox_user_id) {
        // The field name string must match the Java field inbox_user_id exactly, or the query
        // fails.
        RealmResults<RInboxBasicUser> realmResults = realm.where(RInboxBasicUser.class).equalTo("inbox_user_id", Integer.valueOf(inbox_user_id)).findAll();
        // Returns the first match when duplicates exist, and null when there is none.
        if (realmResults != null && realmResults.size() > 0) {
            return RInboxBasicUser.toInboxBasicUser(realmResults.get(0));
        }
        return null;
    }

    @Override
    public void d (int inbox_user_id) {
        this.inbox_user_id = inbox_user_id;
    }

    @Override
    public void d (String name) {
        this.name = name;
    }

    @Override
    public void e (int id) {
        this.id = id;
    }

    @Override
    public void e (String user_identity) {
        this.user_identity = user_identity;
    }

    @Override
    public int f () {
        return inbox_user_id;
    }

    @Override
    public void f (int room_user_id) {
        this.room_user_id = room_user_id;
    }

    @Override
    public void f (String profile_photo_url) {
        this.profile_photo_url = profile_photo_url;
    }

    @Override
    public int g () {
        return id;
    }

    @Override
    public int h () {
        return room_user_id;
    }

    @Override
    public String i () {
        return name;
    }

    @Override
    public String j () {
        return user_identity;
    }

    @Override
    public String k () {
        return profile_photo_url;
    }

}
