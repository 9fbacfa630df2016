/*
 * Holds one charm record, linking a user_id to a receiver_id with its created, updated and viewed
 * timestamps, and copies it into a Realm RCharm. equals compares only the three ids. Two charms
 * that differ only in their timestamps therefore count as equal.
 */
package com.mingle.twine.models;

import com.mingle.twine.models.realm.RCharm;
import com.mingle.twine.models.realm.helpers.TwineRealmHelperObject;

import io.realm.RealmObject;

public class Charm extends TwineRealmHelperObject {
    private int id;
    private int user_id;
    private int receiver_id;
    private String created_at;
    private String updated_at;
    private String viewed_at;

    public Charm(){
    }

    public int getId(){ return id; }
    public void setId(int id){ this.id = id; }
    public int getUserId(){ return user_id; }
    public void setUserId(int user_id){ this.user_id = user_id; }

    public int getReceiverId(){ return receiver_id; }
    public void setReceiverId(int receiver_id){ this.receiver_id = receiver_id; }

    public String getCreatedAt(){ return created_at; }
    public void setCreatedAt(String created_at){ this.created_at = created_at;  }
    /**
     * updated_at has a setter but no getter; it is read only when building the Realm copy.
     */
    public void setUpdatedAt(String updated_at){ this.updated_at = updated_at;  }
    public String getViewedAt(){ return viewed_at; }
    public void setViewedAt(String viewed_at){ this.viewed_at = viewed_at;  }


    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;
        // instanceof also accepts subclasses of Charm, so a subclass instance with the same three
        // ids counts as equal.
        if (obj != null && obj instanceof Charm) {
            Charm ptr = (Charm) obj;
            retVal = id == ptr.getId()
                    && user_id == ptr.getUserId()
                    && receiver_id == ptr.getReceiverId();
        }
        return retVal;
    }

    /**
     * Returns a new RCharm typed as RealmObject, holding every field.
     */
    public RealmObject toRealmCharm(){
        RCharm charm = new RCharm();
        charm.setId(id);
        charm.setUserId(user_id);
        charm.setReceiverId(receiver_id);

        charm.setCreatedAt(created_at);
        charm.setUpdatedAt(updated_at);
        charm.setViewedAt(viewed_at);
        return  charm;
    }

}
