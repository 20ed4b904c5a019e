// Stand-in for Realm Java 3.x (io.realm.internal.RealmObjectProxy). The in-memory store hands out the model objects
// themselves, so no object implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
