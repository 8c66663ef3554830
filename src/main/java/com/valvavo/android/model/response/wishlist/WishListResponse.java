package com.valvavo.android.model.response.wishlist;

public class WishListResponse {
}
