package com.valvavo.android.model.response;

public class ReadOnlyTextPair {
}
