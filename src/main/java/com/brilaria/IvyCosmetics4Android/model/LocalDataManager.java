/*
 * Stores login state and small flags in the default SharedPreferences, and keeps the business
 * records (members, customers, products, sales, receipts, purchases, stock adjustments,
 * stocktaking details, sales targets and announces) in a Realm database chosen by the current
 * member id. Writes and some reads go through the two private executeTransactionAsync overloads,
 * which run a LocalMutateTransaction or LocalFetchTransaction on Realm's background thread and
 * report back through an OnCompleteListener. Most lookups are synchronous queries on an instance
 * from currentRealm. Because that method builds the file name from the stored member id,
 * setCurrentMemberId has to be called before any Realm access, and changing the id switches every
 * later call to another file. Factory methods build unsaved records with random UUID ids, and
 * fetchCurrentStock and requireSynchronizing combine counts across several tables.
 */
package com.brilaria.IvyCosmetics4Android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.container.CustomerRealmFetchResultContainer;
import com.brilaria.IvyCosmetics4Android.container.SaleTrendMonthlyFetchResultContainer;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class LocalDataManager {
    /**
     * Used for resources, assets, package info, the connectivity service and the default
     * preferences file.
     */
    private Context mContext;
    private DataManager mDataManager;
    /**
     * Holds the custom Typeface under kFontCache so getFont reads the asset only once per manager
     * instance; a Hashtable synchronizes each put and get.
     */
    private Hashtable<String,Typeface> mFontCache;
    private SharedPreferences mSharedPreference;
    /**
     * One editor is taken in the constructor and reused by every setter. Each setter calls commit,
     * which writes synchronously, so a value can be read back as soon as the setter returns.
     */
    private SharedPreferences.Editor mSharedPreferenceEditor;

    /**
     * Joined with the login id and the formatted current day in requireSynchronizing, so the
     * stored flag is per login and per day.
     */
    final static String REQUIRE_SYNC_KEY = "REQUIRE_SYNC_KEY";
    /**
     * requireSynchronizing asks for a sync once the count of locally changed records across six
     * tables reaches this value.
     */
    final static int MAX_UN_UPDATED_NUM = 10;
    /**
     * This key and the next three are the ones logout removes together.
     */
    private static final String kAccessToken       = "access_token";
    private static final String kCurrentMemberId = "current_member_id";
    private static final String kLoginId           = "access_login_id";
    private static final String kLoginPwd          = "access_login_password";
    /**
     * Key into mFontCache only; it is never written to preferences.
     */
    private static final String kFontCache = "font_cache";
    /**
     * Unlike the login keys, this flag is not cleared by logout.
     */
    private static final String kShowImInfoDialog = "im_info_dialog";

    /**
     * Only stores references and creates the empty font cache; nothing is read from storage until
     * a getter is called.
     */
    public LocalDataManager(Context context, DataManager dataManager) {
        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPreferenceEditor = mSharedPreference.edit();
        mDataManager = dataManager;
        mContext = context;
        mFontCache = new Hashtable<>();
    }

    /**
     * Stored in plain preferences and removed only by logout.
     */
    public void setAccessToken(String token) {
        mSharedPreferenceEditor.putString(kAccessToken, token);
        mSharedPreferenceEditor.commit();
    }

    public String getAccessToken() {
        return mSharedPreference.getString(kAccessToken, "");
    }

    /**
     * This id also names the Realm file in currentRealm and is the preference key for the
     * master-init flag, so changing it switches both.
     */
    public void setCurrentMemberId(String memeberId) {
        mSharedPreferenceEditor.putString(kCurrentMemberId, memeberId);
        mSharedPreferenceEditor.commit();
    }

    public String getCurrentMemberId() {
        return mSharedPreference.getString(kCurrentMemberId, "");
    }

    public void setCurrentLoginId(String loginId) {
        mSharedPreferenceEditor.putString(kLoginId, loginId);
        mSharedPreferenceEditor.commit();
    }

    public String getCurrentLoginId() {
        return mSharedPreference.getString(kLoginId, "");
    }

    public void setCurrentLoginPassword(String password) {
        mSharedPreferenceEditor.putString(kLoginPwd, password);
        mSharedPreferenceEditor.commit();
    }

    public String getCurrentLoginPassword() {
        return mSharedPreference.getString(kLoginPwd, "");
    }

    public void setImCheckBoxValue(boolean isShow) {
        putBoolForKey(kShowImInfoDialog, isShow);
    }

    /**
     * Reads through boolForKey, so it returns false until setImCheckBoxValue has stored a value.
     */
    public boolean getImCheckBoxValue() {
        return boolForKey(kShowImInfoDialog);
    }

    public void putStringForKey(String key, String value) {
        mSharedPreferenceEditor.putString(key, value);
        mSharedPreferenceEditor.commit();
    }

    /**
     * Returns null when the key was never stored, unlike the login getters above, which pass a
     * default to getString.
     */
    public String stringForKey(String key) {
        return mSharedPreference.getString(key, null);
    }

    public void putBoolForKey(String key, boolean value) {
        mSharedPreferenceEditor.putBoolean(key, value);
        mSharedPreferenceEditor.commit();
    }

    /**
     * Defaults to false for an absent key; requireSynchronizing depends on this, so a day with no
     * stored flag counts as not yet checked.
     */
    public boolean boolForKey(String key) {
        return mSharedPreference.getBoolean(key, false);
    }

    /**
     * The access token is not part of this check. Member id, login id and password must all be
     * non-empty by StringUtils.isEmpty.
     */
    public boolean isLoggedIn() {
        return !StringUtils.isEmpty(getCurrentMemberId()) &&
                !StringUtils.isEmpty(getCurrentLoginId()) &&
                !StringUtils.isEmpty(getCurrentLoginPassword());
    }

    /**
     * Removes only the four login keys and commits once. The per-member init flag and the daily
     * sync flags stay, so the same member logging in again still finds them.
     */
    public void logout() {
        mSharedPreferenceEditor.remove(kAccessToken);
        mSharedPreferenceEditor.remove(kCurrentMemberId);
        mSharedPreferenceEditor.remove(kLoginId);
        mSharedPreferenceEditor.remove(kLoginPwd);
        mSharedPreferenceEditor.commit();
    }

    /**
     * Returns the empty versionName when the package lookup fails, instead of throwing to the
     * caller.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
            return versionName;
        }
    }

    /**
     * The first successful load is cached. If loading throws, nothing is cached and null is
     * returned, so the next call tries the asset again.
     */
    public Typeface getFont() {
        Typeface customFont = mFontCache.get(kFontCache);
        if (customFont != null) {
            return customFont;
        } else {
            try {
                customFont = Typeface.createFromAsset(mContext.getAssets(), mContext.getResources().getString(R.string.app_font));
                mFontCache.put(kFontCache, customFont);
            } catch(Exception e) {
                e.printStackTrace();
            }
            return customFont;
        }
    }

    /**
     * Needs a Member stored under the current member id, because getCurrentMember's result is
     * dereferenced for the sales person code. Address fields start as empty strings rather than
     * null. Nothing is saved here; registerCustomer writes the record.
     */
    public Customer newCustomer() {
        Customer customer = new Customer();
        customer.setId(UUID.randomUUID().toString());
        customer.setParentSalesPersonCode(getCurrentMember().getSalesPersonCode());
        customer.setRegisteredAt(DateUtils.gmtDate(new Date()));
        customer.setPrefecture("");
        customer.setAddress1("");
        customer.setAddress2("");
        return customer;
    }

    /**
     * Inserts or replaces the member by primary key on the background thread. The listener may be
     * null, and its value argument is always null.
     */
    public void updateMember(final Member member, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalMutateTransaction() {
            @Override
            void execute(Realm realm) {
                realm.copyToRealmOrUpdate(member);
            }

            @Override
            void onComplete(boolean success, Throwable error) {
                if(completionHandler != null) {
                    completionHandler.onComplete(success, null, error);
                }
            }
        });
    }

    /**
     * Finds the Member whose id equals the stored current member id; findFirst gives null when
     * none exists.
     */
    public Member getCurrentMember() {
        Realm realm = currentRealm();
        try {
            return currentRealm().where(Member.class)
                    .equalTo("id", getCurrentMemberId())
                    .findFirst();
        } finally {
            realm.close();
        }
    }

    /**
     * Each customer's initial index is set from the katakana resource list before the insert, so
     * the stored initial_index field is ready for the sorting and distinct query in
     * getCustomersByInitials. The listener is called without a null check, so it must be supplied.
     */
    public void updateCustomers(final ArrayList<Customer> customers, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalFetchTransaction<ArrayList<Customer>>() {
            @Override
            ArrayList<Customer> execute(Realm realm) {
                List<String> initialsList = getInitailKataganaList();
                for(Customer customer : customers){
                    customer.setInitialIndex(initialsList);
                }
                // The caller's own list is returned rather than the managed copies. Managed Realm
                // objects are bound to the background thread that wrote them and cannot be used in
                // the callback.
                ArrayList<Customer> returedList = (ArrayList<Customer>) (realm.copyToRealmOrUpdate(customers));
                return customers;
            }

            @Override
            void onComplete(boolean success, ArrayList<Customer> datas, Throwable error) {
                completionHandler.onComplete(success, datas, error);
            }
        });
    }

    /**
     * Same insert-or-replace path as updateMember. The listener is optional and receives no value.
     */
    public void registerCustomer(final Customer customer, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalMutateTransaction() {
            @Override
            void execute(Realm realm) {
                realm.copyToRealmOrUpdate(customer);
            }

            @Override
            void onComplete(boolean success, Throwable error) {
                if(completionHandler != null) {
                    completionHandler.onComplete(success, null, error);
                }
            }
        });
    }

    /**
     * Matches on id only, so soft-deleted customers are found too; the result is null when nothing
     * matches.
     */
    public Customer fetchCustomerById(String customerId) {
        Realm realm = currentRealm();
        try {
            return realm.where(Customer.class)
                    .equalTo("id", customerId)
                    .findFirst();
        } finally {
            realm.close();
        }
    }

    /**
     * Loads every Customer, including deleted ones and the guest record. Each one is copied out of
     * Realm so the returned list stays usable after the background transaction ends.
     */
    public void fetchAllCustomer(final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalFetchTransaction<ArrayList<Customer>>() {
            @Override
            ArrayList<Customer> execute(Realm realm) {
                RealmResults<Customer> customers = currentRealm().where(Customer.class).findAll();
                ArrayList<Customer> resultArray = new ArrayList<>();
                for (Customer customer : customers) {
                    resultArray.add(currentRealm().copyFromRealm(customer));
                }
                return resultArray;
            }

            @Override
            void onComplete(boolean success, ArrayList<Customer> datum, Throwable error) {
                completionHandler.onComplete(success, datum, error);
            }
        });
    }

    /**
     * Uses one fixed id, so calling this again replaces the same guest record instead of adding
     * another. getCustomersByInitials leaves out that same id.
     */
    public void createGuestCustomer(final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalMutateTransaction() {
            @Override
            void execute(Realm realm) {
                Customer customer = new Customer();
                customer.setId("00000000-0000-0000-0000-000000000000");
                customer.setName("ゲスト");
                realm.copyToRealmOrUpdate(customer);
            }

            @Override
            void onComplete(boolean success, Throwable error) {
                if(completionHandler != null) {
                    completionHandler.onComplete(success, null, error);
                }
            }
        });
    }

    /**
     * Builds two result sets from the same filter: all matching customers sorted by nameRuby, and
     * one customer per distinct initial_index in ascending order. Both go into the container
     * together with the hiragana list.
     */
    public CustomerRealmFetchResultContainer getCustomersByInitials(boolean showIMDeleted) {
        Realm realm = currentRealm();
        try {
            RealmResults<Customer> customers;
            RealmResults<Customer> initialCustomers;
            // When true, soft-deleted and IM-app-deleted customers are kept, and only the guest id
            // is filtered out.
            if (showIMDeleted) {
                customers = realm.where(Customer.class)
                        .notEqualTo("id", "00000000-0000-0000-0000-000000000000")
                        .findAllSorted("nameRuby", Sort.ASCENDING);
                // distinct keeps a single row for each initial_index value. For example, five
                // customers sharing one index give one entry here.
                initialCustomers = realm.where(Customer.class)
                        .notEqualTo("id", "00000000-0000-0000-0000-000000000000")
                        .findAllSorted("initial_index", Sort.ASCENDING).distinct("initial_index");
            } else {
                // When false, both deletion timestamps must be null in both queries, so the index
                // list and the customer list cover the same people.
                customers = realm.where(Customer.class)
                        .notEqualTo("id", "00000000-0000-0000-0000-000000000000")
                        .isNull("softDeletedAt")
                        .isNull("imAppDeletedAt")
                        .findAllSorted("nameRuby", Sort.ASCENDING);
                initialCustomers = realm.where(Customer.class)
                        .notEqualTo("id", "00000000-0000-0000-0000-000000000000")
                        .isNull("softDeletedAt")
                        .isNull("imAppDeletedAt")
                        .findAllSorted("initial_index", Sort.ASCENDING)
                        .distinct("initial_index");
            }
            return new CustomerRealmFetchResultContainer(customers, initialCustomers, getInitailHiraganaList());
        } finally {
            realm.close();
        }

    }

    /**
     * Both name and email must match exactly, and deleted customers are skipped. If several match,
     * findFirst picks one.
     */
    public Customer getCustomerByPredicate(String name, String email) {
        Realm realm = currentRealm();
        try {
            Customer result = realm.where(Customer.class)
                    .equalTo("name", name)
                    .equalTo("email", email)
                    .isNull("softDeletedAt")
                    .isNull("imAppDeletedAt")
                    .findFirst();

            if (result == null) {
                return null;
            } else {
                // Hands back a detached copy so the caller can read and change it outside a
                // transaction.
                return getUnManagedObject(result);
            }
        } finally {
            realm.close();
        }

    }

    /**
     * copyFromRealm builds a standalone object. Changes to it affect the database only if it is
     * written back, for example through registerCustomer.
     */
    public Customer getUnManagedObject(Customer customerResult) {
        Realm realm = currentRealm();
        try {
            return realm.copyFromRealm(customerResult);
        } finally {
            realm.close();
        }

    }

    /**
     * The group holds two equality conditions that both must hold. The result is null when no
     * price row exists for that product and position code.
     */
    public ProductPurchasePrice getProductPurchasePrice(String productId, String memberPositionCode) {
        Realm realm = currentRealm();
        try {
            ProductPurchasePrice result = realm.where(ProductPurchasePrice.class)
                    .beginGroup()
                    .equalTo("productId", productId)
                    .equalTo("memberPositionCode", memberPositionCode)
                    .endGroup()
                    .findFirst();
            return result;
        } finally {
            realm.close();
        }
    }

    /**
     * Inserts or replaces all sales in one background transaction, so either the whole batch is
     * stored or the error path runs. The caller's list is returned to the listener, which must be
     * non-null.
     */
    public void updateSales(final ArrayList<Sale> sales, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalFetchTransaction<ArrayList<Sale>>() {
            @Override
            ArrayList<Sale> execute(Realm realm) {
                ArrayList<Sale> saleResults = (ArrayList<Sale>) realm.copyToRealmOrUpdate(sales);

                return sales;
            }

            @Override
            void onComplete(boolean success, ArrayList<Sale> datum, Throwable error) {
                completionHandler.onComplete(success, datum, error);
            }
        });
    }

    /**
     * Same batch insert-or-replace as updateSales, for stock adjustments; the listener must be
     * non-null.
     */
    public void updateStockAdjustment(final ArrayList<StockAdjustment> stockAdjustment, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalFetchTransaction<ArrayList<StockAdjustment>>() {
            @Override
            ArrayList<StockAdjustment> execute(Realm realm) {
                ArrayList<StockAdjustment> stockAdjustmentResults = (ArrayList<StockAdjustment>) realm.copyToRealmOrUpdate(stockAdjustment);
                return stockAdjustment;
            }

            @Override
            void onComplete(boolean success, ArrayList<StockAdjustment> datum, Throwable error) {
                completionHandler.onComplete(success, datum, error);
            }
        });
    }

    /**
     * Batch insert-or-replace of stocktaking details that returns the input list to a required
     * listener; updateStockingDetails does the same write but reports no value.
     */
    public void updateStocktakingDetail(final ArrayList<StocktakingDetail> stocktakingDetail, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalFetchTransaction<ArrayList<StocktakingDetail>>() {
            @Override
            ArrayList<StocktakingDetail> execute(Realm realm) {
                ArrayList<StocktakingDetail> stockTakingDetailList = (ArrayList<StocktakingDetail>) realm.copyToRealmOrUpdate(stocktakingDetail);
                return stocktakingDetail;
            }

            @Override
            void onComplete(boolean success, ArrayList<StocktakingDetail> datum, Throwable error) {
                completionHandler.onComplete(success, datum, error);
            }
        });
    }

    /**
     * Batch insert-or-replace of purchases; the listener gets the caller's list and must be
     * non-null.
     */
    public void updatePurchase(final ArrayList<Purchase> purchases, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalFetchTransaction<ArrayList<Purchase>>() {
            @Override
            ArrayList<Purchase> execute(Realm realm) {
                ArrayList<Purchase> purchaseResults = (ArrayList<Purchase>) realm.copyToRealmOrUpdate(purchases);
                return purchases;
            }

            @Override
            void onComplete(boolean success, ArrayList<Purchase> datum, Throwable error) {
                completionHandler.onComplete(success, datum, error);
            }
        });
    }

    /**
     * Single-sale variant. The listener is optional and receives the unmanaged sale that was
     * passed in.
     */
    public void registerSale(final Sale sale, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalFetchTransaction<Sale>() {
            @Override
            Sale execute(Realm realm) {
                Sale saleResult = realm.copyToRealmOrUpdate(sale);
                return sale;
            }

            @Override
            void onComplete(boolean success, Sale result, Throwable error) {
                if(completionHandler != null) {
                    completionHandler.onComplete(success, result, error);
                }
            }
        });
    }

    /**
     * After storing the kinds, each managed kind gets its categories by a query on productKindId.
     * The categories therefore need to be stored first, by updateProductCategories; a kind stored
     * before its categories gets no categories linked.
     */
    public void updateProductKinds(final ArrayList<ProductKind> productKinds, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalMutateTransaction() {
            @Override
            void execute(Realm realm) {
                ArrayList<ProductKind> results = (ArrayList<ProductKind>) realm.copyToRealmOrUpdate(productKinds);

                for (ProductKind productKind : results) {
                    RealmResults<ProductCategory> categories = getProductCategoriesWhereKindId(productKind.getId());
                    productKind.setCategories(categories);
                }
            }

            @Override
            void onComplete(boolean success, Throwable error) {
                completionHandler.onComplete(success, null, error);
            }
        });
    }

    /**
     * Leaves out soft-deleted kinds and the one kind with the fixed sortingCode excluded here, and
     * sorts the rest by sortingCode.
     */
    public RealmResults<ProductKind> getProductKindsAll() {

        Realm realm = currentRealm();
        try {
            RealmResults<ProductKind> productKinds = realm.where(ProductKind.class)
                    .notEqualTo("sortingCode", "ZZ")
                    .isNull("softDeletedAt")
                    .findAllSorted("sortingCode", Sort.ASCENDING);
            return productKinds;
        } finally {
            realm.close();
        }

    }

    /**
     * Each stored category gets its products by a query on productCategoryId, so updateProducts
     * needs to run before this call for those links to be filled. Together with
     * updateProductKinds, the working order is products, then categories, then kinds.
     */
    public void updateProductCategories(final ArrayList<ProductCategory> productCategories, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalMutateTransaction() {
            @Override
            void execute(Realm realm) {
                ArrayList<ProductCategory> productCategoryList = (ArrayList<ProductCategory>) realm.copyToRealmOrUpdate(productCategories);

                for (ProductCategory category : productCategoryList) {
                    RealmResults<Product> products = getProductsWhereCategoryId(category.getId());
                    category.setProducts(products);
                }
            }

            @Override
            void onComplete(boolean success, Throwable error) {
                completionHandler.onComplete(success, null, error);
            }
        });
    }

    /**
     * Matches the id and skips soft-deleted rows, so a deleted category reads as null.
     */
    public ProductCategory getProductCategoryWherePrimaryId(final String productCategoryId) {
        Realm realm = currentRealm();
        try {
            return realm.where(ProductCategory.class)
                    .equalTo("id", productCategoryId)
                    .isNull("softDeletedAt")
                    .findFirst();
        } finally {
            realm.close();
        }

    }

    /**
     * Used by updateProductKinds inside its transaction to collect a kind's live, non-deleted
     * categories ordered by sortingCode.
     */
    public RealmResults<ProductCategory> getProductCategoriesWhereKindId(final String productKindId) {

        return currentRealm().where(ProductCategory.class)
                .equalTo("productKindId", productKindId)
                .isNull("softDeletedAt")
                .findAllSorted("sortingCode", Sort.ASCENDING);
    }

    /**
     * Only inserts or replaces the products. Category links are set later by
     * updateProductCategories.
     */
    public void updateProducts(final ArrayList<Product> products, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalMutateTransaction() {
            @Override
            void execute(Realm realm) {
                ArrayList<Product> productList = (ArrayList<Product>) realm.copyToRealmOrUpdate(products);
            }

            @Override
            void onComplete(boolean success, Throwable error) {
                completionHandler.onComplete(success, null, error);
            }
        });
    }

    /**
     * Looks up one non-deleted product on the background thread and returns a detached copy to the
     * listener.
     */
    public void fetchProduct(final String productId, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalFetchTransaction<Product>() {
            @Override
            Product execute(Realm realm) {
                Product result = currentRealm().where(Product.class)
                        .equalTo("id", productId)
                        .isNull("softDeletedAt").findFirst();

                return realm.copyFromRealm(result);
            }

            @Override
            void onComplete(boolean success, Product datum, Throwable error) {
                completionHandler.onComplete(success, datum, error);
            }
        });

    }

    /**
     * All non-deleted products ordered by sortingCode.
     */
    public RealmResults<Product> getProductsAll() {
        Realm realm = currentRealm();
        try {
            RealmResults<Product> products = realm.where(Product.class)
                    .isNull ("softDeletedAt")
                    .findAllSorted("sortingCode", Sort.ASCENDING);
            return products;
        } finally {
            realm.close();
        }

    }

    /**
     * Used by updateProductCategories to gather the products to link to a category.
     */
    public RealmResults<Product> getProductsWhereCategoryId(final String productCategoryId) {
        Realm realm = currentRealm();
        try {
            RealmResults<Product> products = realm.where(Product.class)
                    .equalTo("productCategoryId", productCategoryId)
                    .isNull("softDeletedAt")
                    .findAllSorted("sortingCode", Sort.ASCENDING);
            return products;
        } finally {
            realm.close();
        }

    }

    /**
     * Same query as fetchProductById: a soft-deleted product reads as null.
     */
    public Product getProductWherePrimaryId(String productId) {
        Realm realm = currentRealm();
        try {
            Product product = realm.where(Product.class)
                    .equalTo("id", productId)
                    .isNull("softDeletedAt")
                    .findFirst();
            return product;
        } finally {
            realm.close();
        }

    }

    /**
     * Prefix match on code. For example, "AB" matches "AB01" and "ABX", but not "XAB". The list is
     * detached from Realm.
     */
    public List<Product> getProductsByForwardCode(final String code) {
        Realm realm = currentRealm();
        try {
            RealmResults<Product> productList = realm.where(Product.class)
                    .beginsWith("code", code)
                    .isNull("softDeletedAt")
                    .findAllSorted("sortingCode", Sort.ASCENDING);
            List resultList = realm.copyFromRealm(productList);
            return resultList;
        } finally {
            realm.close();
        }

    }

    /**
     * Case-insensitive substring match on the product name, ordered by sortingCode and copied out
     * of Realm.
     */
    public List<Product> getProductsByName(final String name) {
        Realm realm = currentRealm();
        try {
            RealmResults<Product> productList = realm.where(Product.class)
                    .isNull("softDeletedAt")
                    .contains("name", name, Case.INSENSITIVE)
                    .findAllSorted("sortingCode", Sort.ASCENDING);

            List resultList = realm.copyFromRealm(productList);
            return resultList;
        } finally {
            realm.close();
        }

    }

    /**
     * Substring search on the category name stored on each product, not on the ProductCategory
     * table.
     */
    public List<Product> getProductsByProductCategoryName(final String productCategoryName) {
        Realm realm = currentRealm();
        try {
            RealmResults<Product> productList = realm.where(Product.class)
                    .isNull("softDeletedAt")
                    .contains("productCategoryName", productCategoryName, Case.INSENSITIVE)
                    .findAllSorted("sortingCode", Sort.ASCENDING);
            return realm.copyFromRealm(productList);
        } finally {
            realm.close();
        }

    }

    /**
     * Returns the single non-deleted category that has this fixed sortingCode, or null when there
     * is none.
     */
    public ProductCategory getExtraProductCategory() {
        Realm realm = currentRealm();
        try {
            ProductCategory category = realm.where(ProductCategory.class)
                    .equalTo("sortingCode", "ZZZZ")
                    .isNull("softDeletedAt")
                    .findFirst();
            return category;
        } finally {
            realm.close();
        }

    }

    /**
     * Batch insert-or-replace of purchase prices; the listener must be non-null and receives no
     * value.
     */
    public void updateProductPurchasePrices(final ArrayList<ProductPurchasePrice> productPurchasePrices, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalMutateTransaction() {
            @Override
            void execute(Realm realm) {
                ArrayList<ProductPurchasePrice> productPurchasePriceList = (ArrayList<ProductPurchasePrice>) realm.copyToRealmOrUpdate(productPurchasePrices);
            }

            @Override
            void onComplete(boolean success, Throwable error) {
                completionHandler.onComplete(success, null, error);
            }
        });
    }

    /**
     * Copies the resource array into a new ArrayList on each call, so the caller can change the
     * list without affecting other callers.
     */
    public List<String> getInitailHiraganaList() {
        String[] kanas = mContext.getResources().getStringArray(R.array.hiragana);
        List<String> kanaList = new ArrayList<>(Arrays.asList(kanas));
        return kanaList;
    }

    /**
     * updateCustomers passes this list to Customer.setInitialIndex to derive each stored
     * initial_index.
     */
    public List<String> getInitailKataganaList() {
        String[] kanas = mContext.getResources().getStringArray(R.array.katakana);
        List<String> kanaList = new ArrayList<>(Arrays.asList(kanas));
        return kanaList;
    }

    /**
     * The number is one more than the count of all stored receipts. For example, with 7 receipts
     * stored the new one gets 8. The receipt is not saved here.
     */
    public Receipt newReceipt() {
        Receipt receipt;
        Realm realm = currentRealm();
        try {
            receipt = new Receipt();
            receipt.setId(UUID.randomUUID().toString());
            Long receiptNum = realm.where(Receipt.class)
                    .count();
            receipt.setNumber(receiptNum.intValue() + 1);
            return receipt;
        } finally {
            realm.close();
        }
    }

    /**
     * Matches the argument against the receipt id field. Matches are gathered into a new unmanaged
     * RealmList, which is empty when nothing matches.
     */
    public RealmList<Receipt> fetchReceipt(String saleId) {
        Realm realm = currentRealm();
        try {
            RealmResults<Receipt> receiptList = realm.where(Receipt.class)
                    .equalTo("id", saleId)
                    .findAll();
            RealmList<Receipt> receipts = new RealmList<>();
            if (receiptList.size() != 0) {
                for (Receipt receipt : receiptList) {
                    receipts.add(receipt);
                }
            }
            return receipts;
        } finally {
            realm.close();
        }


    }

    /**
     * Collects the non-deleted sales whose date falls between the start and end of the current
     * day, as DateUtils computes them.
     */
    public ArrayList<Sale> getReceiptsByPeriod() {
        ArrayList<Sale> saleArray;
        Realm realm = currentRealm();
        try {
            saleArray = new ArrayList<>();
            Date date = new Date();
            Date startDate = DateUtils.startOfDay(date);
            Date endDate = DateUtils.endOfDay(date);

            RealmResults<Sale> sales = realm.where(Sale.class)
                    .isNull("softDeletedAt")
                    .between("date", startDate, endDate)
                    .findAll();

            for (Sale sale : sales) {
                saleArray.add(sale);
            }
            return saleArray;
        } finally {
            realm.close();
        }


    }

    /**
     * Every SaleDetail in the database, with no deletion filter, copied out of Realm.
     */
    public List<SaleDetail> fetchSaleDetail() {
        Realm realm = currentRealm();
        try {
            RealmResults<SaleDetail> saleDetail = realm.where(SaleDetail.class)
                    .findAll();
            List list = realm.copyFromRealm(saleDetail);
            return list;
        } finally {
            realm.close();
        }
    }

    /**
     * Filters on the productId field, so every detail line for that product is returned.
     */
    public RealmResults<SaleDetail> fetchSaleDetailById(String saleDetailId) {
        RealmResults<SaleDetail> saleDetailList = currentRealm().where(SaleDetail.class)
                .equalTo("productId", saleDetailId)
                .findAll();
        return saleDetailList;
    }

    /**
     * Returns null for a missing or soft-deleted product.
     */
    public Product fetchProductById(String productId) {
        Realm realm = currentRealm();
        try {
            Product product = realm.where(Product.class)
                    .equalTo("id", productId)
                    .isNull("softDeletedAt")
                    .findFirst();
            return product;
        } finally {
            realm.close();
        }
    }

    /**
     * Follows the sale's first receipt to its customer and returns a detached copy of that
     * customer. When the receipt balance is positive it is added to payable; for example, payable
     * 3000 with balance 500 gives 3500. Nothing is written here, so the caller must save the
     * returned customer.
     */
    public Customer copyAndSaveReceiptBySaleOverWrite(Sale sale) {
        Realm realm = currentRealm();
        try {
            // Uses only the first receipt of the sale, so the sale needs at least one receipt.
            Receipt receiptOriginal = sale.getReceipts().first();
            String customerId = getCustomerById(realm.copyFromRealm(realm.where(Receipt.class)
                    .equalTo("id", receiptOriginal.getId())
                    .findFirst()).getCustomeId()).getId();
            Customer result = realm.copyFromRealm(realm.where(Customer.class)
                    .equalTo("id", customerId)
                    .findFirst());
            if (receiptOriginal.getBalance().compareTo(BigDecimal.ZERO) > 0) {
                result.setPayable(result.getPayable().add(receiptOriginal.getBalance()));
            }
            return result;
        } finally {
            realm.close();
        }
    }

    /**
     * Builds an offsetting receipt from a detached copy of the stored one. It gets a new id, the
     * new sale id, the next receipt number, and every amount, tax, payment and quantity negated.
     * For example, subtotal 1200 becomes -1200, so the original and the copy sum to zero.
     */
    public Receipt copyReceiptBySaleOverWrite(Receipt originalReceipt, String newSaleId) {
        Receipt result;
        Realm realm = currentRealm();
        try {
            RealmResults<Receipt> receiptList = realm.where(Receipt.class).findAll();
            result = realm.copyFromRealm(realm.where(Receipt.class)
                    .equalTo("id", originalReceipt.getId())
                    .findFirst());
            result.setId(UUID.randomUUID().toString());
            result.setSaleId(newSaleId);
            // Numbering works as in newReceipt: with 7 receipts stored the copy gets 8.
            result.setNumber(receiptList.size() + 1);
            result.setPaymentType(originalReceipt.getPaymentType());
            result.setSubtotalAmount(originalReceipt.getSubtotalAmount().negate());
            result.setTax8percent(originalReceipt.getTax8percent().negate());
            result.setTax10percent(originalReceipt.getTax10percent().negate());
            result.setAmount10percent(originalReceipt.getAmount10percent().negate());
            result.setAmount8percent(originalReceipt.getAmount8percent().negate());
            result.setCashPayments(originalReceipt.getCashPayments().negate());
            result.setPaypalPayments(originalReceipt.getPaypalPayments().negate());
            result.setOricoPayments(originalReceipt.getOricoPayments().negate());
            result.setBankTransferPayments(originalReceipt.getBankTransferPayments().negate());
            result.setTotalQuantity(-originalReceipt.getTotalQuantity());
            return result;
        } finally {
            realm.close();
        }

    }

    /**
     * Unsaved purchase with a random id and the current time passed through DateUtils.gmtDate;
     * registerPurchase stores it.
     */
    public Purchase newPurchase() {

        Purchase purchase = new Purchase();
        purchase.setId(UUID.randomUUID().toString());
        purchase.setDate(DateUtils.gmtDate(new Date()));
        return purchase;
    }

    /**
     * Copies the product's current code, name, price, tax and valuation fields into the detail, so
     * the detail keeps its own values apart from the Product row.
     */
    public PurchaseDetail newPurchaseDetailWithProduct(Product product) {
        PurchaseDetail purchaseDetail = new PurchaseDetail();
        purchaseDetail.setId(UUID.randomUUID().toString());
        purchaseDetail.setProductId(product.getId());
        purchaseDetail.setProductCategoryName(product.getProductCategoryName());
        purchaseDetail.setProductName(product.getName());
        purchaseDetail.setProductCode(product.getCode());
        purchaseDetail.setProductPrice(product.getPrice());
        purchaseDetail.setProductTaxationType(product.getTaxationType());
        purchaseDetail.setProductTaxRate(product.getTaxRate());
        purchaseDetail.setProductValuationType(product.getValuationType());
        return purchaseDetail;
    }

    /**
     * Every purchase detail line for the product, copied out of Realm.
     */
    public List<PurchaseDetail> getPurchaseDetail(String productId) {
        Realm realm = currentRealm();
        try {
            RealmResults<PurchaseDetail> results = realm.where(PurchaseDetail.class)
                    .equalTo("productId", productId)
                    .findAll();
            List resultList = realm.copyFromRealm(results);
            return resultList;
        } finally {
            realm.close();
        }


    }

    /**
     * Sorted by createdAt descending, so index 0 is the newest line; the result is null when the
     * product has no purchase lines.
     */
    public PurchaseDetail getLatestPurchaseDetail(String productId) {
        Realm realm = currentRealm();
        try {
            RealmResults<PurchaseDetail> detailResults = realm.where(PurchaseDetail.class)
                    .equalTo("productId", productId)
                    .findAllSorted("createdAt", Sort.DESCENDING);
            List detailList = realm.copyFromRealm(detailResults);

            return detailList.size() > 0 ? (PurchaseDetail) detailList.get(0) : null;
        } finally {
            realm.close();
        }


    }

    /**
     * Batch insert-or-replace of stocktaking details; the listener must be non-null and receives
     * no value.
     */
    public void updateStockingDetails(final ArrayList<StocktakingDetail> stockingDetails, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalMutateTransaction() {
            @Override
            void execute(Realm realm) {
                ArrayList<StocktakingDetail> detailResults = (ArrayList<StocktakingDetail>) realm.copyToRealmOrUpdate(stockingDetails);


            }

            @Override
            void onComplete(boolean success, Throwable error) {
                completionHandler.onComplete(success, null, error);
            }
        });
    }

    /**
     * Single-record insert-or-replace. The listener is optional and receives no value.
     */
    public void registerStockingDetail(final StocktakingDetail stockingDetail, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalMutateTransaction() {
            @Override
            void execute(Realm realm) {
                StocktakingDetail stocktakingDetailResult = realm.copyToRealmOrUpdate(stockingDetail);
            }

            @Override
            void onComplete(boolean success, Throwable error) {
                if(completionHandler != null) {
                    completionHandler.onComplete(success, null, error);
                }
            }
        });
    }

    /**
     * Unlike newPurchaseDetailWithProduct, this detail is dated now and does not copy the
     * valuation type.
     */
    public StocktakingDetail newStocktakingDetailWithProduct(Product product) {
        StocktakingDetail stocktakingDetail = new StocktakingDetail();
        stocktakingDetail.setId(UUID.randomUUID().toString());
        stocktakingDetail.setDate(DateUtils.gmtDate(new Date()));
        stocktakingDetail.setProductId(product.getId());
        stocktakingDetail.setProductCategoryName(product.getProductCategoryName());
        stocktakingDetail.setProductName(product.getName());
        stocktakingDetail.setProductCode(product.getCode());
        stocktakingDetail.setProductPrice(product.getPrice());
        stocktakingDetail.setProductTaxationType(product.getTaxationType());
        stocktakingDetail.setProductTaxRate(product.getTaxRate());
        return stocktakingDetail;
    }

    /**
     * Finds non-deleted stocktaking details for the product dated within the given day, and
     * returns a detached copy of the first one, or null when there are none. The listener is
     * optional.
     */
    public void fetchStocktakingDetailWhereProduct(final Date date, final String productId, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalFetchTransaction<StocktakingDetail>() {
            @Override
            StocktakingDetail execute(Realm realm) {
                StocktakingDetail stocktakingDetail = null;

                Date startDate = DateUtils.startOfDay(date);
                Date endDate = DateUtils.endOfDay(date);

                RealmResults<StocktakingDetail> realmResults = realm.where(StocktakingDetail.class)
                        .equalTo("productId", productId)
                        .isNull("softDeletedAt")
                        .between("date", startDate, endDate)
                        .findAll();

                if (realmResults != null) {
                    if (realmResults.size() > 0) {
                        stocktakingDetail = realm.copyFromRealm(realmResults.first());
                    }
                }

                return stocktakingDetail;
            }

            @Override
            void onComplete(boolean success, StocktakingDetail data, Throwable error) {
                if(completionHandler != null) {
                    completionHandler.onComplete(success, data, error);
                }
            }
        });
    }

    /**
     * Unsaved adjustment header with a random id and the current time passed through
     * DateUtils.gmtDate.
     */
    public StockAdjustment newStockAdjustment() {
        StockAdjustment stockAdjustment = new StockAdjustment();
        stockAdjustment.setId(UUID.randomUUID().toString());
        stockAdjustment.setDate(DateUtils.gmtDate(new Date()));

        return stockAdjustment;
    }

    /**
     * Copies the product fields and calls calculateUnitCost on the detail before the tax fields
     * are set.
     */
    public StockAdjustmentDetail newStockAdjustmentDetailWithProduct(Product product) {
        StockAdjustmentDetail stockAdjustmentDetail = new StockAdjustmentDetail();
        stockAdjustmentDetail.setId(UUID.randomUUID().toString());
        stockAdjustmentDetail.setProductId(product.getId());
        stockAdjustmentDetail.setProductCategoryName(product.getProductCategoryName());
        stockAdjustmentDetail.setProductName(product.getName());
        stockAdjustmentDetail.setProductCode(product.getCode());
        stockAdjustmentDetail.setProductPrice(product.getPrice());
        stockAdjustmentDetail.calculateUnitCost();
        stockAdjustmentDetail.setProductTaxationType(product.getTaxationType());
        stockAdjustmentDetail.setProductTaxRate(product.getTaxRate());
        return stockAdjustmentDetail;
    }

    /**
     * Inserts or replaces the purchase on the background thread. The listener is optional and
     * receives no value.
     */
    public void registerPurchase(final Purchase purchase, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalMutateTransaction() {
            @Override
            void execute(Realm realm) {
                Purchase purchaseResult = realm.copyToRealmOrUpdate(purchase);

            }

            @Override
            void onComplete(boolean success, Throwable error) {
                if(completionHandler != null) {
                    completionHandler.onComplete(success, null, error);
                }
            }
        });
    }

    /**
     * Same asynchronous insert-or-replace as registerPurchase, for a stock adjustment.
     */
    public void registerStockAdjustment(final StockAdjustment stockAdjustment, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalMutateTransaction() {
            @Override
            void execute(Realm realm) {
                StockAdjustment stockAdjustmentResult = realm.copyToRealmOrUpdate(stockAdjustment);

            }

            @Override
            void onComplete(boolean success, Throwable error) {
                if(completionHandler != null) {
                    completionHandler.onComplete(success, null, error);
                }
            }
        });
    }

    /**
     * Computes the stock as the latest stocktaking quantity plus purchases minus sales minus
     * adjustments, counting only movements after that stocktaking. Without any stocktaking, the
     * start quantity is zero and the fixed base time below is used.
     */
    public BigDecimal fetchCurrentStock(String productId) {
        Realm realm = currentRealm();
        try {
            RealmResults<StocktakingDetail> detailResults = realm.where(StocktakingDetail.class)
                    .equalTo("productId", productId)
                    .isNull("softDeletedAt")
                    .findAll();
            // The details are copied into a plain list so Collections.sort can order them with
            // DateComparator; element 0 is then the most recent stocktaking.
            ArrayList<StocktakingDetail> stocktakingDetailsList = new ArrayList<>();
            StocktakingDetail latestStocktakingDetail = null;
            if (detailResults.size() > 0) {
                stocktakingDetailsList = new ArrayList<>();
                for (StocktakingDetail stocktakingDetail : detailResults) {
                    stocktakingDetailsList.add(stocktakingDetail);
                }
                Collections.sort(stocktakingDetailsList, new DateComparator());
            }
            if (stocktakingDetailsList.size() > 0) {
                latestStocktakingDetail = stocktakingDetailsList.get(0);
            }
            BigDecimal stockingQuantity = new BigDecimal(0);
            // Without a stocktaking, movements are counted from 1970-01-01 09:00 JST
            Calendar baseCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
            baseCalendar.set(1970, 0, 1, 9, 0, 0);
            Date dateFrom = baseCalendar.getTime();
            if (latestStocktakingDetail != null) {
                stockingQuantity = latestStocktakingDetail.getQuantity();
                // The stocktaking date is converted with DateUtils, cut to the start of its day
                // and converted back. Adding 24 hours and subtracting one second gives the last
                // second of that day; for example, a start of 00:00:00 gives 23:59:59 the same
                // day.
                Date startDate = DateUtils.startOfDay(DateUtils.jstTimeDate(latestStocktakingDetail.getDate()));
                startDate = DateUtils.gmtDate(startDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                calendar.add(Calendar.HOUR, +24);
                calendar.add(Calendar.SECOND, -1);
                dateFrom = calendar.getTime();
            }
            // The three queries below use greaterThan on dateFrom, so movements dated on the
            // stocktaking day itself are not counted again.
            List<Sale> salesList = getSaleByIdAndFromDate(productId, dateFrom);
            BigDecimal salesQuantity = new BigDecimal(0);
            for (Sale sale : salesList) {
                List<SaleDetail> saleDetails = sale.getSaleDetails();
                // A sale can hold lines for several products, so only lines whose productId equals
                // the argument are added.
                for (SaleDetail saleDetail : saleDetails) {
                    if (saleDetail.getProductId().equals(productId)) {
                        salesQuantity = salesQuantity.add(saleDetail.getQuantity());
                    }
                }
            }

            RealmResults<StockAdjustment> stockAdjustmentsList = getStockAdjustmentsByIdAndFromDate(productId, dateFrom);
            BigDecimal adjustmentQuantity = new BigDecimal(0);
            for (StockAdjustment stockAdjustment : stockAdjustmentsList) {
                List<StockAdjustmentDetail> stockAdjustmentDetails = stockAdjustment.getStockAdjustmentDetail();
                for (StockAdjustmentDetail stockAdjustmentDetail : stockAdjustmentDetails) {
                    if (stockAdjustmentDetail.getProductId().equals(productId)) {
                        adjustmentQuantity = adjustmentQuantity.add(stockAdjustmentDetail.getQuantity());
                    }
                }
            }

            RealmResults<Purchase> purchasesList = getPurchasesByIdAndFromDate(productId, dateFrom);
            BigDecimal purchaseQuantity = new BigDecimal(0);
            for (Purchase purchase : purchasesList) {
                List<PurchaseDetail> purchaseDetails = purchase.getPurchaseDetails();
                for (PurchaseDetail purchaseDetail : purchaseDetails) {
                    if (purchaseDetail.getProductId().equals(productId)) {
                        purchaseQuantity = purchaseQuantity.add(purchaseDetail.getQuantity());
                    }
                }
            }
            // Example: stocktaking 20, purchases 5, sales 8 and adjustments 2 give 20 + 5 - 8 - 2
            // = 15. Adjustment quantities are subtracted, so a positive adjustment lowers the
            // stock.
            return new BigDecimal(0).add(stockingQuantity).add(purchaseQuantity).subtract(salesQuantity).subtract(adjustmentQuantity);
        } finally {
            realm.close();
        }

    }

    public RealmResults<StocktakingDetail> fetchStocktakingDetails(Product product, Date date_end) {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
        calendar.set(2016, 11, 21, 0, 0, 0);
        Calendar calendar_end = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
        calendar_end.set(2016, 11, 22, 0, 0, 0);
        calendar.getTime().toString();
        Realm realm = currentRealm();
        try {
            RealmResults<StocktakingDetail> st = realm.where(StocktakingDetail.class).equalTo("product_id", product.getId())
                    .isNull("softDeletedAt")
                    .between("", calendar.getTime(), calendar_end.getTime())
                    .findAll();
            return st;
        } finally {
            realm.close();
        }

    }

    /**
     * Whether the master data has been initialized for the current member.
     */
    public boolean isCurrentMemberFinishInitMaster() {
        // With no current member there is nothing to check, so this returns false.
        String id = getCurrentMemberId();
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        // The flag is stored under the member id itself as the key, which is the key
        // currentMemberFinishInitMaster writes.
        return mSharedPreference.getBoolean(id, false);
    }

    /**
     * Marks the current member's master data as initialized by storing true under the member id.
     * logout does not remove it.
     */
    public void currentMemberFinishInitMaster() {
        String id = getCurrentMemberId();
        mSharedPreferenceEditor.putBoolean(id, true);
        mSharedPreferenceEditor.commit();
    }

    /**
     * All non-deleted sales, newest date first; the other Sale queries below use the same deletion
     * filter and ordering.
     */
    public RealmResults<Sale> fetchAllSales() {
        Realm realm = currentRealm();
        try {
            RealmResults<Sale> realmResults = realm.where(Sale.class).isNull("softDeletedAt").findAllSorted("date", Sort.DESCENDING);
            return realmResults;
        } finally {
            realm.close();
        }

    }

    public RealmResults<Sale> getSalesByIdAndFromDateAndToDate(String productId, Date dateFrom, Date dateTo) {
        RealmResults<Sale> salesList = currentRealm().where(Sale.class).
                isNull("softDeletedAt").findAllSorted("date", Sort.DESCENDING);
        return salesList;
    }

    /**
     * Sales for one customer, newest first.
     */
    public RealmResults<Sale> getSalesByCustomerID(String customerID) {
        Realm realm = currentRealm();
        try {
            RealmResults<Sale> salesList = realm.where(Sale.class)
                    .equalTo("customerId", customerID)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return salesList;
        } finally {
            realm.close();
        }

    }

    /**
     * Both bounds are inclusive, so sales dated exactly fromDate or toDate are included.
     */
    public RealmResults<Sale> getSalesByDate(Date fromDate, Date toDate) {
        Realm realm = currentRealm();
        try {
            RealmResults<Sale> salesList = realm.where(Sale.class)
                    .greaterThanOrEqualTo("date", fromDate)
                    .lessThanOrEqualTo("date", toDate)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return salesList;
        } finally {
            realm.close();
        }

    }

    /**
     * The path through the saleDetails link matches any sale with at least one line for the
     * product, even if it also has lines for other products.
     */
    public RealmResults<Sale> getSalesByProductId(String productId) {
        Realm realm = currentRealm();
        try {
            RealmResults<Sale> salesList = realm.where(Sale.class)
                    .equalTo("saleDetails.productId", productId)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return salesList;
        } finally {
            realm.close();
        }

    }

    /**
     * Combines the customer filter with the inclusive date range.
     */
    public RealmResults<Sale> getSalesByCustomerID_Date(String customerID, Date fromDate, Date toDate) {
        Realm realm = currentRealm();
        try {
            RealmResults<Sale> salesList = realm.where(Sale.class)
                    .equalTo("customerId", customerID)
                    .isNull("softDeletedAt")
                    .greaterThanOrEqualTo("date", fromDate)
                    .lessThanOrEqualTo("date", toDate)
                    .findAllSorted("date", Sort.DESCENDING);
            return salesList;
        } finally {
            realm.close();
        }

    }

    /**
     * Customer match plus at least one line for the product.
     */
    public RealmResults<Sale> getSalesByCustomerID_ProductId(String customerID, String productID) {
        Realm realm = currentRealm();
        try {
            RealmResults<Sale> salesList = realm.where(Sale.class)
                    .equalTo("customerId", customerID)
                    .equalTo("saleDetails.productId", productID)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return salesList;
        } finally {
            realm.close();
        }

    }

    /**
     * Used by getSaleBySearch when both a target and a product are given.
     */
    public RealmResults<Sale> getSalesByDate_ProductId(Date dateFrom, Date dateTo, String productID) {
        Realm realm = currentRealm();
        try {
            RealmResults<Sale> salesList = realm.where(Sale.class)
                    .greaterThanOrEqualTo("date", dateFrom)
                    .lessThanOrEqualTo("date", dateTo)
                    .equalTo("saleDetails.productId", productID)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return salesList;
        } finally {
            realm.close();
        }

    }

    /**
     * All four conditions must hold: customer, inclusive date range and a line for the product.
     */
    public RealmResults<Sale> getSalesByCustomerID_Date_ProductId(String customerId, Date dateFrom, Date dateTo, String productId) {
        Realm realm = currentRealm();
        try {
            RealmResults<Sale> salesList = realm.where(Sale.class)
                    .equalTo("customerId", customerId)
                    .greaterThanOrEqualTo("date", dateFrom)
                    .lessThanOrEqualTo("date", dateTo)
                    .equalTo("saleDetails.productId", productId)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return salesList;
        } finally {
            realm.close();
        }
    }

    /**
     * All non-deleted adjustments, newest date first.
     */
    public RealmResults<StockAdjustment> fetchAllStockAdjustments() {
        Realm realm = currentRealm();
        try {
            RealmResults<StockAdjustment> stockAdjustments = realm.where(StockAdjustment.class)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return stockAdjustments;
        } finally {
            realm.close();
        }
    }

    /**
     * Strictly after dateFrom. fetchCurrentStock passes the last second of the stocktaking day, so
     * only later adjustments are counted.
     */
    public RealmResults<StockAdjustment> getStockAdjustmentsByIdAndFromDate(String productId, Date dateFrom) {
        Realm realm = currentRealm();
        try {
            RealmResults<StockAdjustment> stockAdjustmentsList = realm.where(StockAdjustment.class)
                    .equalTo("stockAdjustmentDetail.productId", productId)
                    .isNull("softDeletedAt")
                    .greaterThan("date", dateFrom)
                    .findAll();
            return stockAdjustmentsList;
        } finally {
            realm.close();
        }

    }

    /**
     * Inclusive date range, newest first.
     */
    public RealmResults<StockAdjustment> getStockAdjustmentsByDate(Date dateFrom, Date dateTo) {
        Realm realm = currentRealm();
        try {
            RealmResults<StockAdjustment> stockAdjustments = realm.where(StockAdjustment.class)
                    .greaterThanOrEqualTo("date", dateFrom)
                    .lessThanOrEqualTo("date", dateTo)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return stockAdjustments;
        } finally {
            realm.close();
        }

    }

    /**
     * Matches adjustments with at least one detail line for the product.
     */
    public RealmResults<StockAdjustment> getStockAdjustmentsByProductId(String productId) {
        Realm realm = currentRealm();
        try {
            RealmResults<StockAdjustment> stockAdjustments = realm.where(StockAdjustment.class)
                    .equalTo("stockAdjustmentDetail.productId", productId)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return stockAdjustments;
        } finally {
            realm.close();
        }

    }

    /**
     * Inclusive range combined with the product link condition.
     */
    public RealmResults<StockAdjustment> getStockAdjustmentsByDate_ProductId(Date dateFrom, Date dateTo, String productId) {
        Realm realm = currentRealm();
        try {
            RealmResults<StockAdjustment> stockAdjustments = realm.where(StockAdjustment.class)
                    .greaterThanOrEqualTo("date", dateFrom)
                    .lessThanOrEqualTo("date", dateTo)
                    .equalTo("stockAdjustmentDetail.productId", productId)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return stockAdjustments;
        } finally {
            realm.close();
        }

    }

    /**
     * All non-deleted stocktaking details, newest first.
     */
    public RealmResults<StocktakingDetail> fetchAllStocktakingDetails() {
        Realm realm = currentRealm();
        try {
            RealmResults<StocktakingDetail> stocktakingDetails = realm.where(StocktakingDetail.class)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return stocktakingDetails;
        } finally {
            realm.close();
        }

    }

    /**
     * Inclusive date range over stocktaking details.
     */
    public RealmResults<StocktakingDetail> getStocktakingDetailsByDate(Date dateFrom, Date dateTo) {
        Realm realm = currentRealm();
        try {
            RealmResults<StocktakingDetail> stocktakingDetails = realm.where(StocktakingDetail.class)
                    .greaterThanOrEqualTo("date", dateFrom)
                    .lessThanOrEqualTo("date", dateTo)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return stocktakingDetails;
        } finally {
            realm.close();
        }
    }

    /**
     * Every non-deleted stocktaking of one product, newest first.
     */
    public RealmResults<StocktakingDetail> getStocktakingDetailsByProductId(String productId) {
        Realm realm = currentRealm();
        try {
            RealmResults<StocktakingDetail> stocktakingDetails = realm.where(StocktakingDetail.class)
                    .equalTo("productId", productId)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return stocktakingDetails;
        } finally {
            realm.close();
        }

    }

    /**
     * Stocktakings of one product within an inclusive date range.
     */
    public RealmResults<StocktakingDetail> getStocktakingDetailsByDate_ProductId(Date dateFrom, Date dateTo, String productId) {
        Realm realm = currentRealm();
        try {
            RealmResults<StocktakingDetail> stocktakingDetails = realm.where(StocktakingDetail.class)
                    .greaterThanOrEqualTo("date", dateFrom)
                    .lessThanOrEqualTo("date", dateTo)
                    .equalTo("productId", productId)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return stocktakingDetails;
        } finally {
            realm.close();
        }
    }

    /**
     * All non-deleted purchases, newest first.
     */
    public RealmResults<Purchase> fetchAllPurchases() {
        Realm realm = currentRealm();
        try {
            RealmResults<Purchase> purchases = realm.where(Purchase.class)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return purchases;
        } finally {
            realm.close();
        }

    }

    /**
     * Strictly after dateFrom, matching the sale and adjustment queries that fetchCurrentStock
     * combines.
     */
    public RealmResults<Purchase> getPurchasesByIdAndFromDate(String productId, Date dateFrom) {
        Realm realm = currentRealm();
        try {
            RealmResults<Purchase> purchases = realm.where(Purchase.class)
                    .equalTo("purchaseDetails.productId", productId)
                    .isNull("softDeletedAt")
                    .greaterThan("date", dateFrom)
                    .findAll();
            return purchases;
        } finally {
            realm.close();
        }
    }

    /**
     * Inclusive date range over purchases.
     */
    public RealmResults<Purchase> getPurchasesByDate(Date dateFrom, Date dateTo) {
        Realm realm = currentRealm();
        try {
            RealmResults<Purchase> purchases = realm.where(Purchase.class)
                    .isNull("softDeletedAt")
                    .greaterThanOrEqualTo("date", dateFrom)
                    .lessThanOrEqualTo("date", dateTo)
                    .findAllSorted("date", Sort.DESCENDING);
            return purchases;
        } finally {
            realm.close();
        }

    }

    /**
     * Purchases with at least one detail line for the product.
     */
    public RealmResults<Purchase> getPurchasesByProductId(String productId) {
        Realm realm = currentRealm();
        try {
            RealmResults<Purchase> purchases = realm.where(Purchase.class)
                    .equalTo("purchaseDetails.productId", productId)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return purchases;
        } finally {
            realm.close();
        }

    }

    /**
     * Inclusive date range plus the product link condition.
     */
    public RealmResults<Purchase> getPurchasesByDate_ProductId(Date dateFrom, Date dateTo, String productId) {
        Realm realm = currentRealm();
        try {
            RealmResults<Purchase> purchases = realm.where(Purchase.class)
                    .greaterThanOrEqualTo("date", dateFrom)
                    .lessThanOrEqualTo("date", dateTo)
                    .equalTo("purchaseDetails.productId", productId)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
            return purchases;
        } finally {
            realm.close();
        }
    }

    /**
     * Null for a missing or soft-deleted sale.
     */
    public Sale getSaleById(String id) {
        Realm realm = currentRealm();
        try {
            return realm.where(Sale.class).equalTo("id", id).isNull("softDeletedAt").findFirst();
        } finally {
            realm.close();
        }
    }

    /**
     * Matches on id with no deletion filter and returns a detached copy.
     */
    public Receipt getCopyReceiptById(String receiptId) {
        Realm realm = currentRealm();
        try {
            Receipt receipt = realm.where(Receipt.class).equalTo("id", receiptId).findFirst();
            return currentRealm().copyFromRealm(receipt);
        } finally {
            realm.close();
        }
    }

    /**
     * Detached copy of a non-deleted sale, so the caller can change it before saving.
     */
    public Sale getCopySaleById(String saleId) {
        Realm realm = currentRealm();
        try {
            Sale sale = realm.where(Sale.class).equalTo("id", saleId).isNull("softDeletedAt").findFirst();
            return currentRealm().copyFromRealm(sale);
        } finally {
            realm.close();
        }
    }

    /**
     * Sales after fromDate that contain the product; fetchCurrentStock sums only the lines for
     * that product.
     */
    public RealmResults<Sale> getSaleByIdAndFromDate(String productId, Date fromDate) {
        Realm realm = currentRealm();
        try {
            RealmResults<Sale> saleList = realm.where(Sale.class)
                    .equalTo("saleDetails.productId", productId)
                    .isNull("softDeletedAt")
                    .greaterThan("date", fromDate)
                    .findAll();
            return saleList;
        } finally {
            realm.close();

        }

    }

    /**
     * The target's end date is moved forward one day and back one second, so an end of 00:00:00
     * becomes 23:59:59 that day. That extended end is used only when both arguments are given, and
     * then the product id comes from the target.
     */
    public RealmResults<Sale> getSaleBySearch(SalesTarget salesTarget, Product product) {
        Date newDate = salesTarget.realmGet$endDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(newDate);
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.SECOND, -1);
        if (salesTarget != null && product != null) {
            return getSalesByDate_ProductId(salesTarget.getStartDate(), calendar.getTime(), salesTarget.getProductId());
        }
        // Without a product, the stored start and end dates are used as they are, with both ends
        // inclusive.
        Realm realm = currentRealm();
        try {
            return realm.where(Sale.class)
                    .greaterThanOrEqualTo("date", salesTarget.getStartDate())
                    .lessThanOrEqualTo("date", salesTarget.getEndDate())
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);
        } finally {
            realm.close();
        }

    }

    /**
     * Returns a detached copy of the stored non-deleted sale. With creat true the copy gets a new
     * random id; otherwise it keeps the original id, so saving it replaces the original sale.
     */
    public Sale copySale(Sale saleOriginal, boolean creat) {
        Realm realm = currentRealm();
        try {
            String saleId = saleOriginal.getId();
            if (creat) {
                saleId = UUID.randomUUID().toString();
            }
            Sale sale = realm.copyFromRealm(realm.where(Sale.class).equalTo("id", saleOriginal.getId()).isNull("softDeletedAt").findFirst());
            sale.setId(saleId);
            return sale;
        } finally {
            realm.close();
        }
    }

    /**
     * Unlike the other register methods, this one passes the target it was given to the optional
     * listener.
     */
    public void registerSalesTarget(final SalesTarget salesTarget, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalMutateTransaction() {
            @Override
            void execute(Realm realm) {
                realm.copyToRealmOrUpdate(salesTarget);
            }

            @Override
            void onComplete(boolean success, Throwable error) {
                if(completionHandler != null) {
                    completionHandler.onComplete(success, salesTarget, error);
                }
            }
        });
    }

    /**
     * Batch insert-or-replace of sales targets; the listener must be non-null and receives the
     * caller's list.
     */
    public void updateSalesTarget(final ArrayList<SalesTarget> salesTarget, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalFetchTransaction<ArrayList<SalesTarget>>() {
            @Override
            ArrayList<SalesTarget> execute(Realm realm) {
                ArrayList<SalesTarget> salesTarget1 = (ArrayList<SalesTarget>) (realm.copyToRealmOrUpdate(salesTarget));
                return salesTarget;
            }

            @Override
            void onComplete(boolean success, ArrayList<SalesTarget> datum, Throwable error) {
                completionHandler.onComplete(success, datum, error);
            }
        });
    }

    /**
     * Loads targets whose isDelete is false and softDeletedAt is null, and copies each out of
     * Realm for the listener, which must be non-null.
     */
    public void fetchAllSalesTarget(final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalFetchTransaction<ArrayList<SalesTarget>>() {
            @Override
            ArrayList<SalesTarget> execute(Realm realm) {
                RealmResults<SalesTarget> salesTargets = currentRealm().where(SalesTarget.class)
                        .equalTo("isDelete", false)
                        .isNull("softDeletedAt")
                        .findAll();
                ArrayList<SalesTarget> resultArray = new ArrayList<>();
                for (SalesTarget salesTarget : salesTargets) {
                    resultArray.add(currentRealm().copyFromRealm(salesTarget));
                }
                return resultArray;
            }

            @Override
            void onComplete(boolean success, ArrayList<SalesTarget> datum, Throwable error) {
                completionHandler.onComplete(success, datum, error);
            }
        });
    }

    /**
     * @param date such as current time
     * @return the active sales targets whose period contains the date
     */
    public RealmResults<SalesTarget> getSalesTargetContainsDate(Date date) {
        Realm realm = currentRealm();
        try {
            // Both comparisons are inclusive, so a target starting or ending exactly at the given
            // time still matches.
            RealmResults<SalesTarget> salesTarget = realm.where(SalesTarget.class)
                    .lessThanOrEqualTo("startDate", date)
                    .greaterThanOrEqualTo("endDate", date)
                    .equalTo("isDelete", false)
                    .isNull("softDeletedAt")
                    .findAll();
            return salesTarget;
        } finally {
            realm.close();
        }

    }

    /**
     * Matches on id only, so deleted customers are included.
     */
    public Customer getCustomerById(String id) {
        Realm realm = currentRealm();
        try {
            Customer realmResults = realm.where(Customer.class)
                    .equalTo("id", id)
                    .findFirst();
            return realmResults;
        } finally {
            realm.close();
        }
    }

    /**
     * Detached copy by id; the caller can change it freely and save it through registerCustomer.
     */
    public Customer getCopyCustomerById(String id) {
        Realm realm = currentRealm();
        try {
            Customer customer = realm.where(Customer.class)
                    .equalTo("id", id)
                    .findFirst();

            return realm.copyFromRealm(customer);
        } finally {
            realm.close();
        }
    }

    /**
     * Builds an offsetting detail line with a new id and its quantity, tax and amount negated. For
     * example, quantity 3 and amount 1500 become -3 and -1500; the original sale id link is kept
     * as copied.
     */
    public SaleDetail copySaleDetailBySaleOverWrite(SaleDetail saleDetailOriginal) {
        Realm realm = currentRealm();
        try {
            SaleDetail copyOriginalSaleDetail = realm.where(SaleDetail.class)
                    .equalTo("id", saleDetailOriginal.getId())
                    .findFirst();

            SaleDetail saleDetail = realm.copyFromRealm(copyOriginalSaleDetail);
            saleDetail.setId(UUID.randomUUID().toString());
            saleDetail.setQuantity(saleDetailOriginal.getQuantity().negate());
            saleDetail.setTax(saleDetailOriginal.getTax().negate());
            saleDetail.setAmount(saleDetailOriginal.getAmount().negate());
            return saleDetail;
        } finally {
            realm.close();
        }

    }

    /**
     * Finds the non-deleted sale whose originalSaleId points at the given sale; the result is null
     * when there is none.
     */
    public Sale fetchCancelInfoByOriginalId(String originalSaleId) {
        Realm realm = currentRealm();
        try {
            Sale sale = realm.where(Sale.class)
                    .equalTo("originalSaleId", originalSaleId)
                    .isNull("softDeletedAt")
                    .findFirst();
            return sale;
        } finally {
            realm.close();
        }

    }

    /**
     * Inserts or replaces the given announces, then returns every stored announce, not just the
     * new ones, as a detached list to the optional listener.
     */
    public void updateAnnounces(final ArrayList<Announce> announces, final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalFetchTransaction<ArrayList<Announce>>() {
            @Override
            ArrayList<Announce> execute(Realm realm) {
                ArrayList<Announce> realmResults = (ArrayList<Announce>) realm.copyToRealmOrUpdate(announces);
                RealmResults<Announce> result = realm.where(Announce.class).findAll();
                ArrayList<Announce> realmResults1 = (ArrayList<Announce>) realm.copyFromRealm(result);
                return realmResults1;
            }

            @Override
            void onComplete(boolean success, ArrayList<Announce> datum, Throwable error) {
                if(completionHandler != null) {
                    completionHandler.onComplete(success, datum, error);
                }
            }
        });
    }

    /**
     * Unread means the read field equals 0; the matching announces are copied out of Realm for the
     * optional listener.
     */
    public void fetchUnreadAnnounces(final OnCompleteListener completionHandler) {
        executeTransactionAsync(new LocalFetchTransaction<ArrayList<Announce>>() {
            @Override
            ArrayList<Announce> execute(Realm realm) {
                RealmResults<Announce> realmResults = realm.where(Announce.class).equalTo("read",0).findAll();
                ArrayList<Announce> announces = (ArrayList<Announce>) realm.copyFromRealm(realmResults);
                return announces;
            }

            @Override
            void onComplete(boolean success, ArrayList<Announce> datum, Throwable error) {
                if(completionHandler != null) {
                    completionHandler.onComplete(success, datum, error);
                }
            }
        });
    }

    /**
     * The range runs from DateUtils' start to end of the given year, ordered oldest first. A null
     * product id tells the container to cover all products.
     */
    public SaleTrendMonthlyFetchResultContainer fetchSaleTrendMonthlyListData(final int year) {
        Realm realm = currentRealm();
        try {
            Date fromDate = DateUtils.startTimeOfYear(year);
            Date toDate = DateUtils.endTimeOfYear(year);
            RealmResults<Sale> salesList = realm.where(Sale.class)
                    .between("date", fromDate, toDate)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.ASCENDING);
            return new SaleTrendMonthlyFetchResultContainer(this, salesList, null);
        } finally {
            realm.close();
        }

    }

    /**
     * Every non-deleted sale, oldest first, with no product filter.
     */
    public SaleTrendMonthlyFetchResultContainer fetchSaleTrendList() {

        Realm realm = currentRealm();
        try {
            RealmResults<Sale> salesList = realm.where(Sale.class)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.ASCENDING);
            return new SaleTrendMonthlyFetchResultContainer(this, salesList, null);
        } finally {
            realm.close();
        }

    }

    /**
     * Between both bounds, oldest first.
     */
    public SaleTrendMonthlyFetchResultContainer fetchSaleTrendListDataBetween(Date fromDate, Date toDate) {
        Realm realm = currentRealm();
        try {
            RealmResults<Sale> salesList = realm.where(Sale.class)
                    .between("date", fromDate, toDate)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.ASCENDING);
            return new SaleTrendMonthlyFetchResultContainer(this, salesList, null);
        } finally {
            realm.close();
        }

    }

    /**
     * The product id is given to the container along with the sales that contain that product.
     */
    public SaleTrendMonthlyFetchResultContainer fetchSaleTrendListProduct(String productId) {
        Realm realm = currentRealm();
        try {

            RealmResults<Sale> salesList = realm.where(Sale.class)
                    .equalTo("saleDetails.productId", productId)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.ASCENDING);
            return new SaleTrendMonthlyFetchResultContainer(this, salesList, productId);
        } finally {
            realm.close();
        }

    }

    /**
     * Inclusive date range combined with the product filter, oldest first.
     */
    public SaleTrendMonthlyFetchResultContainer fetchSaleTrendListDataBetween_ProductId(Date fromDate, Date toDate, String productId) {
        Realm realm = currentRealm();
        try {
            RealmResults<Sale> salesList = realm.where(Sale.class)
                    .greaterThanOrEqualTo("date", fromDate)
                    .lessThanOrEqualTo("date", toDate)
                    .equalTo("saleDetails.productId", productId)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.ASCENDING);
            return new SaleTrendMonthlyFetchResultContainer(this, salesList, productId);

        } finally {
            realm.close();
        }

    }

    /**
     * Takes the newest purchase that contains the product and returns the purchase rate of that
     * purchase's first detail line. It returns zero when there is no purchase or the purchase has
     * no lines.
     */
    public BigDecimal getCurrentProductPurchaseRate(String productId) {
        Realm realm = currentRealm();
        try {
            RealmResults<Purchase> purchases = realm
                    .where(Purchase.class)
                    .equalTo("purchaseDetails.productId", productId)
                    .isNull("softDeletedAt")
                    .findAllSorted("date", Sort.DESCENDING);

            if (purchases == null || purchases.isEmpty()) return BigDecimal.ZERO;

            Purchase purchase = purchases.first();

            if (purchase.getPurchaseDetails() == null || purchase.getPurchaseDetails().isEmpty()) {
                return BigDecimal.ZERO;
            } else {
                return purchase.getPurchaseDetails().first().getPurchaseRate();
            }
        } finally {
            realm.close();
        }

    }


    /**
     * The key has the form loginId/REQUIRE_SYNC_KEY/day-string. Once a check stores true for that
     * key, later calls on the same day return false at once. A stored false lets the check run
     * again.
     */
    public boolean requireSynchronizing() {
        String loginId = getCurrentLoginId();
        String key = loginId + "/" + REQUIRE_SYNC_KEY + "/" + DateUtils.stringYMDFormat(new Date());
        boolean synced = boolForKey(key);
        if (synced) {
            return false;
        }
        // Without an active connected network no sync is requested, and nothing is stored, so the
        // check runs again later.
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean isConnected = info != null && info.isConnected();
        if (!isConnected) {
            return false;
        } else {
            boolean request = false;
            Realm realm = currentRealm();
            try {
                // Count locally modified records that are not yet synchronized
                long i = 0;
                // Records with localUpdateTime set are counted in six tables. For example, 4
                // sales, 3 customers and 3 purchases make 10, which reaches MAX_UN_UPDATED_NUM and
                // returns true.
                i += realm.where(Sale.class).isNotNull("localUpdateTime").count();
                i += realm.where(StocktakingDetail.class).isNotNull("localUpdateTime").count();
                i += realm.where(StockAdjustment.class).isNotNull("localUpdateTime").count();
                i += realm.where(Purchase.class).isNotNull("localUpdateTime").count();
                i += realm.where(Customer.class).isNotNull("localUpdateTime").count();
                i += realm.where(SalesTarget.class).isNotNull("localUpdateTime").count();

                if (i >= MAX_UN_UPDATED_NUM) {
                    request = true;
                }
                // The result is stored under the day key whether or not a sync is requested.
                putBoolForKey(key, request);
                return request;
            } finally {
                realm.close();
            }

        }
    }

    /**
     * True when at least one row of the given model class has the field equal to the value. The
     * field name must exist on that class for the query to run.
     */
    public boolean hasValue(Class cls, String fildName, String filedValue) {

        Realm realm = currentRealm();
        try {
            if (realm.where(cls)
                    .equalTo(fildName, filedValue)
                    .count() > 0) {
                return true;
            }
            return false;
        } finally {
            realm.close();
        }

    }

    /**
     * @param cls        DB table class
     * @param primaryKey table primary key
     * @param <T>        realm model type
     */
    public <T extends RealmModel> void deleteByPrimaryId(final Class cls, final String primaryKey) {
        // Runs synchronously in executeTransaction on the calling thread, unlike the asynchronous
        // helpers below.
        Realm realm = currentRealm();
        try {
            final RealmResults<T> realmResults = realm.where(cls).equalTo("id", primaryKey).findAll();
            if (realmResults == null) return;
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realmResults.deleteLastFromRealm();
                }
            });
        } finally {
            realm.close();
        }

    }

    /**
     * Looks up one row by id on the background thread and passes a detached copy, or null when
     * there is none, to the optional listener.
     */
    public <T extends RealmModel> void executeByPrimaryId(final Class cls, final String id, final OnCompleteListener onCompleteListener) {
        executeTransactionAsync(new LocalFetchTransaction<T>() {
            @Override
            T execute(Realm realm) {
                RealmModel object = realm.where(cls).equalTo("id", id).findFirst();
                if (object != null) {
                    return (T) realm.copyFromRealm(object);
                }
                return null;
            }

            @Override
            void onComplete(boolean success, T resl, Throwable error) {
                if(onCompleteListener != null) {
                    onCompleteListener.onComplete(success, resl, error);
                }
            }
        });

    }

    /**
     * Returns detached copies of every row of the class that has localUpdateTime set, the same
     * marker requireSynchronizing counts.
     */
    public <T extends RealmModel> void executeAllNotUpdated(final Class cls, final OnCompleteListener onCompleteListener) {
        executeTransactionAsync(new LocalFetchTransaction<List<T>>() {
            @Override
            List<T> execute(Realm realm) {
                return realm.copyFromRealm(realm.where(cls).isNotNull("localUpdateTime").findAll());
            }

            @Override
            void onComplete(boolean success, List<T> resl, Throwable error) {
                if(onCompleteListener != null) {
                    onCompleteListener.onComplete(success, resl, error);
                }
            }
        });
    }

    /**
     * Callers subclass this and override onComplete. The constructor and method are
     * package-private, so only code in this package can create or override them.
     */
    public static class OnCompleteListener<T> {
        OnCompleteListener() {
        }

        void onComplete(boolean success, T value, Throwable error) {

        }
    }

    /**
     * Used for writes that report only success; execute runs inside the background transaction.
     */
    private class LocalMutateTransaction {
        void execute(Realm realm) {

        }

        void onComplete(boolean success, Throwable error) {

        }
    }

    /**
     * For work that produces a value. The first executeTransactionAsync overload below stores
     * execute's return in result on the background thread and reads it again in the callback.
     */
    private class LocalFetchTransaction<T> {
        void onComplete(boolean success, T value, Throwable error) {
        }

        T execute(Realm realm) {
            return null;
        }

        /**
         * Carries the value from the background execute to onSuccess or onError. On error it holds
         * whatever was set before the failure, or null.
         */
        T result;
    }

    /**
     * Starts an asynchronous Realm transaction on a fresh instance. onSuccess reports true.
     * onError reports false, and the Throwable is not passed on. If starting the transaction
     * throws, the exception is only printed and the listener is never called.
     */
    private void executeTransactionAsync(final LocalMutateTransaction mutateTransaction) {
        try {
            currentRealm().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    mutateTransaction.execute(realm);
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    mutateTransaction.onComplete(true, null);
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    mutateTransaction.onComplete(false, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same flow as the mutate overload, but passes the stored result and, on failure, the
     * Throwable to onComplete.
     */
    private <T> void executeTransactionAsync(final LocalFetchTransaction<T> transaction) {
        try {
            currentRealm().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    transaction.result = transaction.execute(realm);
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    transaction.onComplete(true, transaction.result, null);
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    transaction.onComplete(false, transaction.result, error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Newest date first
    private class DateComparator implements Comparator<StocktakingDetail> {

        /**
         * Reversed comparison: if s1 is earlier than s2, compareTo on s2 is positive, so s1 sorts
         * after s2.
         */
        @Override
        public int compare(StocktakingDetail s1, StocktakingDetail s2) {
            int i = s2.getDate().compareTo(s1.getDate());
            return i;
        }
    }

    /**
     * Copies the current member's Realm file byte by byte, in 1024-byte chunks, to
     * <memberId>.realm in the public Downloads directory. It returns the absolute path, or null on
     * any IOException.
     */
    public String exportDatabase() {

        try {
            String id = getCurrentMemberId();
            String fileName = id + ".realm";
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            FileOutputStream outputStream = new FileOutputStream(file);
            FileInputStream fileInputStream = new FileInputStream(new File(currentRealm().getConfiguration().getPath()));

            byte[] buffer = new byte[1024];
            int length;
            while ((length = fileInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the Realm named after the current member id, using the shared schema version and
     * Migration. Each member therefore has a separate database file, and each call returns an
     * instance the caller is expected to close.
     */
    public Realm currentRealm() {
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder()
                .schemaVersion(Application.REALM_CURRENT_SCHEMA_VERSION)
                .migration(new Migration())
                .name(getCurrentMemberId() + ".realm")
                .build());
        return realm;

    }
}
