/*
 * Read-only return details kept as four strings: shipping address, items, exchange-by and
 * initiated-on, with getters and no setters.
 */
package com.valvavo.android.model.response;

public class ReturnDetail {
    private String shippingAddress;
    private String items;
    private String exchangeBy;
    private String initiatedOn;

    public String getInitiatedOn() {
        return initiatedOn;
    }

    public String getExchangeBy() {
        return exchangeBy;
    }

    public String getItems() {
        return items;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }
}
