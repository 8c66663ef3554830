package com.valvavo.android.model;

public class UserAddress {
    public static final String CREATOR = "creator";
}
