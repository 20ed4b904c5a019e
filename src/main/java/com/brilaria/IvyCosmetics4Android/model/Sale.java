/*
 * Holds one sale record that is stored through Realm, mapped from JSON by Gson's serialized names,
 * and shown as a Dealing.Dealings entry. Every public getter and setter goes through the
 * realmGet$/realmSet$ accessors, so a Realm proxy subclass can reroute them while plain instances
 * just use the fields. Money totals are persisted as strings and turned into BigDecimal on each
 * read, and the detail and receipt lists are Realm lists. Totals over the detail rows, rounding,
 * payment method and customer lookups are computed from those stored fields on demand.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.SaleRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Sale implements RealmModel, Serializable, Dealing.Dealings, SaleRealmProxyInterface {
	private String id;

	@SerializedName("customer_id")
	private String customerId;

	@SerializedName("created_at")
	private Date createdAt;

	@SerializedName("soft_deleted_at")
	private  Date softDeletedAt;

	@SerializedName("updated_at")
	private  Date updatedAt;

	/**
	 * BigDecimal copy of _totalAmount; getTotalAmount overwrites it from the string on every call,
	 * so it is never the source of truth.
	 */
	@SerializedName("total_amount")
	private BigDecimal totalAmount;

	@SerializedName("total_tax")
	private BigDecimal totalTax;

	private Date date;

	@SerializedName(value = "sale_details")
	private RealmList<SaleDetail> saleDetails;

	private RealmList<Receipt> receipts;

	private Date localUpdateTime;

	@SerializedName("original_sale_id")
	private String originalSaleId;

	// Persisted string forms of totalAmount and totalTax
	private String _totalAmount;
	private String _totalTax;
	private Customer customer;

	/**
	 * Proxy instances get their Realm object context injected before any accessor runs, and
	 * originalSaleId starts as an empty string rather than null.
	 */
	public Sale() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		setOriginalSaleId("");
	}

	/**
	 * Use this for a brand-new sale: the no-arg constructor leaves id null, while this assigns a
	 * random UUID string.
	 */
	public static Sale newSale() {
		Sale sale = new Sale();
		sale.setId(UUID.randomUUID().toString());

		return sale;
	}

	/**
	 * Rewrites both stored totals in place, each passed through getRoundDownTax; both totals must
	 * already be set.
	 */
	public void roundDownTax() {
		BigDecimal roundDownTotalTax = getRoundDownTax(getTotalTax());
		BigDecimal roundDownTotalAmount = getRoundDownTax(getTotalAmount());

		setTotalTax(roundDownTotalTax);
		setTotalAmount(roundDownTotalAmount);
	}

	/**
	 * Zero and positive values go through NumberUtils.roundFloor and negative values through
	 * roundCeiling, so a total of 0 takes the floor branch.
	 */
	private BigDecimal getRoundDownTax(BigDecimal tax) {
		BigDecimal roundDownTax;

		if(tax.compareTo(BigDecimal.ZERO)>=0) {
			roundDownTax = NumberUtils.roundFloor(tax);
		} else {
			roundDownTax = NumberUtils.roundCeiling(tax);
		}

		return roundDownTax;
	}

	public void setLocalUpdateTime() {
	    setLocalUpdateTime(new Date());
    }

	@Override
	public String getId() {
		return realmGet$id();
	}

	public void setId(String id) {
		realmSet$id(id);
	}

	public String getCustomerId() {
		return realmGet$customerId();
	}

	public void setCustomerId(String customerId) {
		realmSet$customerId(customerId);
	}

	@Override
	public Date getDate() {
		return realmGet$date();
	}

	public void setDate(Date date) {
		realmSet$date(date);
	}

	/**
	 * Parses the persisted string on every call and caches the result in totalTax; setTotalTax
	 * writes both forms so they stay in step.
	 */
	public BigDecimal getTotalTax() {
		totalTax = NumberUtils.bigDecimal(realmGet$_totalTax());
		return totalTax;
	}

	public void setTotalTax(BigDecimal totalTax) {
		this.totalTax = totalTax;
		realmSet$_totalTax(totalTax.toString());
	}

	public BigDecimal getTotalAmount() {
		totalAmount = NumberUtils.bigDecimal(realmGet$_totalAmount());
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
		realmSet$_totalAmount(totalAmount.toString());
	}

	public String getOriginalSaleId() {
		return realmGet$originalSaleId();
	}

	public void setOriginalSaleId(String originalSaleId) {
		realmSet$originalSaleId(originalSaleId);
	}

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

	public Date getSoftDeletedAt() {
		return realmGet$softDeletedAt();
	}

	public void setSoftDeletedAt(Date softDeletedAt) {
		realmSet$softDeletedAt(softDeletedAt);
	}

	/**
	 * When no server-side updatedAt is stored, the locally recorded update time is returned
	 * instead, which may itself be null.
	 */
	@Override
	public Date getUpdatedAt() {
		if (realmGet$updatedAt() == null) {
			return getLocalUpdateTime();
		}
		return realmGet$updatedAt();
	}

	public void setUpdatedAt(Date updatedAt) {
		realmSet$updatedAt(updatedAt);
	}

    /**
     * Only unmanaged lists are sorted, in place and ascending by row index; a managed Realm list
     * is returned in its stored order, and a null list is returned as null.
     */
    public RealmList<SaleDetail> getSaleDetails() {
		if (realmGet$saleDetails() != null && !realmGet$saleDetails().isManaged()) {
			Collections.sort(realmGet$saleDetails(), new Sort(Sort.SortType.RowIndex));
		}
		return realmGet$saleDetails();
    }

	public void setSaleDetails(RealmList<SaleDetail> saleDetails) {
        realmSet$saleDetails(saleDetails);
    }

    public RealmList<Receipt> getReceipts() {
        return realmGet$receipts();
    }

    public void setReceipts(RealmList<Receipt> receipts) {
        realmSet$receipts(receipts);
    }

    @Override
    public Date getLocalUpdateTime() {
        return realmGet$localUpdateTime();
    }

    public void setLocalUpdateTime(Date localUpdateTime) {
        realmSet$localUpdateTime(localUpdateTime);
    }

	public Customer getCustomer() {
		return realmGet$customer();
	}

	public void setCustomer(Customer customer) {
		realmSet$customer(customer);
	}

    @Override
    public String getDateStringYMDFormat() {
        return DateUtils.jstTimeString(getDate());
    }

    @Override
    public Dealing.Kind getType() {
        return Dealing.Kind.SALE;
    }

    /**
     * Resolves the customer by customerId through the local store rather than the linked customer
     * field, and gives an empty string when no match is found.
     */
    @Override
    public String getName(DataManager dataManager) {
		LocalDataManager local = dataManager.getLocalDataManager();
		Customer customer = local.fetchCustomerById(realmGet$customerId());
		if (customer != null) {
			return customer.getName();
		}

		return "";
    }

    @Override
    public int getTotalPrice() {
        return getTotalAmount().intValue();
    }

    @Override
    public String getOriginalId() {
        return realmGet$originalSaleId();
    }

    @Override
    public List<Dealing.DealingDetails> getDealingDetails() {
        List<Dealing.DealingDetails> details = new ArrayList<>();
        for (SaleDetail detail : getSaleDetails()) {
            details.add(detail);
        }
        return details;
    }

    @Override
    public boolean isOverWritten(LocalDataManager localDataManager) {
		// Passes this class, the field name originalSaleId and this sale's id to hasValue, so the
		// answer depends on another stored sale pointing back at this one.
		return localDataManager.hasValue(this.getClass(), "originalSaleId", realmGet$id());
	}

	public BigDecimal nonDiscountAmount() {
		// Starts from zero, so a sale with no detail rows yields BigDecimal.ZERO; reading the raw
		// list skips the sort, which does not change a sum.
		BigDecimal amount = BigDecimal.ZERO;

		for (SaleDetail detail : (RealmList<SaleDetail>) realmGet$saleDetails()) {
			// Shipping fee rows are excluded
			if (detail.getProductName().equals("\u9001\u6599")) {
				continue;
			}

			amount = amount.add(detail.getAmountExcludingTax());
		}

		return amount;
	}

	public BigDecimal taxIncludedTotalAmount() {
		// Sums tax-included amounts while skipping the same product-name rows as
		// nonDiscountAmount; rounding is applied once to the sum, not per row.
		BigDecimal amount = BigDecimal.ZERO;
		for (SaleDetail detail : (RealmList<SaleDetail>) realmGet$saleDetails()) {
			if (detail.getProductName().equals("\u9001\u6599")) {
				continue;
			}
			amount = amount.add(detail.getTaxIncludedAmount());
		}

		amount = NumberUtils.negativeRoundFloor(amount);

		return amount;
	}

	@Override
	public int getMethodOfPayment() {
		// Each receipt overwrites the value, so the payment of the last receipt in list order
		// wins; a null or empty list gives 0.
		int paymentMethod = 0;
		if (getReceipts() == null) {
			return paymentMethod;
		}
		for (Receipt receipt : getReceipts()) {
			paymentMethod = receipt.getPayment();
		}
		return paymentMethod;
	}

	@Override
	public  Boolean isDeleteCustomer(){
		// A missing linked customer counts as not deleted; otherwise any soft-delete timestamp on
		// the customer makes this true.
		if(getCustomer() == null){
			return false;
		}
		return (getCustomer().getSoftDeletedAt() != null);
	}

	public int getProductTaxationType() {
		return 0;
	}

	@Override
	public Dealing.Dealings cloneWithNewId() {
		return null;
	}

	/**
	 * Plain field accessors satisfying SaleRealmProxyInterface; the public getters and setters
	 * above call these instead of touching fields directly.
	 */
	@Override
	public String realmGet$_totalAmount() {
		return _totalAmount;
	}

	@Override
	public String realmGet$_totalTax() {
		return _totalTax;
	}

	@Override
	public Date realmGet$createdAt() {
		return createdAt;
	}

	@Override
	public Customer realmGet$customer() {
		return customer;
	}

	@Override
	public String realmGet$customerId() {
		return customerId;
	}

	@Override
	public Date realmGet$date() {
		return date;
	}

	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public Date realmGet$localUpdateTime() {
		return localUpdateTime;
	}

	@Override
	public String realmGet$originalSaleId() {
		return originalSaleId;
	}

	@Override
	public RealmList realmGet$receipts() {
		return receipts;
	}

	@Override
	public RealmList realmGet$saleDetails() {
		return saleDetails;
	}

	@Override
	public Date realmGet$softDeletedAt() {
		return softDeletedAt;
	}

	@Override
	public Date realmGet$updatedAt() {
		return updatedAt;
	}

	@Override
	public void realmSet$_totalAmount(String totalAmount) {
		_totalAmount = totalAmount;
	}

	@Override
	public void realmSet$_totalTax(String totalTax) {
		_totalTax = totalTax;
	}

	@Override
	public void realmSet$createdAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	@Override
	public void realmSet$customer(Customer customer) {
		this.customer = customer;
	}

	@Override
	public void realmSet$customerId(String customerId) {
		this.customerId = customerId;
	}

	@Override
	public void realmSet$date(Date date) {
		this.date = date;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}

	@Override
	public void realmSet$localUpdateTime(Date localUpdateTime) {
		this.localUpdateTime = localUpdateTime;
	}

	@Override
	public void realmSet$originalSaleId(String originalSaleId) {
		this.originalSaleId = originalSaleId;
	}

	@Override
	public void realmSet$receipts(RealmList receipts) {
		this.receipts = receipts;
	}

	@Override
	public void realmSet$saleDetails(RealmList saleDetails) {
		this.saleDetails = saleDetails;
	}

	@Override
	public void realmSet$softDeletedAt(Date softDeletedAt) {
		this.softDeletedAt = softDeletedAt;
	}

	@Override
	public void realmSet$updatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	/**
	 * Orders detail rows ascending by row index, so rows with indexes 3, 1, 2 sort to 1, 2, 3 and
	 * equal indexes compare as 0.
	 */
	static class Sort implements Comparator<SaleDetail> {
		enum SortType {
			RowIndex
		}

		SortType mSortType = SortType.RowIndex;

		Sort(SortType sortType) {
			this.mSortType = sortType;
		}

		@Override
		public int compare(SaleDetail sale1, SaleDetail sale2) {
			switch (this.mSortType) {
				case RowIndex:
					return (sale1.getRowIndex() > sale2.getRowIndex()) ? 1
							: ((sale1.getRowIndex() < sale2.getRowIndex()) ? -1 : 0);
			}
			return -1;
		}
	}
}
