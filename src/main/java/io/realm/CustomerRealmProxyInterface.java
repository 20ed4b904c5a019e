/*
 * Declares the Realm accessor pairs for a customer's stored fields, covering identity, contact
 * details and address, sales-person codes, and timestamps. Each field has a realmGet$ and a
 * realmSet$ of one type, so changing a field's type or name means changing both declarations.
 */
package io.realm;

import java.util.Date;

public interface CustomerRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    /**
     * cancelFlg and status are ints, not booleans or enums, and take whatever number callers pass.
     */
    public int realmGet$cancelFlg();
    public void realmSet$cancelFlg(int value);
    public String realmGet$tradeName();
    public void realmSet$tradeName(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$nameRuby();
    public void realmSet$nameRuby(String value);
    public int realmGet$status();
    public void realmSet$status(int value);
    public Date realmGet$registeredAt();
    public void realmSet$registeredAt(Date value);
    public Date realmGet$birthday();
    public void realmSet$birthday(Date value);
    public String realmGet$postalCode();
    public void realmSet$postalCode(String value);
    public String realmGet$prefecture();
    public void realmSet$prefecture(String value);
    /**
     * The address is split over three String fields, plus postalCode and prefecture.
     */
    public String realmGet$address1();
    public void realmSet$address1(String value);
    public String realmGet$address2();
    public void realmSet$address2(String value);
    public String realmGet$address3();
    public void realmSet$address3(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$phoneNumber();
    public void realmSet$phoneNumber(String value);
    public String realmGet$faxNumber();
    public void realmSet$faxNumber(String value);
    public String realmGet$mobilePhoneNumber();
    public void realmSet$mobilePhoneNumber(String value);
    public String realmGet$sex();
    public void realmSet$sex(String value);
    public Date realmGet$promotedAt();
    public void realmSet$promotedAt(Date value);
    /**
     * initial_index keeps its snake_case spelling in both accessor names, unlike the camelCase
     * fields around it.
     */
    public int realmGet$initial_index();
    public void realmSet$initial_index(int value);
    public String realmGet$note();
    public void realmSet$note(String value);
    public String realmGet$salesPersonCode();
    public void realmSet$salesPersonCode(String value);
    public String realmGet$parentSalesPersonCode();
    public void realmSet$parentSalesPersonCode(String value);
    public String realmGet$advancedSalesPersonCode();
    public void realmSet$advancedSalesPersonCode(String value);
    public String realmGet$memberPositionCode();
    public void realmSet$memberPositionCode(String value);
    /**
     * _payable holds its value as a String, and the leading underscore is part of both accessor
     * names.
     */
    public String realmGet$_payable();
    public void realmSet$_payable(String value);
    public String realmGet$password();
    public void realmSet$password(String value);
    public String realmGet$denyReason();
    public void realmSet$denyReason(String value);
    /**
     * imAppDeletedAt and softDeletedAt are two separate Date fields, each with its own pair.
     */
    public Date realmGet$imAppDeletedAt();
    public void realmSet$imAppDeletedAt(Date value);
    public Date realmGet$softDeletedAt();
    public void realmSet$softDeletedAt(Date value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
    /**
     * localUpdateTime is a Date of its own, kept apart from updatedAt.
     */
    public Date realmGet$localUpdateTime();
    public void realmSet$localUpdateTime(Date value);
}
