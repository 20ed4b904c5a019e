/*
 * Summarises a year of sales month by month, optionally limited to one product. init first groups
 * the Sale records into the inherited results map by month key. It then walks months 1 to 12,
 * summing each month's sales and profit into a SaleTrend, and finally adds every month into
 * yearlySaleTrend. Profit subtracts a purchase cost worked out from LocalDataManager data and the
 * current member's position code. The section accessors are overridden to read the per-month
 * SaleTrend map instead of the sale lists.
 */
package com.brilaria.IvyCosmetics4Android.container;

import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.LocalDataManager;
import com.brilaria.IvyCosmetics4Android.model.Member;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.ProductPurchasePrice;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

import io.realm.RealmResults;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SaleTrendMonthlyFetchResultContainer extends RealmFetchResultContainer {

    public static class SaleTrend {
        public BigDecimal higherSalesTotalAmount = BigDecimal.ZERO;
        public BigDecimal lowerSalesTotalAmount = BigDecimal.ZERO;
        public BigDecimal profitTotalAmount = BigDecimal.ZERO;

        /**
         * With a product filter, only matching detail lines count: their tax-excluded amount and
         * their tax-included amount after negativeRoundFloor. Without one, the sale's own totals
         * are added.
         */
        void addSale(Sale sale){
            if(mProductId != null) {
                for(SaleDetail saleDetail: sale.getSaleDetails()) {
                    if(saleDetail.getProductId().equals(mProductId)) {
                        higherSalesTotalAmount = higherSalesTotalAmount.add(saleDetail.getAmountExcludingTax());
                        lowerSalesTotalAmount  = lowerSalesTotalAmount.add(NumberUtils.negativeRoundFloor(saleDetail.getTaxIncludedAmount()));
                    }
                }
            }else{
                higherSalesTotalAmount = higherSalesTotalAmount.add(sale.nonDiscountAmount());
                lowerSalesTotalAmount  = lowerSalesTotalAmount.add(sale.taxIncludedTotalAmount());
            }
        }
    }

    private LocalDataManager mLocalDataManager;
    /**
     * It is static so the static nested SaleTrend can read it, and each constructor call
     * overwrites it for every instance.
     */
    private static String mProductId = null;

    private LinkedHashMap<String, SaleTrend> saleTrendResults;
    private SaleTrend yearlySaleTrend;
    private Member mMember;

    public SaleTrendMonthlyFetchResultContainer(LocalDataManager localDataManager, RealmResults mRealmResults, String productId) {
        mLocalDataManager = localDataManager;
        saleTrendResults = new LinkedHashMap<>();
        yearlySaleTrend = new SaleTrend();
        // Captured once here; its position code selects the rates in valuation cases A and C
        // below.
        mMember = localDataManager.getCurrentMember();
        mProductId = productId;

        init(mRealmResults);
    }

    public HashMap<String, SaleTrend> getSaleTrendResults() {
        return saleTrendResults;
    }

    public SaleTrend getYearlySaleTrend() {
        return yearlySaleTrend;
    }

    @Override
    public Integer numberOfSections() {
        return saleTrendResults.keySet().size();
    }

    public SaleTrend saleTrendInSection(Integer inSection) {
        String sectionTitle = keyInSection(inSection);
        return saleTrendResults.get(sectionTitle);
    }

    @Override
    public String keyInSection(Integer inSection) {
        return (String)saleTrendResults.keySet().toArray()[inSection];
    }

    @Override
    protected void init(RealmResults mRealmResults) {
        if(mRealmResults == null) return;

        this.mRealmResults = mRealmResults;
        for (Object realmObject : mRealmResults) {
            Sale sale = (Sale)realmObject;
            Date date = DateUtils.jstTimeDate(sale.getDate());
            put(DateUtils.month(date), sale);
        }

        // Calendar.JANUARY is 0 and DECEMBER is 11, so i runs from 1 to 12. After non-null input
        // every month gets an entry, all zero when it has no sales, so saleTrendResults holds
        // twelve keys in calendar order. A month's sales are found only when DateUtils.month
        // produces the same month-number-plus-suffix key.
        for(int i = Calendar.JANUARY + 1; i <= Calendar.DECEMBER + 1; i++){
            SaleTrend saleTrend = new SaleTrend();
            String key = String.valueOf(i) + "\u6708";

            if(results.containsKey(key)){
                List<Sale> saleList = (List<Sale>) results.get(key);
                for(Sale sale : saleList){
                    saleTrend.addSale(sale);
                    saleTrend.profitTotalAmount = saleTrend.profitTotalAmount.add(calculateProfitTotalAmount(sale));
                }
                // Each month is rounded half up before the yearly sum below, so the yearly figures
                // are totals of rounded months.
                saleTrend.higherSalesTotalAmount = NumberUtils.roundHalfUp(saleTrend.higherSalesTotalAmount);
                saleTrend.lowerSalesTotalAmount = NumberUtils.roundHalfUp(saleTrend.lowerSalesTotalAmount);
                saleTrend.profitTotalAmount = NumberUtils.roundHalfUp(saleTrend.profitTotalAmount);
            }

            saleTrendResults.put(key, saleTrend);
        }

        // Adds into yearlySaleTrend without resetting it, so it relies on init running once per
        // instance.
        for(SaleTrend saleTrend : saleTrendResults.values()){
            yearlySaleTrend.higherSalesTotalAmount = yearlySaleTrend.higherSalesTotalAmount.add(saleTrend.higherSalesTotalAmount);
            yearlySaleTrend.lowerSalesTotalAmount = yearlySaleTrend.lowerSalesTotalAmount.add(saleTrend.lowerSalesTotalAmount);
            yearlySaleTrend.profitTotalAmount = yearlySaleTrend.profitTotalAmount.add(saleTrend.profitTotalAmount);
        }
    }

    /**
     * Appends to the month's list, creating it on that month's first sale; putting an existing key
     * again keeps its position in the LinkedHashMap.
     */
    private void put(String key, Sale value){
        List<Sale> values = (List<Sale>) results.get(key);
        if(values == null) {
            values = new ArrayList<>();
        }
        values.add(value);
        results.put(key, values);
    }

    /**
     * Sums detail profits, applying negativeRoundFloor to the running total after each counted
     * line; with a product filter only that product's lines count.
     */
    private BigDecimal calculateProfitTotalAmount(Sale sale){
        BigDecimal total = BigDecimal.ZERO;

        List<SaleDetail> saleDetailList = sale.getSaleDetails();

        for (SaleDetail saleDetail : saleDetailList){
            if(mProductId != null){
                if(saleDetail.getProductId().equals(mProductId))
                    total = NumberUtils.negativeRoundFloor(total.add(calculateProfitOfSaleDetail(saleDetail)));
            }else
                total = NumberUtils.negativeRoundFloor(total.add(calculateProfitOfSaleDetail(saleDetail)));
        }

        return total;
    }

    private BigDecimal calculateProfitOfSaleDetail(SaleDetail saleDetail){

        // Discount lines carry no profit
        if (saleDetail.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF"))
            return BigDecimal.ZERO;

        // Tax multiplier; for example, a rate of 0.10 gives 1.10.
        BigDecimal taxVal = (BigDecimal.ONE.add(saleDetail.getProductTaxRate()));

        BigDecimal purchaseAmount =  BigDecimal.ZERO;
        BigDecimal purchaseRate = mLocalDataManager.getCurrentProductPurchaseRate(saleDetail.getProductId());

        // With no positive purchase rate the cost stays zero and the whole tax-included amount
        // counts as profit.
        if(purchaseRate.compareTo(BigDecimal.ZERO) > 0) {

            Product currentProd = mLocalDataManager.getProductWherePrimaryId(saleDetail.getProductId());

            String productValuationType = "";
            // A missing product, a null type or any exception leaves the type empty, which selects
            // the default case.
            try { if(currentProd.getValuationType() != null) { productValuationType = currentProd.getValuationType(); } }
            catch (Exception e)
            {   }

            switch (productValuationType) {
                case "A":
                    // The cost uses the member position's rate: price 1000, rate 0.6, quantity 2
                    // and multiplier 1.10 give 1320 before negativeRoundFloor.
                    BigDecimal rate = Customer.PositionCode.positionOfCode(mMember.getPositionCode()).getAaidRate();
                    purchaseAmount = NumberUtils.negativeRoundFloor(
                            saleDetail.getProductPrice().multiply(rate).multiply(saleDetail.getQuantity()).multiply(taxVal));
                    break;
                case "B":
                    BigDecimal rate_B = BigDecimal.ONE;
                    purchaseAmount = NumberUtils.negativeRoundFloor(
                            saleDetail.getProductPrice().multiply(rate_B).multiply(saleDetail.getQuantity()).multiply(taxVal));
                    break;
                case "C":
                    // With a stored purchase price for the position's classification, the cost is
                    // that price times the multiplier, negated for a negative quantity, so
                    // quantity affects only the sign. Without one, the cost falls back to the
                    // default formula.
                    ProductPurchasePrice ppp = mLocalDataManager.getProductPurchasePrice(saleDetail.getProductId(),
                            Customer.PositionCode.positionOfCode(mMember.getPositionCode()).getValueLargeClassification());
                    purchaseAmount =
                            (ppp != null) ?
                                    ((saleDetail.getQuantity()).compareTo(BigDecimal.ZERO) < 0) ?
                                            NumberUtils.negativeRoundFloor(ppp.getProductPrice().multiply(taxVal)).negate()
                                            : NumberUtils.negativeRoundFloor(ppp.getProductPrice().multiply(taxVal))
                                    : NumberUtils.negativeRoundFloor(saleDetail.getProductPrice().multiply(purchaseRate).multiply(saleDetail.getQuantity()).multiply(taxVal));
                    break;
                default:
                    // The cost is price times the product's purchase rate, quantity and
                    // multiplier; for example, 1000 × 0.5 × 1 × 1.10 = 550.
                    purchaseAmount = NumberUtils.negativeRoundFloor(
                            saleDetail.getProductPrice().multiply(purchaseRate).multiply(saleDetail.getQuantity()).multiply(taxVal));
                    break;
            }
        }
        // Profit is the line's tax-included amount minus the purchase cost.
        return (saleDetail.getTaxIncludedAmount().subtract(purchaseAmount));
    }
}
