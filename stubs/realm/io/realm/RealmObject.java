// Stand-in for Realm Java 3.x (io.realm.RealmObject); the app uses it only as a type bound.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
