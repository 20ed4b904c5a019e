/*
 * Declares the Realm accessor pairs for an announcement's stored fields; each field has a
 * realmGet$ and a realmSet$ of the same type.
 */
package io.realm;

import java.util.Date;

public interface AnnounceRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$from();
    public void realmSet$from(String value);
    public String realmGet$to();
    public void realmSet$to(String value);
    public Date realmGet$sentAt();
    public void realmSet$sentAt(Date value);
    /**
     * read and priority are ints, so changing either field's type means changing both of its
     * accessors.
     */
    public int realmGet$read();
    public void realmSet$read(int value);
    public String realmGet$category();
    public void realmSet$category(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public String realmGet$message();
    public void realmSet$message(String value);
    public int realmGet$priority();
    public void realmSet$priority(int value);
    public Date realmGet$softDeletedAt();
    public void realmSet$softDeletedAt(Date value);
}
