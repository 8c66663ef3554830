package com.valvavo.android.model.response.listing;

public class ListingItem {
}
