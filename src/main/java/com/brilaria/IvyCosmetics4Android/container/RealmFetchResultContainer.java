/*
 * Base for containers that hold query results as titled sections in a LinkedHashMap, so sections
 * are indexed in insertion order; subclasses fill the map from their init.
 */
package com.brilaria.IvyCosmetics4Android.container;

import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class RealmFetchResultContainer<T extends RealmObject> {
    protected LinkedHashMap<String, List<T>> results;
    protected RealmResults mRealmResults;

    RealmFetchResultContainer() {
        results = new LinkedHashMap<>();
    }

    public HashMap<String, List<T>> getResults() {
        return results;
    }

    public Integer numberOfSections() {
        return results.keySet().size();
    }

    public Integer numberOfObjectsInSection(Integer inSection) {
        String sectionTitle = keyInSection(inSection);
        return results.get(sectionTitle).size();
    }

    public List<T> objectsInSection(Integer inSection) {
        String sectionTitle = keyInSection(inSection);
        return results.get(sectionTitle);
    }

    /**
     * Converts the key set to an array on each call; an index outside 0 to numberOfSections() - 1
     * throws ArrayIndexOutOfBoundsException.
     */
    public String keyInSection(Integer inSection) {
        return (String) results.keySet().toArray()[inSection];
    }

    abstract protected void init(RealmResults<T> mRealmResults);
}
