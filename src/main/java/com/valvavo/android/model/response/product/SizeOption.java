package com.valvavo.android.model.response.product;

public class SizeOption {
}
