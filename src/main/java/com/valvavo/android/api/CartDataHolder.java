/*
 * Lazily created, process-wide holder for the current CartData; clear() drops the stored CartData
 * and sets the cleared flag.
 */
package com.valvavo.android.api;

import com.valvavo.android.model.response.voucher.CartData;

public class CartDataHolder {
    private static CartDataHolder instance;

    public CartData getResponse() {
        return this.response;
    }

    public void setResponse(CartData response) {
        this.response = response;
    }

    public static CartDataHolder getInstance()
    {
        if(instance == null){
            instance = new CartDataHolder();
        }
        return instance;
    }

    private CartData response;
    private boolean cleared;

    public void clear() {
        response = null;
        cleared = true;
    }
}
