package com.valvavo.android.model;

/** One state of a shipment's tracking: the timeline rows the tracking screens show as addresses. */
public class TrackingEvent extends UserAddress {
}
