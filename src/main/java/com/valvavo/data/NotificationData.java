package com.valvavo.data;

public class NotificationData {
}
