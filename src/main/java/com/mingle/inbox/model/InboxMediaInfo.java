/*
 * Name and duration of an attached audio or video clip, used by InboxMessage and convertible to
 * its Realm form.
 */
package com.mingle.inbox.model;

import com.mingle.inbox.model.realm.RInboxMediaInfo;
import com.mingle.inbox.model.realm.helpers.InboxRealmHelperObject;

public class InboxMediaInfo extends InboxRealmHelperObject{
    private String name;
    private String duration;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Copies both strings into a new RInboxMediaInfo; null fields stay null.
     */
    public RInboxMediaInfo toRealm() {
        RInboxMediaInfo rInboxMediaInfo = new RInboxMediaInfo();

        rInboxMediaInfo.setName(name);
        rInboxMediaInfo.setDuration(duration);
        return rInboxMediaInfo;
    }

}
