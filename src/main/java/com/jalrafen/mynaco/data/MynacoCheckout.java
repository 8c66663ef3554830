package com.jalrafen.mynaco.data;

import java.io.Serializable;

/**
 * Plain data holder; a step of 0 and null options are the defaults from the no-argument
 * constructor.
 */
public class MynacoCheckout implements Serializable {
    /**
     * The current step in checkout.
     */
     public int step;

    /**
     * User-defined field for checkout option parameters.
     */
     public String options;

    /**
     * Data for CheckoutOption hit.
     *
     * @param step    The current step in checkout.
     * @param options User-defined field for checkout option parameters.
     */
    public MynacoCheckout (int step, String options) {
        this.step = step;
        this.options = options;
    }

    public MynacoCheckout () {

    }

    /**
     * Copies both fields; options is a String, so sharing the reference between copies is
     * harmless.
     */
    public MynacoCheckout(MynacoCheckout c) {
        step = c.step;
        options = c.options;
    }
}
