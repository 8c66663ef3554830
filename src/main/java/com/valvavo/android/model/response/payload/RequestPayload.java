package com.valvavo.android.model.response.payload;

public class RequestPayload {
}
