package com.jalrafen.mynaco.builders.resultset;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The type User.
 */
public class User implements Serializable {
    @SerializedName("customer_id")
    String customerID;
    @SerializedName("prev_customer_id")
    String ruCustomerID;
    @SerializedName("is_logged_in")
    Boolean isLoggedIn;
    @SerializedName("uidx")
    String uidx;


    /**
     * Instantiates a new User.
     *
     * @param customerID   the customer id of the user
     * @param ruCustomerID the previous customer id of the user
     * @param isLoggedIn   the logged in flag of the user
     * @param uidx         the uidx of the user
     */
    public User(String customerID, String ruCustomerID, Boolean isLoggedIn, String uidx) {
        // Any argument may be null, including isLoggedIn.
        this.customerID = customerID;
        this.ruCustomerID = ruCustomerID;
        this.isLoggedIn = isLoggedIn;
        this.uidx = uidx;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User user = (User) o;
        // True only when all four fields match. A null isLoggedIn equals only another null, never
        // false.
        return (!Objects.equal(customerID, user.customerID)) || !Objects.equal(ruCustomerID, user.ruCustomerID)
                || !Objects.equal(isLoggedIn, user.isLoggedIn) || !Objects.equal(uidx, user.uidx) ? false : true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(customerID, ruCustomerID, isLoggedIn, uidx);
    }

    @Override
    public String toString() {
        // Values are printed without field names, in declaration order.
        return MoreObjects.toStringHelper(this).addValue(customerID).addValue(ruCustomerID).addValue(isLoggedIn).addValue(uidx).toString();
    }

}
