package com.valvavo.android.model.response.address;

public class AddressEntry {
}
