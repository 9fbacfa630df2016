/*
 * Realm record for an attached audio or video file's name and duration, both kept as strings;
 * toInboxMediaInfo copies them into a new plain InboxMediaInfo.
 */
package com.mingle.inbox.model.realm;

import com.mingle.inbox.model.InboxMediaInfo;

import io.realm.RealmObject;
import io.realm.RInboxMediaInfoRealmProxyInterface;

public class RInboxMediaInfo extends RealmObject implements RInboxMediaInfoRealmProxyInterface {

    private String name;
    private String duration;

    public String getName () {
        return realmGet$name();
    }

    public void setName (String name) {
        realmSet$name(name);
    }

    public String getDuration () {
        return realmGet$duration();
    }

    public void setDuration (String duration) {
        realmSet$duration(duration);
    }

    /**
     * Copies name and duration unchanged, with the duration kept as text and not parsed; a null
     * argument fails at the first getter call.
     */
    public static InboxMediaInfo toInboxMediaInfo (RInboxMediaInfo rInboxMediaInfo) {
        InboxMediaInfo inboxMediaInfo = new InboxMediaInfo();
        inboxMediaInfo.setName(rInboxMediaInfo.getName());
        inboxMediaInfo.setDuration(rInboxMediaInfo.getDuration());
        return inboxMediaInfo;
    }

    /**
     * These realmGet$/realmSet$ methods read and write the fields directly and back the public
     * getters and setters.
     */
    @Override
    public String realmGet$name () {
        return name;
    }

    @Override
    public void realmSet$name (String name) {
        this.name = name;
    }

    @Override
    public String realmGet$duration () {
        return duration;
    }

    @Override
    public void realmSet$duration (String duration) {
        this.duration = duration;
    }
}
