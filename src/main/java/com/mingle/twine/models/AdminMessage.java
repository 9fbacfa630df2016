/*
 * Holds one admin message for a chat room as a room id and its text, passes it between Android
 * components as a Parcelable, and copies it into a Realm RAdminMessage. The Parcel constructor
 * reads in the same order writeToParcel writes: the int room id, then the string.
 */
package com.mingle.twine.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.mingle.twine.models.realm.RAdminMessage;
import com.mingle.twine.models.realm.helpers.TwineRealmHelperObject;

public class AdminMessage extends TwineRealmHelperObject implements Parcelable{

    public static final Creator CREATOR = new Creator() {
        @Override
        public AdminMessage createFromParcel(Parcel source) {return new AdminMessage(source);}
        @Override
        public AdminMessage[] newArray(int size) {return new AdminMessage[size];}
    };

    private int room_id;
    private String admin_message;

    public AdminMessage(int room_id, String admin_message){
        this.room_id = room_id;
        this.admin_message = admin_message;
    }

    public int getRoomId(){    return room_id; }
    public String getAdminMessage(){    return admin_message; }

    // for parcelable
    public AdminMessage(Parcel in)
    {
        room_id = in.readInt();
        admin_message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(room_id);
        dest.writeString(admin_message);
    }

    @Override
    public boolean equals(Object obj){
        if(obj == null || obj.getClass() != getClass())
            return false;
        AdminMessage adminMessage = (AdminMessage)obj;
        // Text is compared ignoring case. A null admin_message on this object throws
        // NullPointerException here, while a null on the other object just gives false.
        return (room_id == adminMessage.getRoomId() && admin_message.equalsIgnoreCase(adminMessage.getAdminMessage()));
    }

    /**
     * Builds a new RAdminMessage on each call, holding the same room id and text.
     */
    public RAdminMessage toRealmAdminMessage(){
        RAdminMessage adminMessage = new RAdminMessage();
        adminMessage.setRoomId(room_id);
        adminMessage.setAdminMessage(admin_message);
        return adminMessage;
    }
}
