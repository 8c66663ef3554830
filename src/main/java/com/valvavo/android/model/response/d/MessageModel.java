package com.valvavo.android.model.response.d;

public class MessageModel {
}
