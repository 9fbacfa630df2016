package com.mingle.twine.models.realm;

import com.mingle.twine.models.AdminMessage;

import io.realm.RealmObject;
import io.realm.o;

/**
 * Realm storage form of an admin message; the public getters and setters go through the methods of
 * the o interface rather than reading the fields directly.
 */
public class RAdminMessage extends RealmObject implements o {
    private int room_id;

    private String admin_message;

    public int getRoomId() {
        return s_();
    }

    public void setRoomId(int roomId) {
        b(roomId);
    }

    public String getAdminMessage() {
        return d();
    }

    public void setAdminMessage(String adminMessage) {
        b(adminMessage);
    }

    /**
     * Throws on a null argument; copies only room id and message text.
     */
    public static AdminMessage toAdminMessage(RAdminMessage realmAdminMessage) {
        return new AdminMessage(realmAdminMessage.getRoomId(), realmAdminMessage.getAdminMessage());
    }

    /**
     * Overloads of b for room id and message text are told apart only by argument type.
     */
    @Override
    public void b(int roomId) {
        this.room_id = roomId;
    }

    @Override
    public void b(String adminMessage) {
        this.admin_message = adminMessage;
    }

    @Override
    public String d() {
        return admin_message;
    }

    @Override
    public int s_() {
        return room_id;
    }
}
