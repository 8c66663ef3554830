/*
 * Callback reporting either the loaded CartData or a failure with no detail.
 */
package com.valvavo.android.view.activity.callbacks;

import com.valvavo.android.model.response.voucher.CartData;

public interface OrderListener {

    public void onLoaded(CartData cartData);
    public void onFailed();
}
