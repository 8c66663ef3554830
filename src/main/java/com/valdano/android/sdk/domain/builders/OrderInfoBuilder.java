package com.valdano.android.sdk.domain.builders;

import android.util.Log;

import com.valdano.android.sdk.base.models.OrderInfo;

/**
 * This class is the builder for {@link OrderInfo} model class.
 *
 */
public class OrderInfoBuilder {
    /**
     * Off by default. When off, build() does no logging.
     */
    private boolean debuggable = false;
    private OrderInfo orderInfo;

    public OrderInfoBuilder() {
        // The builder owns this single instance and returns it from every build().
        this.orderInfo = new OrderInfo();
    }

    /**
     * Default build method.
     * If {@link #debuggable} is true, then log the object as a string.
     *
     * @return the {@link #orderInfo} object
     */
    public OrderInfo build() {
        // Logging only. No field of the order is checked.
        if (this.debuggable) Log.d(OrderInfoBuilder.class.getSimpleName(),
                orderInfo.toString());
        // Returns the shared instance, so later setters change it.
        return orderInfo;
    }

    /**
     * Set the debuggable of the built object. By-default {@link #debuggable} is false.
     *
     * @param debuggable for the object being built
     */
    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    /**
     * Instance of message for the built object.
     *
     * @param message which is being set
     * @return the object of {@link OrderInfoBuilder}
     */
    public OrderInfoBuilder setMessage(String message) {
        orderInfo.setMessage(message);
        return this;
    }

    /**
     * Instance of order-id for the built object.
     *
     * @param orderId which is being set
     * @return the object of {@link OrderInfoBuilder}
     */
    public OrderInfoBuilder setOrderId(String orderId) {
        // The builder's order-id is stored as the merchant order-id.
        orderInfo.setMerchantOrderId(orderId);
        return this;
    }
}
