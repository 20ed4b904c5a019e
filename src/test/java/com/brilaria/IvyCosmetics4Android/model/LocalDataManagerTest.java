/*
 * Exercises LocalDataManager under Robolectric, each test against the Realm data of a fresh random
 * member. The tests cover customers, sales with their details, receipts and customer, the current
 * stock built from stocktakings, sales, purchases and adjustments, and product lookup. Writes go
 * through asynchronous register/update calls whose outcome reaches a Result listener only after
 * done idles the main looper, so each write is confirmed before the next read. Details and
 * adjustments get random UUID ids, while customers and sales take the ids the assertions name.
 */
package com.brilaria.IvyCosmetics4Android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import io.realm.RealmList;
import io.realm.RealmResults;

@RunWith(RobolectricTestRunner.class)
public class LocalDataManagerTest {
    /**
     * One hour in milliseconds, used to place dates on the same day, the next day or two days
     * after STOCKTAKING_DAY.
     */
    private static final long HOUR = 60L * 60 * 1000;
    /** 2024-01-10 12:00 JST */
    private static final Date STOCKTAKING_DAY = new Date(1704855600000L);

    private LocalDataManager local;

    /**
     * Records the outcome of one asynchronous call; the error argument is ignored, so a failure
     * shows only as success being false.
     */
    private static class Result extends LocalDataManager.OnCompleteListener<Object> {
        /**
         * Boxed so it stays null until the callback runs; assertTrue on a null Boolean fails by
         * unboxing rather than passing silently.
         */
        Boolean success;
        Object value;

        @Override
        void onComplete(boolean success, Object value, Throwable error) {
            this.success = success;
            this.value = value;
        }
    }

    @Before
    public void setUp() {
        local = new LocalDataManager(RuntimeEnvironment.getApplication(), null);
        // each test writes to a database of its own member
        local.setCurrentMemberId(UUID.randomUUID().toString());
    }

    /** Lets the main looper deliver the callbacks of the transactions started so far. */
    private static Result done(Result result) {
        // Runs every task queued on the main looper, which is where the completion callbacks
        // arrive; without it success is still null when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static Customer customer(String id, String name, String email) {
        Customer customer = new Customer();
        customer.setId(id);
        customer.setName(name);
        customer.setEmail(email);
        return customer;
    }

    private static SaleDetail saleDetail(String productId, int quantity) {
        SaleDetail detail = new SaleDetail();
        detail.setId(UUID.randomUUID().toString());
        detail.setProductId(productId);
        detail.setQuantity(new BigDecimal(quantity));
        return detail;
    }

    private static Sale sale(String id, Date date, SaleDetail... details) {
        Sale sale = new Sale();
        sale.setId(id);
        sale.setDate(date);
        sale.setSaleDetails(new RealmList<>(details));
        return sale;
    }

    /**
     * Registers a sale and fails the test at once if the write did not succeed, so later reads
     * never run on a missing sale.
     */
    private void register(Sale sale) {
        Result result = new Result();
        local.registerSale(sale, result);
        assertTrue(done(result).success);
    }

    @Test
    public void customersAreStoredOncePerIdAndReadBackAsCopies() {
        Result updated = new Result();
        local.updateCustomers(new ArrayList<>(Arrays.asList(customer("c1", "山田", "a@example.com"),
                customer("c2", "佐藤", "b@example.com"))), updated);
        assertTrue(done(updated).success);

        // Same id as the first customer, so registering it must replace c1 rather than add a third
        // customer; the size check of 2 below depends on this.
        Customer renamed = customer("c1", "山田花子", "a@example.com");
        Result registered = new Result();
        local.registerCustomer(renamed, registered);
        assertTrue(done(registered).success);
        // Changing the object after it is stored must not reach the database, which the later read
        // of the name "山田花子" checks.
        renamed.setName("保存後の変更");

        Result all = new Result();
        local.fetchAllCustomer(all);
        List<Customer> customers = (List<Customer>) done(all).value;
        assertEquals(2, customers.size());
        // Edits a fetched customer to show that fetchAllCustomer hands out copies: the stored name
        // is still the one registered.
        customers.get(0).setName("コピーの変更");
        assertEquals("山田花子", local.fetchCustomerById("c1").getName());

        Customer deleted = customer("c2", "佐藤", "b@example.com");
        deleted.setSoftDeletedAt(new Date());
        Result softDeleted = new Result();
        local.registerCustomer(deleted, softDeleted);
        assertTrue(done(softDeleted).success);
        // The soft-deleted customer is no longer found by name and email, while the live one still
        // is.
        assertNull(local.getCustomerByPredicate("佐藤", "b@example.com"));
        assertEquals("c1", local.getCustomerByPredicate("山田花子", "a@example.com").getId());
    }

    @Test
    public void salesAreStoredWithTheirDetailsReceiptsAndCustomer() {
        Sale first = sale("s1", STOCKTAKING_DAY, saleDetail("p1", 2), saleDetail("p2", 1));
        Receipt receipt = local.newReceipt();
        receipt.setSaleId("s1");
        first.setReceipts(new RealmList<>(receipt));
        first.setCustomerId("c1");
        first.setCustomer(customer("c1", "山田", "a@example.com"));
        register(first);
        // Dated one day after s1, so s2 must come first in the sales that contain p1.
        register(sale("s2", new Date(STOCKTAKING_DAY.getTime() + 24 * HOUR), saleDetail("p1", 5)));

        Sale copy = local.getCopySaleById("s1");
        assertEquals(2, copy.getSaleDetails().size());
        assertEquals(receipt.getId(), copy.getReceipts().first().getId());
        assertEquals("山田", copy.getCustomer().getName());
        assertNotNull(local.fetchCustomerById("c1"));
        // Three details in all: two in s1 and one in s2.
        assertEquals(3, local.fetchSaleDetail().size());
        // The receipt made above was the first one, so the next receipt created is numbered 2.
        assertEquals(2, local.newReceipt().getNumber());

        RealmResults<Sale> withP1 = local.getSalesByProductId("p1");
        // Sales holding p1 come newest first: s2 (the next day) before s1.
        assertEquals(Arrays.asList("s2", "s1"), Arrays.asList(withP1.get(0).getId(), withP1.get(1).getId()));
        assertEquals(1, local.getSalesByProductId("p2").size());

        // Re-registering the copy with a soft-delete date hides s1 from getSaleById and leaves
        // only s2 in fetchAllSales.
        copy.setSoftDeletedAt(new Date());
        register(copy);
        assertNull(local.getSaleById("s1"));
        assertEquals(1, local.fetchAllSales().size());
    }

    @Test
    public void currentStockCountsMovementsAfterTheDayOfTheLatestStocktaking() {
        Date before = new Date(STOCKTAKING_DAY.getTime() - 5 * 24 * HOUR);
        Date sameDay = new Date(STOCKTAKING_DAY.getTime() + HOUR);
        Date nextDay = new Date(STOCKTAKING_DAY.getTime() + 24 * HOUR);
        Date twoDaysLater = new Date(STOCKTAKING_DAY.getTime() + 48 * HOUR);
        // Two stocktakings for p1; the one of 10 on STOCKTAKING_DAY is the latest, so it, not the
        // earlier 100, is the base for p1.
        registerStocktaking("p1", before, 100);
        registerStocktaking("p1", STOCKTAKING_DAY, 10);
        registerStocktaking("p2", twoDaysLater, 50);

        // An hour into the stocktaking day itself, so it falls on that day and not after it.
        register(sale("s1", sameDay, saleDetail("p1", 4)));
        register(sale("s2", nextDay, saleDetail("p1", 3), saleDetail("p2", 7)));
        // Soft-deleted sale of p1, registered to see that a cancelled sale is handled apart from
        // the live ones.
        Sale cancelled = sale("s3", twoDaysLater, saleDetail("p1", 2));
        cancelled.setSoftDeletedAt(twoDaysLater);
        register(cancelled);
        registerPurchase(twoDaysLater, "p1", 5);
        registerAdjustment(nextDay, "p1", 1);
        // p9 has no stocktaking at all, so its expected stock is just the purchase of 6 less the
        // sale of 2 in s4, giving 4.
        registerPurchase(nextDay, "p9", 6);
        register(sale("s4", twoDaysLater, saleDetail("p9", 2)));

        // compareTo is used because BigDecimal.equals also compares scale, and 11 and 11.0 would
        // then differ.
        assertEquals(0, new BigDecimal(11).compareTo(local.fetchCurrentStock("p1")));
        assertEquals(0, new BigDecimal(4).compareTo(local.fetchCurrentStock("p9")));
    }

    private void registerStocktaking(String productId, Date date, int quantity) {
        StocktakingDetail detail = new StocktakingDetail();
        detail.setId(UUID.randomUUID().toString());
        detail.setProductId(productId);
        detail.setDate(date);
        detail.setQuantity(new BigDecimal(quantity));
        Result result = new Result();
        local.registerStockingDetail(detail, result);
        assertTrue(done(result).success);
    }

    private void registerPurchase(Date date, String productId, int quantity) {
        PurchaseDetail detail = new PurchaseDetail();
        detail.setId(UUID.randomUUID().toString());
        detail.setProductId(productId);
        detail.setQuantity(new BigDecimal(quantity));
        // The purchase comes from newPurchase, while its date and details are set here.
        Purchase purchase = local.newPurchase();
        purchase.setDate(date);
        purchase.setPurchaseDetails(new RealmList<>(detail));
        Result result = new Result();
        local.registerPurchase(purchase, result);
        assertTrue(done(result).success);
    }

    private void registerAdjustment(Date date, String productId, int quantity) {
        StockAdjustmentDetail detail = new StockAdjustmentDetail();
        detail.setId(UUID.randomUUID().toString());
        detail.setProductId(productId);
        detail.setQuantity(new BigDecimal(quantity));
        StockAdjustment adjustment = new StockAdjustment();
        adjustment.setId(UUID.randomUUID().toString());
        adjustment.setDate(date);
        adjustment.setStockAdjustmentDetail(new RealmList<>(detail));
        Result result = new Result();
        local.registerStockAdjustment(adjustment, result);
        assertTrue(done(result).success);
    }

    @Test
    public void fetchProductFailsForAMissingOrDeletedProduct() {
        Product kept = new Product();
        kept.setId("p1");
        Product deleted = new Product();
        deleted.setId("p2");
        // Soft-deleted before it is stored, so fetchProduct must report failure for p2 even though
        // the record exists.
        deleted.setSoftDeletedAt(new Date());
        Result updated = new Result();
        local.updateProducts(new ArrayList<>(Arrays.asList(kept, deleted)), updated);
        assertTrue(done(updated).success);

        Result found = new Result();
        local.fetchProduct("p1", found);
        assertEquals("p1", ((Product) done(found).value).getId());
        Result gone = new Result();
        local.fetchProduct("p2", gone);
        assertFalse(done(gone).success);
    }
}
