package com.mingle.inbox.model.realm;

import com.mingle.inbox.model.InboxMediaInfo;

import io.realm.RealmObject;
import io.realm.am;

/**
 * Realm record for the name and duration of an audio or video attachment. Both are stored as
 * strings.
 */
public class RInboxMediaInfo extends RealmObject implements am {

    private String name;
    private String duration;

    public String getName () {
        return c();
    }

    public void setName (String name) {
        c(name);
    }

    public String getDuration () {
        return d();
    }

    public void setDuration (String duration) {
        d(duration);
    }

    /**
     * Copies only name and duration into a new model object.
     */
    public static InboxMediaInfo toInboxMediaInfo (RInboxMediaInfo rInboxMediaInfo) {
        InboxMediaInfo inboxMediaInfo = new InboxMediaInfo();
        inboxMediaInfo.setName(rInboxMediaInfo.getName());
        inboxMediaInfo.setDuration(rInboxMediaInfo.getDuration());
        return inboxMediaInfo;
    }

    @Override
    public String c () {
        return name;
    }

    @Override
    public void c (String name) {
        this.name = name;
    }

    @Override
    public String d () {
        return duration;
    }

    @Override
    public void d (String duration) {
        this.duration = duration;
    }
}
