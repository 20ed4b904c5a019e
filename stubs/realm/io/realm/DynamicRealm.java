// Stand-in for Realm Java 3.x (io.realm.DynamicRealm): the schema a RealmMigration edits.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
