/*
 * Read-only result of a wish-list call: whether it failed and its message.
 */
package com.valvavo.android.model.response.wishlist;

public class WishListResponse {
    private String message;
    private boolean failed;

    public boolean isFailed() {
        return failed;
    }

    public String getMessage() {
        return message;
    }
}
