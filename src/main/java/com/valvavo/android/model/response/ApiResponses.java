package com.valvavo.android.model.response;

import com.valvavo.android.model.response.wishlist.WishListResponse;

public class ApiResponses {

    /**
     * The wish-list pre-check reply (request 58) as the recommendation grid reads it: a refusal
     * carries a message.
     */
    public static class MenuLabel extends WishListResponse {
        public boolean hasMessage() {
            return isFailed();
        }
    }
}
