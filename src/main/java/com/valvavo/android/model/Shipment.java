package com.valvavo.android.model;

import java.util.ArrayList;
public class Shipment {
    private ArrayList events;

    public void setEvents(ArrayList events) {
        this.events = events;
    }
}
