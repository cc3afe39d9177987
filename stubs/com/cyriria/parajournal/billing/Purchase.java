/*
 * Stand-in for an in-app billing purchase: the SKU it is for.
 */
package com.cyriria.parajournal.billing;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
