// Stand-in for Realm Java 3.x (io.realm.Realm): a handle on the in-memory store of its
// configuration's file (the name inside the files folder given to init). Objects and results stay
// usable after close(). A transaction holds the store's lock and is rolled back when it throws.
// executeTransactionAsync runs the transaction, then posts onSuccess/onError to the calling
// thread's Looper.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    static volatile File filesDir;

    private final RealmConfiguration configuration;
    private final RealmStore store;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.forPath(configuration.getPath());
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        filesDir = context.getFilesDir();
    }

    /**
     * Builds a new handle on every call, where the library hands back one cached,
     * reference-counted instance per thread and configuration.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    public void close() {
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public <E extends RealmModel> RealmQuery<E> where(final Class<E> clazz) {
        return new RealmQuery<>(store, clazz, () -> store.all(clazz));
    }

    /**
     * Nothing here requires an open transaction, while the library rejects writes made outside a
     * write transaction with IllegalStateException.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return store.copyOrUpdate(object, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        if (objects == null) {
            return stored;
        }
        synchronized (store) {
            Map<Object, Object> done = new IdentityHashMap<>();
            for (E object : objects) {
                if (object == null) {
                    throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
                }
                stored.add(store.copyOrUpdate(object, done));
            }
        }
        return stored;
    }

    private void checkManaged(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        if (!store.isManaged(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        synchronized (store) {
            checkManaged(realmObject);
            return RealmStore.copyOf(realmObject, new IdentityHashMap<Object, Object>());
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        if (realmObjects == null) {
            return copies;
        }
        synchronized (store) {
            Map<Object, Object> done = new IdentityHashMap<>();
            for (E object : realmObjects) {
                checkManaged(object);
                copies.add(RealmStore.copyOf(object, done));
            }
        }
        return copies;
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            Object[] snapshot = store.snapshot();
            try {
                transaction.execute(this);
                store.version++;
            } catch (Throwable e) {
                store.restore(snapshot);
                throw e;
            }
        }
    }

    /**
     * The transaction runs on the calling thread before this returns, and a Looper is needed even
     * when both callbacks are null; the library runs the transaction on a background thread,
     * returns a RealmAsyncTask and needs a Looper only when a callback is given.
     */
    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Callback cannot be delivered on current thread.");
        }
        Throwable failure = null;
        try {
            executeTransaction(transaction);
        } catch (Throwable e) {
            failure = e;
        }
        final Throwable error = failure;
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                if (error == null && onSuccess != null) {
                    onSuccess.onSuccess();
                } else if (error != null && onError != null) {
                    onError.onError(error);
                }
            }
        });
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
