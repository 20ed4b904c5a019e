// Stand-in for Realm Java 3.x (io.realm): the database itself, kept in memory. One store per
// configuration path lives as long as the process. Rows are the model objects themselves; the
// persisted fields are the declared fields of a supported type that are neither static, transient
// nor @Ignore. Every model is keyed by its "id" field.
package io.realm;

import io.realm.annotations.Ignore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    private Map<Class<?>, LinkedHashMap<Object, RealmModel>> tables = new HashMap<>();
    private Set<Object> managed = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /** Raised on every change; results compare it to know when to query again. */
    long version;

    static synchronized RealmStore forPath(String path) {
        RealmStore store = STORES.get(path);
        if (store == null) {
            store = new RealmStore();
            STORES.put(path, store);
        }
        return store;
    }

    static Map<String, Field> fields(Class<?> cls) {
        Map<String, Field> fields = FIELDS.get(cls);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class) || !storable(f.getType())) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                }
            }
            FIELDS.put(cls, fields);
        }
        return fields;
    }

    private static boolean storable(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == Date.class || t == byte[].class
                || t == Boolean.class || t == Integer.class || t == Long.class || t == Short.class
                || t == Byte.class || t == Float.class || t == Double.class
                || RealmModel.class.isAssignableFrom(t) || RealmList.class.isAssignableFrom(t);
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> cls) {
        try {
            Constructor<E> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + cls.getName(), e);
        }
    }

    private LinkedHashMap<Object, RealmModel> table(Class<?> cls) {
        LinkedHashMap<Object, RealmModel> table = tables.get(cls);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(cls, table);
        }
        return table;
    }

    synchronized <E> List<E> all(Class<E> cls) {
        List<E> rows = new ArrayList<>();
        for (RealmModel row : table(cls).values()) {
            rows.add(cls.cast(row));
        }
        return rows;
    }

    synchronized boolean isManaged(Object o) {
        return managed.contains(o);
    }

    /** Stores src (and what it links to) under its id, updating a stored row in place; returns the stored row. */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyOrUpdate(E src, Map<Object, Object> done) {
        if (src == null) {
            return null;
        }
        Object hit = done.get(src);
        if (hit != null) {
            return (E) hit;
        }
        Class<E> cls = (Class<E>) src.getClass();
        Map<String, Field> fields = fields(cls);
        // Realm's copyToRealmOrUpdate keys rows by the @PrimaryKey field, throws
        // IllegalArgumentException for a class without one, and needs a write transaction. Here
        // the field named id is used whether or not it is annotated, a class without that field
        // gets a fresh key for every row, and no transaction is checked.
        Field idField = fields.get("id");
        Object key = idField == null ? null : get(idField, src);
        LinkedHashMap<Object, RealmModel> table = table(cls);
        E dst = managed.contains(src) ? src : (E) table.get(key);
        if (dst == null) {
            dst = newInstance(cls);
        }
        done.put(src, dst);
        for (Field f : fields.values()) {
            Object value = get(f, src);
            if (value instanceof RealmModel) {
                value = copyOrUpdate(value, done);
            } else if (RealmList.class.isAssignableFrom(f.getType())) {
                RealmList<RealmModel> list = new RealmList<>();
                if (value != null) {
                    for (Object item : (List<?>) value) {
                        list.add((RealmModel) copyOrUpdate(item, done));
                    }
                }
                list.managed = true;
                value = list;
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            set(f, dst, value);
        }
        if (!managed.contains(dst)) {
            table.put(key == null ? new Object() : key, (RealmModel) dst);
            managed.add(dst);
        } else if (key != null && table.get(key) != dst) {
            removeRow(table, dst);
            table.put(key, (RealmModel) dst);
        }
        version++;
        return dst;
    }

    /** A deep unmanaged copy of a stored row. */
    @SuppressWarnings("unchecked")
    static <E> E copyOf(E src, Map<Object, Object> done) {
        // Realm's copyFromRealm throws IllegalArgumentException for an object that is not managed
        // and accepts a maximum depth. This copy accepts any object and follows every link without
        // a depth limit.
        if (src == null) {
            return null;
        }
        Object hit = done.get(src);
        if (hit != null) {
            return (E) hit;
        }
        E dst = newInstance((Class<E>) src.getClass());
        done.put(src, dst);
        for (Field f : fields(src.getClass()).values()) {
            Object value = get(f, src);
            if (value instanceof RealmModel) {
                value = copyOf(value, done);
            } else if (value instanceof RealmList) {
                RealmList<RealmModel> list = new RealmList<>();
                for (Object item : (List<?>) value) {
                    list.add((RealmModel) copyOf(item, done));
                }
                value = list;
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            set(f, dst, value);
        }
        return dst;
    }

    /**
     * Realm's deleteFromRealm throws IllegalStateException outside a write transaction; this stub
     * removes the row regardless.
     */
    synchronized void delete(Object row) {
        removeRow(table(row.getClass()), row);
        managed.remove(row);
        version++;
    }

    private static void removeRow(Map<Object, RealmModel> table, Object row) {
        Iterator<RealmModel> it = table.values().iterator();
        while (it.hasNext()) {
            if (it.next() == row) {
                it.remove();
            }
        }
    }

    /** Everything a transaction could change: the tables, and each stored row's field values and list contents. */
    synchronized Object[] snapshot() {
        Map<Class<?>, LinkedHashMap<Object, RealmModel>> tableCopy = new HashMap<>();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmModel>> e : tables.entrySet()) {
            tableCopy.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
        }
        Map<Object, Object[]> values = new IdentityHashMap<>();
        Map<Object, List<Object>> lists = new IdentityHashMap<>();
        for (Object row : managed) {
            List<Object> rowValues = new ArrayList<>();
            for (Field f : fields(row.getClass()).values()) {
                Object value = get(f, row);
                if (value instanceof RealmList) {
                    lists.put(value, new ArrayList<Object>((List<?>) value));
                }
                rowValues.add(value);
            }
            values.put(row, rowValues.toArray());
        }
        Set<Object> managedCopy = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        managedCopy.addAll(managed);
        return new Object[] {tableCopy, managedCopy, values, lists};
    }

    @SuppressWarnings("unchecked")
    synchronized void restore(Object[] snapshot) {
        tables = (Map<Class<?>, LinkedHashMap<Object, RealmModel>>) snapshot[0];
        managed = (Set<Object>) snapshot[1];
        for (Map.Entry<Object, Object[]> e : ((Map<Object, Object[]>) snapshot[2]).entrySet()) {
            int i = 0;
            for (Field f : fields(e.getKey().getClass()).values()) {
                set(f, e.getKey(), e.getValue()[i++]);
            }
        }
        for (Map.Entry<Object, List<Object>> e : ((Map<Object, List<Object>>) snapshot[3]).entrySet()) {
            RealmList<RealmModel> list = (RealmList<RealmModel>) e.getKey();
            list.clear();
            for (Object item : e.getValue()) {
                list.add((RealmModel) item);
            }
        }
        version++;
    }
}
