package com.valvavo.android.model.response;

public class SavedBankDetails {
    public static final String CREATOR = "creator";
}
