// Stand-in for Realm Java 3.x (io.realm.RealmModel): marker of the model classes.
package io.realm;

public interface RealmModel {
}
