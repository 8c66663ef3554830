package com.valvavo.android.model;

public class Shipment {
}
