// Stand-in for Realm Java 3.x (io.realm.RealmResults): the rows a query matched. Results are live:
// whenever the store has changed since the last read they run their query again. Iteration walks
// the rows as they were when it began.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmStore store;
    private final Class<E> clazz;
    private final Supplier<List<E>> query;
    private List<E> rows;
    private long version;

    RealmResults(RealmStore store, Class<E> clazz, Supplier<List<E>> query) {
        this.store = store;
        this.clazz = clazz;
        this.query = query;
    }

    private List<E> rows() {
        synchronized (store) {
            if (rows == null || version != store.version) {
                rows = Collections.unmodifiableList(query.get());
                version = store.version;
            }
            return rows;
        }
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(0);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(store, clazz, this::rows);
    }

    /** Sorted by the field, nulls first when ascending; equal values keep their order. */
    public RealmResults<E> sort(String fieldName, final Sort sortOrder) {
        final Field[] path = RealmQuery.path(clazz, fieldName);
        return new RealmResults<>(store, clazz, () -> {
            List<E> sorted = new ArrayList<>(rows());
            Comparator<E> ascending = (a, b) -> compare(RealmQuery.values(a, path).get(0), RealmQuery.values(b, path).get(0));
            sorted.sort(sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending);
            return sorted;
        });
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    /** The first row for each value of the field, in the current order. */
    public RealmResults<E> distinct(String fieldName) {
        final Field[] path = RealmQuery.path(clazz, fieldName);
        return new RealmResults<>(store, clazz, () -> {
            List<E> distinct = new ArrayList<>();
            Set<Object> seen = new HashSet<>();
            for (E row : rows()) {
                if (seen.add(RealmQuery.values(row, path).get(0))) {
                    distinct.add(row);
                }
            }
            return distinct;
        });
    }

    /**
     * Realm's deleteLastFromRealm throws IllegalStateException when called outside a write
     * transaction; this stub deletes the last row without that check.
     */
    public boolean deleteLastFromRealm() {
        synchronized (store) {
            List<E> current = rows();
            if (current.isEmpty()) {
                return false;
            }
            store.delete(current.get(current.size() - 1));
            return true;
        }
    }
}
