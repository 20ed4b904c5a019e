/*
 * Callback that configures an item of type T under a string identifier.
 */
package com.brilaria.IvyCosmetics4Android;

public interface ListItemUpdatingListener<T> {
    void configurateItem(String identifier, T item);
}
