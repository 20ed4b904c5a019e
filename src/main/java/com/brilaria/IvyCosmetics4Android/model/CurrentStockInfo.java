/*
 * Pairs a Product with a current stock quantity and exposes the product's fields through
 * delegating getters, so callers read a single object. It implements Serializable, so it can be
 * used where a serializable object is required.
 */
package com.brilaria.IvyCosmetics4Android.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class CurrentStockInfo implements Serializable {
	private Product _product;
    BigDecimal _currentStock;

    /**
     * The product must not be null, because each product getter dereferences it and would throw
     * NullPointerException.
     */
    public CurrentStockInfo(Product product, BigDecimal currentStock) {
		_product = product;
		_currentStock = currentStock;
    }

	public Product getProduct() {
		return _product;
	}

	public String getProductId() {
		return _product.getId();
	}

	public String getProductCategoryName() {
		return _product.getProductCategoryName();
	}

	public String getProductName() {
		return _product.getName();
	}

	public BigDecimal getProductPrice() {
		return _product.getPrice();
	}

	public String getProductCode() {
		return _product.getCode();
	}

	public String getSortingCode() {
		return _product.getSortingCode();
	}

	public BigDecimal getCurrentStock() {
		return _currentStock;
	}

    public String getValuationType() {
		return _product.getValuationType();
    }
}
