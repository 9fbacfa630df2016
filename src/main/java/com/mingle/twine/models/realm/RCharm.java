/*
 * Stores one charm as two user ids plus three timestamp strings, and turns it into a plain Charm
 * on request.
 */
package com.mingle.twine.models.realm;

import com.mingle.twine.models.Charm;

import io.realm.RealmObject;
import io.realm.RCharmRealmProxyInterface;

/**
 * Realm-persisted record linking a sender (user_id) to a receiver (receiver_id). There are setters
 * only. Reads go through toCharm or the realmGet$ methods of RCharmRealmProxyInterface.
 */
public class RCharm extends RealmObject implements RCharmRealmProxyInterface {
    private int id;
    private int user_id;
    private int receiver_id;
    private String created_at;
    private String updated_at;
    /**
     * viewed_at is kept as a String like the other timestamps, and it is null until set.
     */
    private String viewed_at;

    public RCharm() {
    }

    /**
     * These setters forward to realmSet$ with no validation, so user_id and receiver_id may be
     * equal, zero or negative.
     */
    public void setId(int id) {
        realmSet$id(id);
    }

    public void setUserId(int user_id) {
        realmSet$user_id(user_id);
    }

    public void setReceiverId(int receiver_id) {
        realmSet$receiver_id(receiver_id);
    }

    public void setCreatedAt(String created_at) {
        realmSet$created_at(created_at);
    }

    public void setUpdatedAt(String updated_at) {
        realmSet$updated_at(updated_at);
    }

    public void setViewedAt(String viewed_at) {
        realmSet$viewed_at(viewed_at);
    }

    /**
     * Copies all six values into a new Charm by reading through the realmGet$ methods. Null
     * timestamp strings pass through as null, and each call returns a separate Charm.
     */
    public Charm toCharm() {
        Charm charm = new Charm();
        charm.setId(realmGet$id());
        charm.setUserId(realmGet$user_id());
        charm.setReceiverId(realmGet$receiver_id());
        charm.setCreatedAt(realmGet$created_at());
        charm.setUpdatedAt(realmGet$updated_at());
        charm.setViewedAt(realmGet$viewed_at());
        return charm;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$user_id() {
        return user_id;
    }

    @Override
    public int realmGet$receiver_id() {
        return receiver_id;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$created_at(String created_at) {
        this.created_at = created_at;
    }

    @Override
    public String realmGet$created_at() {
        return created_at;
    }

    @Override
    public void realmSet$user_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public void realmSet$updated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public String realmGet$updated_at() {
        return updated_at;
    }

    @Override
    public void realmSet$receiver_id(int receiver_id) {
        this.receiver_id = receiver_id;
    }

    @Override
    public void realmSet$viewed_at(String viewed_at) {
        this.viewed_at = viewed_at;
    }

    @Override
    public String realmGet$viewed_at() {
        return viewed_at;
    }
}
