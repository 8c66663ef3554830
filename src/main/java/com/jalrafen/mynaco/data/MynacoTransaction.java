package com.jalrafen.mynaco.data;

import java.io.Serializable;

public class MynacoTransaction implements Serializable {
    /**
     * A transaction ID for the transaction.
     */
    public String id;

    /**
     * The total monetary value of the transaction.
     */
    public double revenue;

    /**
     * The amount of tax for the transaction.
     */
    public double tax;

    /**
     * The amount of shipping for the transaction.
     */
    public double shipping;

    /**
     * Transaction-level coupon code.
     */
    public String couponCode;

    /**
     * Data associated with a transaction hit.
     *
     * @param id A transaction ID for the transaction.
     * @param revenue The total monetary value of the transaction.
     * @param tax The amount of tax for the transaction.
     * @param shipping The amount of shipping for the transaction.
     * @param couponCode Transaction-level coupon code.
     */
    public MynacoTransaction (String id, double revenue, double tax,
                              double shipping, String couponCode) {
        this.id = id;
        this.revenue = revenue;
        this.tax = tax;
        this.shipping = shipping;
        this.couponCode = couponCode;
    }

    /**
     * All fields are immutable values or Strings, so this copy is fully independent of the source.
     */
    public MynacoTransaction (MynacoTransaction t) {
        this.id = t.id;
        this.revenue = t.revenue;
        this.tax = t.tax;
        this.shipping = t.shipping;
        this.couponCode = t.couponCode;
    }


    /**
     * Left unset, the numeric fields are 0.0 and id and couponCode are null.
     */
    public MynacoTransaction() {

    }

}
