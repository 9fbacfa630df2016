// Stand-in for Realm Java's io.realm.Realm (0.88-1.x): an in-memory store, one per realm name, that lives while the
// process lives. Objects are stored as copies; queries return the stored objects themselves.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm {
    private static final Map<String, Map<Class<?>, List<Object>>> STORES = new HashMap<>();

    private final Map<Class<?>, List<Object>> store;
    private boolean closed;

    private Realm(Map<Class<?>, List<Object>> store) {
        this.store = store;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            Map<Class<?>, List<Object>> store = STORES.get(configuration.name);
            if (store == null) {
                store = new HashMap<>();
                STORES.put(configuration.name, store);
            }
            return new Realm(store);
        }
    }

    /**
     * Drops the store even while instances of it are open and always returns true, whereas Realm
     * throws IllegalStateException if any instance is still open.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (STORES) {
            STORES.remove(configuration.name);
            return true;
        }
    }

    /**
     * Both transaction calls do nothing here, so writes made outside a transaction succeed, where
     * Realm would throw IllegalStateException.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /**
     * Only sets the flag, so a closed instance keeps working, unlike Realm, which throws when a
     * closed instance is used.
     */
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * A class with no id or _id field is always appended as a new object here, while Realm throws
     * IllegalArgumentException for a class without a primary key.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (store) {
            return save(object, null, true);
        }
    }

    /** JSON field names are the Java field names; on update only the fields the JSON names are written. */
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, String json) {
        JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
        E parsed = new Gson().fromJson(jsonObject, clazz);
        synchronized (store) {
            return save(parsed, jsonObject.keySet(), true);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (store) {
            // Queries work on a snapshot of the table, so later writes do not show in them, unlike
            // Realm's live results.
            return new RealmQuery<>(this, clazz, new ArrayList<>((List<E>) (List<?>) table(clazz)));
        }
    }

    boolean remove(List<? extends RealmObject> objects) {
        boolean removed = false;
        synchronized (store) {
            for (RealmObject object : objects) {
                List<Object> table = table(object.getClass());
                for (int i = 0; i < table.size(); i++) {
                    if (table.get(i) == object) {
                        table.remove(i);
                        removed = true;
                        break;
                    }
                }
            }
        }
        return removed;
    }

    private List<Object> table(Class<?> clazz) {
        List<Object> table = store.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            store.put(clazz, table);
        }
        return table;
    }

    /** Upserts by the primary key (the "id" field, else the first "..._id" field); keyless nested objects live only in their parent. */
    @SuppressWarnings("unchecked")
    private <E> E save(E object, Set<String> onlyFields, boolean topLevel) {
        Class<?> clazz = object.getClass();
        Field key = keyField(clazz);
        List<Object> table = table(clazz);
        Object target = null;
        if (key != null) {
            Object keyValue = read(key, object);
            for (Object stored : table) {
                if (same(read(key, stored), keyValue)) {
                    target = stored;
                    break;
                }
            }
        }
        if (target == null) {
            onlyFields = null;
            try {
                java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                target = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
            }
            if (key != null || topLevel) {
                table.add(target);
            }
        }
        for (Field field : fields(clazz)) {
            if (onlyFields != null && !onlyFields.contains(field.getName())) {
                continue;
            }
            Object value = read(field, object);
            if (value instanceof RealmObject) {
                value = save(value, null, false);
            } else if (value instanceof RealmList || (value == null && field.getType() == RealmList.class)) {
                // A managed object's list is never null: a missing list is stored empty.
                RealmList<RealmObject> copy = new RealmList<>();
                for (Object element : value == null ? new RealmList<>() : (RealmList<?>) value) {
                    copy.add(element == null ? null : (RealmObject) save(element, null, false));
                }
                value = copy;
            }
            try {
                field.set(target, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return (E) target;
    }

    private static Field keyField(Class<?> clazz) {
        Field key = field(clazz, "id");
        if (key == null) {
            for (Field field : fields(clazz)) {
                if (field.getName().endsWith("_id")) {
                    return field;
                }
            }
        }
        return key;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
