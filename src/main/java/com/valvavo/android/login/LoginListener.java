/*
 * Callback that receives checkout details and a success flag after login.
 */
package com.valvavo.android.login;

import com.valvavo.android.model.response.address.CheckoutDetails;

public interface LoginListener {
    void onLoginResult(CheckoutDetails checkoutDetails, boolean isSuccess);
}
