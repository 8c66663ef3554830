package com.valvavo.android.model.response.messages;

public class MessageModel {
}
