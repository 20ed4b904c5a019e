// Stand-in for Realm Java 3.x (io.realm.OrderedRealmCollection).
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E extends RealmModel> extends List<E> {
}
