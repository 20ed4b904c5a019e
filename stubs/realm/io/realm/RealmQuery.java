// Stand-in for Realm Java 3.x (io.realm.RealmQuery): conditions are ANDed in order; or() starts a
// new AND chain inside the current group; beginGroup()/endGroup() parenthesise. A field name may be
// a link path ("saleDetails.productId"), which matches when any linked object matches.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E extends RealmModel> {
    private final RealmStore store;
    private final Class<E> clazz;
    private final Supplier<List<E>> source;
    private final Group root = new Group();
    private final Deque<Group> groups = new ArrayDeque<>();

    RealmQuery(RealmStore store, Class<E> clazz, Supplier<List<E>> source) {
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        groups.push(root);
    }

    private static class Group implements Predicate<Object> {
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<Predicate<Object>>());
        }

        @Override
        public boolean test(Object row) {
            for (List<Predicate<Object>> chain : alternatives) {
                boolean all = true;
                for (Predicate<Object> p : chain) {
                    if (!p.test(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The fields along a (possibly dotted) field name, starting at cls. */
    static Field[] path(Class<?> cls, String fieldName) {
        String[] names = fieldName.split("\\.", -1);
        Field[] path = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            Field f = RealmStore.fields(cls).get(names[i]);
            if (f == null) {
                throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + cls.getSimpleName());
            }
            path[i] = f;
            cls = RealmList.class.isAssignableFrom(f.getType())
                    ? (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]
                    : f.getType();
        }
        return path;
    }

    /** The values found at the end of the path: one for a plain field, one per linked object for a link path. */
    static List<Object> values(Object row, Field[] path) {
        List<Object> current = Collections.singletonList(row);
        for (int i = 0; i < path.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                Object value = RealmStore.get(path[i], o);
                if (i == path.length - 1) {
                    next.add(value);
                } else if (value instanceof List) {
                    next.addAll((List<?>) value);
                } else if (value != null) {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    private RealmQuery<E> add(String fieldName, final Predicate<Object> test) {
        final Field[] path = path(clazz, fieldName);
        return add(new Predicate<Object>() {
            @Override
            public boolean test(Object row) {
                for (Object value : values(row, path)) {
                    if (test.test(value)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(condition);
        return this;
    }

    /** Realm folds case only for Latin letters. */
    private static String fold(String s, Case casing) {
        if (casing == Case.SENSITIVE) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            b.append(c < 0x250 ? Character.toLowerCase(c) : c);
        }
        return b.toString();
    }

    private static int compareDate(Object value, Date date) {
        return Long.compare(((Date) value).getTime(), date.getTime());
    }

    /**
     * A field of another type never matches this test here, and the Integer, text and Date tests
     * throw ClassCastException only once the query runs; the library rejects a type mismatch with
     * IllegalArgumentException when the condition is added.
     */
    public RealmQuery<E> equalTo(String fieldName, final String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, final Integer value) {
        return add(fieldName, v -> value == null ? v == null : v != null && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> equalTo(String fieldName, final Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, final String value) {
        return add(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, v -> v != null);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return beginsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String fieldName, final String value, final Case casing) {
        return add(fieldName, v -> v != null && value != null && fold((String) v, casing).startsWith(fold(value, casing)));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, final String value, final Case casing) {
        return add(fieldName, v -> v != null && value != null && fold((String) v, casing).contains(fold(value, casing)));
    }

    public RealmQuery<E> between(String fieldName, final Date from, final Date to) {
        return add(fieldName, v -> v != null && compareDate(v, from) >= 0 && compareDate(v, to) <= 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, final Date value) {
        return add(fieldName, v -> v != null && compareDate(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, final Date value) {
        return add(fieldName, v -> v != null && compareDate(v, value) >= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, final Date value) {
        return add(fieldName, v -> v != null && compareDate(v, value) <= 0);
    }

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        add(group);
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) {
            throw new UnsupportedOperationException("endGroup() without beginGroup()");
        }
        groups.pop();
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<Predicate<Object>>());
        return this;
    }

    private List<E> matches() {
        synchronized (store) {
            List<E> rows = new ArrayList<>();
            for (E row : source.get()) {
                if (root.test(row)) {
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, clazz, this::matches);
    }

    public E findFirst() {
        List<E> rows = matches();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAll().sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAll().sort(fieldName, sortOrder);
    }

    public long count() {
        return matches().size();
    }
}
