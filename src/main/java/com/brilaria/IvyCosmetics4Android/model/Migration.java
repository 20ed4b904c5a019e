/*
 * Upgrades a stored Realm schema one version at a time when the app opens an older database file.
 * migrate hands the stored version to migrateWithVersion, which applies that version's step and
 * then calls itself with the next version until it reaches
 * Application.REALM_CURRENT_SCHEMA_VERSION; the newVersion argument is not used. Each numbered
 * case adds a class, adds fields or makes fields non-nullable on classes that must already exist
 * from earlier steps. An IllegalArgumentException from any step ends the chain at that point and
 * is printed rather than thrown. equals and hashCode make every Migration instance equal to every
 * other.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.Application;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {

    /**
     * Realm calls this when the file's version is lower than the configured one; after a caught
     * exception no later step runs and migrate still returns normally.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        try {
            this.migrateWithVersion(realm, oldVersion);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * database migrationのバージョンをチェックし、必要に応じて 一つ次のバージョンへmigrationを行います.
     * @param realm Realmのインスタンス
     * @param oldVersion 現在のデータベースのバージョン
     * @throws IllegalArgumentException
     */
    private void migrateWithVersion(DynamicRealm realm, long oldVersion) throws IllegalArgumentException {
        RealmSchema schema = realm.getSchema();
        // The version is cast to int to switch on it, so each step runs by matching its old
        // version exactly.
        switch((int)oldVersion) {
            case 0:
                // Creates SalesTarget from nothing; amount and quantity are stored as strings and
                // isDelete as a primitive boolean.
                schema
                        .create("SalesTarget")
                        .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("productId", String.class)
                        .addField("startDate", java.util.Date.class)
                        .addField("endDate", java.util.Date.class)
                        .addField("_amount", String.class)
                        .addField("_quantity", String.class)
                        .addField("createdAt", java.util.Date.class)
                        .addField("softDeletedAt", java.util.Date.class)
                        .addField("localUpdateTime", java.util.Date.class)
                        .addField("isDelete", Boolean.TYPE);
                break;
            case 1:
                // Links each Sale to a Customer, so the Customer class must already exist in the
                // schema.
                schema.get("Sale")
                        .addRealmObjectField("customer", schema.get("Customer"));
                break;
            case 2:
                // setRequired makes these Customer fields non-nullable, which the stored values
                // must satisfy.
                schema.get("Customer")
                        .setRequired("tradeName", true)
                        .setRequired("name", true)
                        .setRequired("nameRuby", true)
                        .setRequired("sex", true)
                        .setRequired("birthday", true)
                        .setRequired("salesPersonCode", true)
                        .setRequired("memberPositionCode", true)
                        .setRequired("postalCode", true)
                        .setRequired("prefecture", true)
                        .setRequired("address1", true)
                        .setRequired("address2", true)
                        .setRequired("phoneNumber", true)
                        .setRequired("mobilePhoneNumber", true)
                        .setRequired("faxNumber", true)
                        .setRequired("email", true)
                        .setRequired("_payable", true)
                        .setRequired("parentSalesPersonCode", true)
                        .setRequired("note", true);
                // Matches the four @Required fields on Member, which its constructor starts as
                // empty strings.
                schema.get("Member")
                        .setRequired("postalCode", true)
                        .setRequired("address2", true)
                        .setRequired("email", true)
                        .setRequired("paypalPermissionScope", true);
                schema.get("Product")
                        .setRequired("valuationType", true);
                schema.get("Purchase")
                        .setRequired("originalPurchaseId", true);
                schema.get("PurchaseDetail")
                        .setRequired("productValuationType", true);
                schema.get("Sale")
                        .setRequired("originalSaleId", true);
                schema.get("StockAdjustment")
                        .setRequired("originalStockAdjustmentId", true);
                schema.get("StocktakingDetail")
                        .setRequired("originalStocktakingDetailId", true);
                break;
            case 3:
                // Each step from here adds fields to one existing class; Integer.TYPE adds a
                // primitive, non-nullable int.
                schema.get("Receipt").addField("_oricoPayments", String.class);
                break;
            case 4:
                schema.get("Announce").addField("softDeletedAt", java.util.Date.class);
                break;
            case 5:
                schema.get("Customer")
                        .addField("address3", String.class)
                        .addField("advancedSalesPersonCode", String.class)
                        .addField("password", String.class)
                        .addField("status", Integer.TYPE)
                        .addField("denyReason", String.class)
                        .addField("cancelFlg", Integer.TYPE)
                        .addField("promotedAt", java.util.Date.class)
                        .addField("imAppDeletedAt", java.util.Date.class);
                break;

            case 6:
                schema.get("StockAdjustmentDetail")
                        .addField("_purchaseRate", String.class);
                break;

            case 7:
                schema.get("Receipt").addField("_bankTransferPayments", String.class);
                schema.get("Receipt").addField("paymentType", Integer.TYPE);
                break;
            // Versions without a step, including the final call made for the current version,
            // change nothing.
            default:
                break;
        }
        // 現在のスキーマバージョンまで順にmigrationを行います
        if(oldVersion < Application.REALM_CURRENT_SCHEMA_VERSION) {
            // For example, with a stored version of 5 and a current version of 8, cases 5, 6 and 7
            // run in order, then version 8 falls to default and the recursion stops.
            migrateWithVersion(realm, oldVersion + 1);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Every Migration is equal to every other, so two Realm configurations built with separate
        // Migration objects still compare equal.
        return obj instanceof Migration;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps hashCode consistent with equals, since all instances are equal.
        return Application.REALM_CURRENT_SCHEMA_VERSION;
    }
}
