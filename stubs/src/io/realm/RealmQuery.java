// Stand-in for Realm Java's io.realm.RealmQuery: equality filters over one stored class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> items;

    RealmQuery(Realm realm, Class<E> clazz, List<E> items) {
        this.realm = realm;
        this.clazz = clazz;
        this.items = items;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, value);
    }

    /**
     * The results are a fixed snapshot, unlike Realm's, which update themselves as the realm
     * changes.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, new ArrayList<>(items));
    }

    public E findFirst() {
        return items.isEmpty() ? null : items.get(0);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        Field field = Realm.field(clazz, fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        List<E> kept = new ArrayList<>();
        for (E item : items) {
            if (Realm.same(Realm.read(field, item), value)) {
                kept.add(item);
            }
        }
        items.clear();
        items.addAll(kept);
        return this;
    }
}
