/*
 * Holds one sale line, stored through Realm and mapped to JSON by Gson, and works out its unit
 * cost, amount and tax from price, quantity, sale rate and tax rate according to the product's
 * taxation type. Each numeric value is stored as a string in an underscore field. Each BigDecimal
 * getter parses that string again, and each setter writes both forms, so the accessors treat the
 * string as the value. Setting the price or sale rate recomputes unit cost at once, but amount and
 * tax change only when calculateAmount, calculateTax, calculateOtherTax or roundDownTax runs. For
 * 税込 lines, calculateTax replaces the price with a tax-excluded unit cost, so originalValue and
 * intaxValue keep the tax-included figures.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.SaleDetailRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class SaleDetail implements RealmModel, Serializable, Dealing.DealingDetails, SaleDetailRealmProxyInterface {

    /**
     * newSaleDetail and newSaleDetailsWithProduct fill this with a random UUID string.
     */
    @PrimaryKey
    private String id;
    @SerializedName("sale_id")
    private String saleId;

    @SerializedName("row_index")
    private int rowIndex;

    @SerializedName("product_code")
    private String productCode;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("product_name")
    private String productName;
    @SerializedName("product_category_name")
    private String productCategoryName;
    /**
     * Raw value that every calculation resolves through Product.TaxationType.findRaw before
     * choosing its branch.
     */
    @SerializedName("product_taxation_type")
    private int productTaxationType;

    /**
     * Gson maps product_price onto this BigDecimal, but getProductPrice re-reads _product_price.
     * This field only caches the last value read or set.
     */
    @SerializedName("product_price")
    private BigDecimal productPrice;
    /**
     * String form that the accessors write and parse. Every numeric field below follows the same
     * BigDecimal and string pairing.
     */
    private String _product_price;

    @SerializedName("product_tax_rate")
    private BigDecimal productTaxRate;
    private String _product_tax_rate;

    @SerializedName("unit_cost")
    private BigDecimal unitCost;
    private String _unit_cost;

    @SerializedName("sale_rate")
    private BigDecimal saleRate;
    private String _sale_rate;

    private BigDecimal amount;
    private String _amount;

    private BigDecimal quantity;
    private String _quantity;

    private BigDecimal tax;
    private String _tax;

    @SerializedName("local_update_time")
    private Date localUpdateTime;

    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("soft_deleted_at")
    private Date softDeletedAt;

    @SerializedName("created_at")
    private Date createdAt;

    @Ignore
    private Product product;

    /**
     * Zero means not yet captured. The 税込 branches of calculateTax and calculateOtherTax copy the
     * current product price into it on their first run, and setOriginalValue can preset it.
     */
    private BigDecimal originalValue;//商品マスターで登録された販売価格
    /**
     * Recomputed as originalValue times sale rate on every 税込 tax calculation. calculateAmount
     * uses productPrice instead while this is zero.
     */
    private BigDecimal intaxValue;//販売価格に掛率を適用した税込み単価

    /**
     * For 税込 lines, this picks whether amount is built from intaxValue (true, the default) or from
     * originalValue (false).
     */
    private boolean isUsingSaleRate;

    /**
     * Seeds every numeric string so each getter has text to parse on a fresh object. Sale rate 1.0
     * makes unit cost equal the rounded price until another rate is set, and the tax rate starts
     * at 0.08.
     */
    public SaleDetail() {
        // A Realm proxy subclass overrides the realmSet$ methods called below, so its object
        // context must be injected before they run.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$_product_price("0");
        realmSet$_quantity("0");
        realmSet$_unit_cost("0.0");
        realmSet$_sale_rate("1.0");
        realmSet$_amount("0");
        realmSet$_product_tax_rate("0.08");
        realmSet$_tax("0");
        // Zero, not null, marks these as unset; the 税込 branches test them with compareTo against
        // zero.
        originalValue = BigDecimal.ZERO;
        intaxValue = BigDecimal.ZERO;
        isUsingSaleRate = true;
    }




    /**
     * Returns a line with only a random UUID id set and all of the constructor's defaults:
     * quantity 0, sale rate 1.0, tax rate 0.08.
     */
    public static SaleDetail newSaleDetail() {
        SaleDetail saleDetail = new SaleDetail();
        saleDetail.setId(UUID.randomUUID().toString());
        return saleDetail;
    }

    /**
     * setProduct must come before setProductPrice, because setProductPrice runs calculateUnitCost,
     * which reads the product's valuation type. With the default sale rate of 1.0, a price of 1200
     * gives unit cost roundHalfUp(1200 × 1.0) = 1200, unless the valuation type is "C". Amount and
     * tax stay zero until a calculate method runs.
     */
    public static SaleDetail newSaleDetailsWithProduct(Product product) {
        SaleDetail saleDetail = new SaleDetail();
        saleDetail.setId(UUID.randomUUID().toString());
        saleDetail.setProductId(product.getId());
        saleDetail.setProductTaxationType(product.getTaxationType());
        saleDetail.setProductName(product.getName());
        saleDetail.setProductCode(product.getCode());
        saleDetail.setProductCategoryName(product.getProductCategoryName());
        saleDetail.setProduct(product);
        saleDetail.setProductTaxRate(product.getTaxRate());
        saleDetail.setProductPrice(product.getPrice());

        return saleDetail;
    }

    /**
     * Builds a line not tied to a product master. The all-F product id lets calculateUnitCost skip
     * the product lookup, and the memo becomes the product name. The three values are stored as
     * raw strings with no parsing, so they must be text NumberUtils.bigDecimal can read later.
     */
    public static SaleDetail otherSaleDetail(String unitCost, String amount, String quantity, String memo) {

        SaleDetail saleDetail = new SaleDetail();
        saleDetail.setProductId("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF");
        saleDetail.setProductName(memo);
        saleDetail.setProductCode("0000");
        saleDetail.setProductCategoryName("その他商品");
        // The unitCost argument becomes the product price. setOtherSaleRate and calculateOtherTax
        // later derive the stored unit cost from it.
        saleDetail.realmSet$_product_price(unitCost);
        saleDetail.realmSet$_amount(amount);
        saleDetail.realmSet$_quantity(quantity);

        return saleDetail;
    }

    //金額合計（税抜き）
    public BigDecimal getDiscountAmount() {
        // 商品税区分ごとの計算
        BigDecimal discountAmount = BigDecimal.ZERO;
        // For 税抜, returns unit cost times quantity, unrounded. For 税込, returns the stored amount
        // divided by one plus the tax rate. Any other type returns zero.
        switch (Product.TaxationType.findRaw(this.realmGet$productTaxationType())) {
            case 税抜:
                //直接入力税抜きできます
                discountAmount =  this.getUnitCost().multiply(this.getQuantity());
                break;
            // Example: amount 1080 at rate 0.08 gives 1080 / 1.08 = 1000. Non-negative results go
            // through roundCeiling and negative ones through roundFloor.
            case 税込:
                //入力された単価は税込みなので、税抜きに変換します
                BigDecimal analyticIntaxAmount = NumberUtils.divide(this.getAmount(), BigDecimal.ONE.add(this.getProductTaxRate())); // 税抜き、割り戻し再計算
                // round off
                discountAmount = analyticIntaxAmount
                        .compareTo(BigDecimal.ZERO) >= 0 ? NumberUtils.roundCeiling(analyticIntaxAmount) : NumberUtils.roundFloor(analyticIntaxAmount);
                break;
            default:
                //その他のパターン
                break;
        }
        return discountAmount;
    }


    /**
     * Sets amount from price and quantity. For 税込 it prefers intaxValue (with a sale rate) or
     * originalValue (without), because calculateTax replaces productPrice with a tax-excluded
     * value. It falls back to productPrice while those are still zero. Other types leave amount
     * unchanged.
     */
    public void calculateAmount() {
        //実商品マスタ
        // 商品税区分ごとの計算
        switch (Product.TaxationType.findRaw(this.realmGet$productTaxationType())) {
            // calculateTax never rewrites the price for these types, so the price is used as
            // stored: price 500 × quantity 3 = 1500.
            case 税抜:
            case 非課税:
            case 不課税:
                this.setAmount(this.getProductPrice().multiply(this.getQuantity()));
                break;
            case 税込:
                // intaxValue already includes the sale rate: originalValue 1080 at rate 0.5 gives
                // intaxValue 540, so quantity 2 yields amount 1080.
                if(isUsingSaleRate()){
                    //掛率使用
                    this.setAmount((this.intaxValue.compareTo(BigDecimal.ZERO) != 0 ? this.intaxValue : this.getProductPrice()).multiply(this.getQuantity()));
                }else{//掛率未使用
                    // Without the sale rate, the tax-included master price is used directly: 1080
                    // × 2 = 2160.
                    if (this.originalValue.compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal unitCost = this.originalValue;//税込み単価
                        this.setAmount(unitCost.multiply(this.getQuantity()));//税込み金額
                    }else {
                        this.setAmount(this.getProductPrice().multiply(this.getQuantity()));
                    }
                }
                break;
            default:
                //その他のパターン
                break;
        }
    }

    /**
     * Unit cost is price times sale rate passed through NumberUtils.roundHalfUp, e.g. 1000 × 0.75
     * = 750. It needs a non-null product id. Lines with a real product id keep their unit cost
     * when the valuation type is "C"; all-F lines always recompute without reading product.
     */
    private void calculateUnitCost() {
        //実商品マスタ
        if (!realmGet$productId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF")) {
            if (!"C".equals(product.getValuationType())) {
                this.setUnitCost(NumberUtils.roundHalfUp(this.getProductPrice().multiply(this.getSaleRate())));
            }
        } else {
            this.setUnitCost(NumberUtils.roundHalfUp(this.getProductPrice().multiply(this.getSaleRate())));
        }
    }


    //金額合計（税抜き）
    public BigDecimal getAmountExcludingTax() {
        // 商品税区分ごとの計算
        BigDecimal amount = this.getAmount();

        // Unlike getDiscountAmount, this starts from the stored amount for every type. A 税込 amount
        // is divided by one plus the tax rate (1080 at 0.08 gives 1000), using roundCeiling for
        // non-negative and roundFloor for negative results. Any other type returns the amount
        // through roundFloor.
        if(this.realmGet$productTaxationType() == Product.TaxationType.税込.getRawValue()){
            BigDecimal analyticIntaxAmount = NumberUtils.divide(amount, BigDecimal.ONE.add(this.getProductTaxRate())); // 税抜き、割り戻し再計算

            if (analyticIntaxAmount.compareTo(BigDecimal.ZERO) < 0) {
                amount = NumberUtils.roundFloor(analyticIntaxAmount);
            } else {
                amount = NumberUtils.roundCeiling(analyticIntaxAmount);

            }
        }else{
            amount = NumberUtils.roundFloor(amount);
        }
        return amount;
    }

    /**
     * Applies roundFloor to the stored amount whatever the taxation type, so for 税込 lines the
     * result still includes tax.
     */
    public BigDecimal getExcludingTax() {
        BigDecimal amount = this.getAmount();
        return NumberUtils.roundFloor(amount);
    }

    /**
     * For 税抜, tax is the unrounded getDiscountAmount times the tax rate. For 税込, price, unit cost
     * and amount are rewritten before tax is derived. Every other type gets zero tax.
     */
    public void calculateTax() {
        switch (Product.TaxationType.findRaw(this.realmGet$productTaxationType())) {
            case 税抜:
                this.setTax(this.getDiscountAmount().multiply(this.getProductTaxRate()));
                break;
            case 税込:
                //入力された単価は税込みなので、税抜きに変換します
                BigDecimal analyticIntaxAmount;
                // The tax-included price is captured only once. After the first run, productPrice
                // holds a tax-excluded value, so reading it again would remove tax a second time.
                if(this.originalValue.compareTo(BigDecimal.ZERO) == 0){
                    this.originalValue = this.getProductPrice();//税込み
                }
                BigDecimal unitCost = this.originalValue;//税込み単価
                this.intaxValue = this.originalValue.multiply(this.getSaleRate());
                // Example: original 1080 × rate 0.5 = 540, and 540 / 1.08 = 500, which becomes the
                // tax-excluded unit price.
                analyticIntaxAmount = NumberUtils.divide(unitCost.multiply(this.getSaleRate()), BigDecimal.ONE.add(this.getProductTaxRate())); // 税抜き、割り戻し再計算
                // round off
                if (analyticIntaxAmount.compareTo(BigDecimal.ZERO) < 0) {
                    unitCost = NumberUtils.roundFloor(analyticIntaxAmount);
                } else {
                    unitCost = NumberUtils.roundCeiling(analyticIntaxAmount);
                }
                // setProductPrice runs calculateUnitCost, so setUnitCost must follow it to leave
                // the tax-excluded value as the unit cost.
                this.setProductPrice(unitCost);
                this.setUnitCost(unitCost);

                // calculateAmount reads intaxValue or originalValue, both set above, because
                // productPrice is now tax-excluded. With quantity 2 the amount becomes 1080.
                this.calculateAmount();

                BigDecimal amount = this.getAmount();//詳細金額合計
                analyticIntaxAmount = NumberUtils.divide(amount,BigDecimal.ONE.add(this.getProductTaxRate())); // 税抜き、割り戻し再計算
                // round off
                BigDecimal excludingTax = BigDecimal.ZERO;
                if (analyticIntaxAmount.compareTo(BigDecimal.ZERO) >= 0) { // 0以上
                    excludingTax = NumberUtils.roundCeiling(analyticIntaxAmount);
                } else {
                    excludingTax = NumberUtils.roundFloor(analyticIntaxAmount);
                }
                // Tax is what remains after the rounded tax-excluded part: 1080 −
                // roundCeiling(1080 / 1.08) = 1080 − 1000 = 80. getDiscountAmount plus this tax
                // therefore returns the amount.
                BigDecimal tax = this.getAmount().subtract(excludingTax);
                this.setTax(tax);
                break;

            default:
                this.setTax(BigDecimal.ZERO);
                break;
        }
    }


    //その他商品の場合の再計算
    public void calculateOtherTax() {
        // Same rules as calculateTax, except the 税込 branch leaves productPrice untouched. It sets
        // unit cost and amount directly, picking the sale-rate or the original figures by
        // isUsingSaleRate.
        switch (Product.TaxationType.findRaw(this.realmGet$productTaxationType())) {
            case 税抜:
                this.setTax(this.getDiscountAmount().multiply(this.getProductTaxRate()));
                break;
            case 税込:


                //入力された単価は税込みなので、税抜きに変換します
                BigDecimal analyticOriginalAmount;
                // As in calculateTax, the tax-included price is captured only while originalValue
                // is still zero.
                if(this.originalValue.compareTo(BigDecimal.ZERO) == 0){
                    this.originalValue = this.getProductPrice();//税込み
                }
                this.intaxValue = this.originalValue.multiply(this.getSaleRate());

                analyticOriginalAmount = NumberUtils.divide(this.originalValue, BigDecimal.ONE.add(this.getProductTaxRate())); // 税抜き、割り戻し再計算

                BigDecimal analyticIntaxAmount;
                analyticIntaxAmount = NumberUtils.divide(this.intaxValue, BigDecimal.ONE.add(this.getProductTaxRate())); // 税抜き、割り戻し再計算

                // round off
                BigDecimal unitCostIntax = BigDecimal.ZERO;
                BigDecimal unitCostOriginal = BigDecimal.ZERO;
                // Only the sale-rate figure decides the rounding direction for both values.
                // Example: original 1080, rate 0.5, tax 0.08 gives unitCostIntax 500 and
                // unitCostOriginal 1000.
                if (analyticIntaxAmount.compareTo(BigDecimal.ZERO) < 0) {
                    unitCostIntax = NumberUtils.roundFloor(analyticIntaxAmount);
                    unitCostOriginal = NumberUtils.roundFloor(analyticOriginalAmount);
                } else {
                    unitCostIntax = NumberUtils.roundCeiling(analyticIntaxAmount);
                    unitCostOriginal = NumberUtils.roundCeiling(analyticOriginalAmount);
                }
                BigDecimal unitCost = BigDecimal.ZERO;
                BigDecimal amount = BigDecimal.ZERO;
                // With quantity 2, the amount is 540 × 2 = 1080 when the sale rate is used, or
                // 1080 × 2 = 2160 when it is not.
                if(isUsingSaleRate()){
                    //掛率使用
                    this.setUnitCost(unitCostIntax);//税抜き単価（掛率あり）
                    this.setAmount(this.intaxValue.multiply(this.getQuantity()));
                }else{//掛率未使用
                    this.setUnitCost(unitCostOriginal);//税抜き単価（掛率なし）
                    this.setAmount(this.originalValue.multiply(this.getQuantity()));

                }

                BigDecimal excludingTax = BigDecimal.ZERO;
                amount = this.getAmount();//詳細金額合計
                analyticIntaxAmount = NumberUtils.divide(amount,BigDecimal.ONE.add(this.getProductTaxRate())); // 税抜き、割り戻し再計算
                // round off
                if (analyticIntaxAmount.compareTo(BigDecimal.ZERO) >= 0) { // 0以上
                    excludingTax = NumberUtils.roundCeiling(analyticIntaxAmount);
                } else {
                    excludingTax = NumberUtils.roundFloor(analyticIntaxAmount);
                }

                // Same remainder rule as calculateTax: 2160 − roundCeiling(2160 / 1.08) = 2160 −
                // 2000 = 160.
                BigDecimal tax = this.getAmount().subtract(excludingTax);
                this.setTax(tax);
                break;

            default:
                this.setTax(BigDecimal.ZERO);
                break;
        }
    }

    /**
     * Rounds tax and amount in place through getRoundDownTax; price and unit cost are left as they
     * are.
     */
    public void roundDownTax() {
        // round off
        BigDecimal tax = getRoundDownTax(this.getTax());
        BigDecimal amount = getRoundDownTax(this.getAmount());
        this.setTax(tax);
        this.setAmount(amount);
    }

    /**
     * Applies roundFloor to zero and positive values and roundCeiling to negatives. This is the
     * opposite pairing from the tax-excluded calculations, which use roundCeiling for non-negative
     * results.
     */
    private BigDecimal getRoundDownTax(BigDecimal value) {
        // round off
        BigDecimal result = BigDecimal.ZERO;
        if (value.compareTo(BigDecimal.ZERO) >= 0) {
            result = NumberUtils.roundFloor(value);
        } else {
            result = NumberUtils.roundCeiling(value);
        }
        return result;
    }


    @Override
    public Dealing.DealingDetails cloneWithNewDetailId() {
        return null;
    }

    /**
     * 税込み金額合計
     */
    public BigDecimal getTaxIncludedAmount() {
        // For a 税込 line after calculateTax, this equals the stored amount, e.g. 1000 + 80 = 1080.
        // For 税抜 it is unit cost × quantity plus the tax from calculateTax.
        return getDiscountAmount().add(getTax());
    }
    // - getter/setter/init -----------------------------------------------------------------------

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getSaleId() {
        return realmGet$saleId();
    }

    public void setSaleId(String saleId) {
        realmSet$saleId(saleId);
    }

    public int getRowIndex() {
        return realmGet$rowIndex();
    }

    public void setRowIndex(int rowIndex) {
        realmSet$rowIndex(rowIndex);
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getProductId() {
        return realmGet$productId();
    }

    public void setProductId(String productId) {
        realmSet$productId(productId);
    }

    @Override
    public String getProductName() {
        return realmGet$productName();
    }

    public void setProductName(String productName) {
        realmSet$productName(productName);
    }

    @Override
    public BigDecimal getProductPrice() {
        // Each call parses _product_price again and overwrites the cached field. The quantity,
        // unit cost, sale rate, amount, tax rate and tax getters work the same way.
        this.productPrice = NumberUtils.bigDecimal(realmGet$_product_price());
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
        realmSet$_product_price(productPrice.toString());
        // Unit cost follows the new price at once; amount and tax stay as they were until a
        // calculate method runs.
        this.calculateUnitCost();
    }

    @Override
    public String getProductCode() {
        return realmGet$productCode();
    }

    public void setProductCode(String productCode) {
        realmSet$productCode(productCode);
    }

    @Override
    public String getProductCategoryName() {
        return realmGet$productCategoryName();
    }

    public void setProductCategoryName(String productCategoryName) {
        realmSet$productCategoryName(productCategoryName);
    }

    @Override
    public BigDecimal getQuantity() {
        this.quantity = NumberUtils.bigDecimal(realmGet$_quantity());
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
        realmSet$_quantity(quantity.toString());
    }

    @Override
    public BigDecimal getUnitCost() {
        this.unitCost = NumberUtils.bigDecimal(realmGet$_unit_cost());
        return unitCost;
    }

    /**
     * Writes unit cost only; price, amount and tax are not recomputed.
     */
    public void setUnitCost(BigDecimal unitCost) {

        this.unitCost = unitCost;
        realmSet$_unit_cost(unitCost.toString());
    }

    public BigDecimal getSaleRate() {
        this.saleRate = NumberUtils.bigDecimal(realmGet$_sale_rate());
        return saleRate;
    }


    /**
     * Recomputes unit cost through calculateUnitCost, so the all-F id and valuation-type rules
     * apply. Example: price 1000 at rate 0.8 gives 800.
     */
    public void setSaleRate(BigDecimal saleRate) {
        this.saleRate = saleRate;
        realmSet$_sale_rate(saleRate.toString());
        this.calculateUnitCost();
    }

    /**
     * Like setSaleRate, but it always recomputes unit cost from price × rate without consulting
     * productId or product.
     */
    public void setOtherSaleRate(BigDecimal saleRate) {
        this.saleRate = saleRate;
        realmSet$_sale_rate(saleRate.toString());
        this.setUnitCost(NumberUtils.roundHalfUp(this.getProductPrice().multiply(this.getSaleRate())));
    }


    public BigDecimal getAmount() {
        this.amount = NumberUtils.bigDecimal(realmGet$_amount());
        return amount;
    }

    /**
     * calculateAmount, calculateTax, calculateOtherTax and roundDownTax also overwrite this value.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
        realmSet$_amount(amount.toString());
    }

    @Override
    public int getProductTaxationType() {
        return realmGet$productTaxationType();
    }

    public void setProductTaxationType(int productTaxationType) {
        realmSet$productTaxationType(productTaxationType);
    }

    @Override
    public BigDecimal getProductTaxRate() {
        this.productTaxRate = NumberUtils.bigDecimal(realmGet$_product_tax_rate());
        return productTaxRate;
    }

    public void setProductTaxRate(BigDecimal productTaxRate) {
        this.productTaxRate = productTaxRate;
        realmSet$_product_tax_rate(productTaxRate.toString());
    }

    @Override
    public BigDecimal getTax() {
        this.tax = NumberUtils.bigDecimal(realmGet$_tax());
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
        realmSet$_tax(tax.toString());
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public void setUpdatedAt(Date updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    public Date getSoftDeletedAt() {
        return realmGet$softDeletedAt();
    }

    public void setSoftDeletedAt(Date softDeletedAt) {
        realmSet$softDeletedAt(softDeletedAt);
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }


    public boolean isUsingSaleRate() {
        return isUsingSaleRate;
    }

    public void setUsingSaleRate(boolean usingSaleRate) {
        isUsingSaleRate = usingSaleRate;
    }

    /**
     * A non-zero preset makes the 税込 calculations use this value instead of capturing
     * productPrice.
     */
    public void setOriginalValue(BigDecimal originalValue) {
        this.originalValue = originalValue;
    }

    /**
     * Plain field accessors required by the proxy interface. A Realm-managed proxy overrides them
     * to read and write the database, which is why the public accessors call these rather than the
     * fields.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$saleId() {
        return saleId;
    }

    @Override
    public int realmGet$rowIndex() {
        return rowIndex;
    }

    @Override
    public String realmGet$productCode() {
        return productCode;
    }

    @Override
    public String realmGet$productId() {
        return productId;
    }

    @Override
    public String realmGet$productName() {
        return productName;
    }

    @Override
    public String realmGet$productCategoryName() {
        return productCategoryName;
    }

    @Override
    public int realmGet$productTaxationType() {
        return productTaxationType;
    }

    @Override
    public String realmGet$_product_price() {
        return _product_price;
    }

    @Override
    public String realmGet$_product_tax_rate() {
        return _product_tax_rate;
    }

    @Override
    public String realmGet$_unit_cost() {
        return _unit_cost;
    }

    @Override
    public String realmGet$_sale_rate() {
        return _sale_rate;
    }

    @Override
    public String realmGet$_amount() {
        return _amount;
    }

    @Override
    public String realmGet$_quantity() {
        return _quantity;
    }

    @Override
    public String realmGet$_tax() {
        return _tax;
    }

    @Override
    public Date realmGet$localUpdateTime() {
        return localUpdateTime;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public Date realmGet$softDeletedAt() {
        return softDeletedAt;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    /**
     * These setters store values as given. Numeric strings are parsed only when a BigDecimal
     * getter reads them.
     */
    @Override
    public void realmSet$id(String value) {
        id = value;
    }

    @Override
    public void realmSet$saleId(String value) {
        saleId = value;
    }

    @Override
    public void realmSet$rowIndex(int value) {
        rowIndex = value;
    }

    @Override
    public void realmSet$productCode(String value) {
        productCode = value;
    }

    @Override
    public void realmSet$productId(String value) {
        productId = value;
    }

    @Override
    public void realmSet$productName(String value) {
        productName = value;
    }

    @Override
    public void realmSet$productCategoryName(String value) {
        productCategoryName = value;
    }

    @Override
    public void realmSet$productTaxationType(int value) {
        productTaxationType = value;
    }

    @Override
    public void realmSet$_product_price(String value) {
        _product_price = value;
    }

    @Override
    public void realmSet$_product_tax_rate(String value) {
        _product_tax_rate = value;
    }

    @Override
    public void realmSet$_unit_cost(String value) {
        _unit_cost = value;
    }

    @Override
    public void realmSet$_sale_rate(String value) {
        _sale_rate = value;
    }

    @Override
    public void realmSet$_amount(String value) {
        _amount = value;
    }

    @Override
    public void realmSet$_quantity(String value) {
        _quantity = value;
    }

    @Override
    public void realmSet$_tax(String value) {
        _tax = value;
    }

    /**
     * localUpdateTime has no public getter or setter here and is reached only through this pair.
     */
    @Override
    public void realmSet$localUpdateTime(Date value) {
        localUpdateTime = value;
    }

    @Override
    public void realmSet$updatedAt(Date value) {
        updatedAt = value;
    }

    @Override
    public void realmSet$softDeletedAt(Date value) {
        softDeletedAt = value;
    }

    @Override
    public void realmSet$createdAt(Date value) {
        createdAt = value;
    }
}
