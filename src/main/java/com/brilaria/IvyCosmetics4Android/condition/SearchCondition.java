/*
 * Describes one search by date range, customer or product. Each constructor fills only the fields
 * its kind needs and gives the search a fresh random UUID. Three methods take a kind and return a
 * filter format with %@ placeholders, a display label or the matching argument array. They must be
 * called with the kind the object was built with, since each reads only that kind's fields.
 * toJSONString serializes the filled fields inside a "search" envelope.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.sql.Date;
import java.util.UUID;

// 検索条件
public class SearchCondition extends Condition {

    // Enums

    // 検索種別
    public enum SearchConditionKind {

        /**
         * Gson writes a constant by its name, such as "DateRange", not through the name or index
         * fields.
         */
        DateRange("DateRange", 0),
        Customer("Customer", 1),
        Product("Product", 2);

        private String name;
        private int index;

        private SearchConditionKind(String kindName, int index) {
            name = kindName;
            this.index = index;
        }

        SearchConditionKind(String kindName) {
            this.name = kindName;
            for (SearchConditionKind kind: SearchConditionKind.values()) {
                if (kind.getName().equals(this.name)) {
                    this.index = kind.getIndex();
                }
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    // Model

    private String id;                      // 検索ID

    // 検索種別ごとに必要最低限のデータを保持する
    @SerializedName("kind")
    private SearchConditionKind kind;
    @SerializedName("customer")
    private Customer customer;
    @SerializedName("product")
    private Product product;
    @SerializedName("start_date")
    private Date startDate;                 // 開始日
    @SerializedName("end_date")
    private Date endDate;                   // 終了日

    // Constructor
    public SearchCondition(Date startDate, Date endDate) {
        super(null);

        id = UUID.randomUUID().toString();  // 検索毎にuuidを振る

        // kind.DateRange reads the static constant through the field, so it works even though kind
        // is still null at this point.
        this.kind = kind.DateRange;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public SearchCondition(Customer customer) {
        super(null);

        id = UUID.randomUUID().toString();  // 検索毎にuuidを振る

        this.kind = kind.Customer;
        this.customer = customer;
    }

    public SearchCondition(Product product) {
        super(null);

        id = UUID.randomUUID().toString();  // 検索毎にuuidを振る

        this.kind = kind.Product;
        this.product = product;
    }

    // FilterCondition処理の為の文字列取得
    public String getConditionString(SearchConditionKind kind) {
        String string = null;
        switch (kind) {
            case DateRange:
                string = "%@ <= date AND date < %@";
                break;
            case Customer:
                string = "customerId = %@";
                break;
            case Product:
                string = "productId = %@";
                break;
            default:
                break;
        }

        return string;
    }

    // 表示用文字列取得
    public String getPredicateFormat(SearchConditionKind kind) {
        String string = null;
        switch (kind) {
            case DateRange:
                string = "("+DateUtils.stringJapaneseFormat(this.startDate)+")~("+DateUtils.stringJapaneseFormat(this.endDate)+")";
                break;
            case Customer:
                string = customer.getName();
                break;
            case Product:
                string = product.getName();
                break;
            default:
                break;
        }

        return string;
    }

    // 検索に必要なオブジェクト
    public Object[] getPredicateArgs(SearchConditionKind kind) {
        Object[] args = null;
        switch (kind) {
            case DateRange:
                args = new Object[] {startDate, endDate};
                break;
            case Customer:
                args = new Object[] {customer.getId()};
                break;
            case Product:
                args = new Object[] {product.getId()};
                break;
            default:
                break;
        }

        return args;
    }

    // GSonエンコード
    @Override
    public String toJSONString() {
        String search = "{ search: ";
        // Only the fields of the chosen kind are non-null, so the others are omitted; customer and
        // product are serialized whole by reflection.
        search += new Gson().toJson(SearchCondition.this, SearchCondition.class);
        search += "}";

        return search;
    }
}
