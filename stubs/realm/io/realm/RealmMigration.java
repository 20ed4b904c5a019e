// Stand-in for Realm Java 3.x (io.realm.RealmMigration). The in-memory store starts empty and never migrates.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
