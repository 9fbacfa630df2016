/*
 * Stores an admin message's room id and text for Realm, and toAdminMessage turns a stored record
 * into the plain AdminMessage model. Here the realmGet$/realmSet$ overrides only read and write
 * the two fields.
 */
package com.mingle.twine.models.realm;

import com.mingle.twine.models.AdminMessage;

import io.realm.RealmObject;
import io.realm.RAdminMessageRealmProxyInterface;

/**
 * Realm storage form of an admin message; the public getters and setters go through the methods of
 * RAdminMessageRealmProxyInterface rather than reading the fields directly.
 */
public class RAdminMessage extends RealmObject implements RAdminMessageRealmProxyInterface {
    private int room_id;

    private String admin_message;

    /**
     * Going through realmGet$ lets a Realm proxy subclass override the accessor and read from the
     * database rather than the plain field.
     */
    public int getRoomId() {
        return realmGet$room_id();
    }

    public void setRoomId(int roomId) {
        realmSet$room_id(roomId);
    }

    public String getAdminMessage() {
        return realmGet$admin_message();
    }

    public void setAdminMessage(String adminMessage) {
        realmSet$admin_message(adminMessage);
    }

    public static AdminMessage toAdminMessage(RAdminMessage realmAdminMessage) {
        // Reads through the getters rather than the fields, so a managed Realm object supplies its
        // stored values.
        return new AdminMessage(realmAdminMessage.getRoomId(), realmAdminMessage.getAdminMessage());
    }

    @Override
    public void realmSet$room_id(int roomId) {
        this.room_id = roomId;
    }

    @Override
    public void realmSet$admin_message(String adminMessage) {
        this.admin_message = adminMessage;
    }

    @Override
    public String realmGet$admin_message() {
        return admin_message;
    }

    @Override
    public int realmGet$room_id() {
        return room_id;
    }
}
