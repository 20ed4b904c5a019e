// Stand-in for Realm Java 3.x (io.realm.FieldAttribute).
package io.realm;

public enum FieldAttribute {
    INDEXED, PRIMARY_KEY, REQUIRED
}
