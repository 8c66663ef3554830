package com.valvavo.android.model;

public class TrackInfo {
    public static final String CREATOR = "creator";
}
