/*
 * Wraps a Customer model inside a package-private holder object, with Result's message left empty.
 */
package com.brilaria.IvyCosmetics4Android.result;

import com.brilaria.IvyCosmetics4Android.model.Customer;

public class CustomerResult extends Result {
    static class CustomerInfo {
        Customer customer;
    }

    CustomerInfo customer;

    CustomerResult() {
        super("");
    }
}
