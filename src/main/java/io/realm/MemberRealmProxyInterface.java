/*
 * Declares the Realm accessor pairs for a member's stored fields: codes, name, phone numbers,
 * address, email, PayPal scope, trade name and birthday. Every pair shares one type, which is
 * String for all but birthday and localUpdateTime, and those two are Dates.
 */
package io.realm;

import java.util.Date;

public interface MemberRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$salesPersonCode();
    public void realmSet$salesPersonCode(String value);
    public String realmGet$positionCode();
    public void realmSet$positionCode(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$registerPhoneNumber();
    public void realmSet$registerPhoneNumber(String value);
    public Date realmGet$birthday();
    public void realmSet$birthday(Date value);
    public String realmGet$postalCode();
    public void realmSet$postalCode(String value);
    public String realmGet$prefecture();
    public void realmSet$prefecture(String value);
    public String realmGet$address1();
    public void realmSet$address1(String value);
    public String realmGet$address2();
    public void realmSet$address2(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$phoneNumber();
    public void realmSet$phoneNumber(String value);
    public String realmGet$paypalPermissionScope();
    public void realmSet$paypalPermissionScope(String value);
    public String realmGet$tradeName();
    public void realmSet$tradeName(String value);
    /**
     * localUpdateTime is the only time field here besides birthday; there is no createdAt or
     * updatedAt pair.
     */
    public Date realmGet$localUpdateTime();
    public void realmSet$localUpdateTime(Date value);
}
