/*
 * Defines the shared model types for dated records that carry a total price, a payment method and
 * a list of product line items: a Kind enum with four categories, the Dealings interface for a
 * record header, and the DealingDetails interface for each line item. The abstract outer class has
 * no state or behaviour and only groups these nested types. Line-item amounts are BigDecimal,
 * while a header's total price is an int.
 */
package com.brilaria.IvyCosmetics4Android.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public abstract class Dealing {

    public enum Kind {
        SALE,
        STOCKTAKING,
        STOCK_ADJUSTMENT,
        PURCHASE;

        /**
         * Maps each constant to a fixed display label. The switch has a case for all four
         * constants, so the initial empty string is returned only if a constant is added later
         * without a matching case.
         */
        public String getStringFromDealingType() {
            String text = "";

            switch (this) {
                case SALE:
                    text = "売上";
                    break;
                case STOCKTAKING:
                    text = "棚卸";
                    break;
                case STOCK_ADJUSTMENT:
                    text = "調整";
                    break;
                case PURCHASE:
                    text = "仕入";
                    break;
            }

            return text;
        }

    }

    public interface Dealings {

        public String getId();

        public String getOriginalId();

        public String getName(DataManager dataManager);

        public int getTotalPrice();

        public List<DealingDetails> getDealingDetails();

        public Date getDate();

        public String getDateStringYMDFormat();

        public int getMethodOfPayment();

        public Date getUpdatedAt();

        public Date getLocalUpdateTime();

        public Kind getType();

        public boolean isOverWritten(LocalDataManager localDataManager);

        public Dealings cloneWithNewId();

        public Boolean isDeleteCustomer();
    }

    public interface DealingDetails {

        public String getProductCode();

        public String getProductName();

        public String getProductCategoryName();

        public BigDecimal getProductPrice();

        public BigDecimal getProductTaxRate();

        public int getProductTaxationType();

        public BigDecimal getQuantity();

        public BigDecimal getUnitCost();

        public BigDecimal getTax();

        public DealingDetails cloneWithNewDetailId();
    }
}
