/*
 * Describes one shipping choice: its name, method, service id, charges, delivery days, cut-off
 * time, payment flags, partner and messages. It is filled entirely through setters and has no
 * getters, so nothing in this class reads the values back.
 */
package com.valvavo.android.model;

public class ShippingOption {
    private String totalItems;
    private String noOfItems;
    /**
     * Payment flags stored as Strings, next to the boolean codAvailable below. Each setter stores
     * its value as given, and nothing here keeps the String and boolean forms in agreement.
     */
    private String isPrepaid;
    private String isCod;
    private String status;
    private String shippingPartnerName;
    private String maxFastTrackDays;
    /**
     * The only int ordering value; it stays 0 until setSortingIndex is called.
     */
    private int sortingIndex;
    private String codMessage;
    private String serviceId;
    private String description;
    /**
     * charges, maxDays, maxFastTrackDays and cutOffTime are Strings, so no parsing, range check or
     * arithmetic happens in this class.
     */
    private String charges;
    private String shippingMethod;
    private String name;
    private String maxDays;
    private boolean codAvailable;
    private String infoMessage;
    private String cutOffTime;
    /**
     * Starts false; setSelected changes only this option, so this class does not enforce a single
     * selection across several options.
     */
    private boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCutOffTime(String cutOffTime) {
        this.cutOffTime = cutOffTime;
    }

    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }

    public void setCodAvailable(boolean codAvailable) {
        this.codAvailable = codAvailable;
    }

    public void setMaxDays(String maxDays) {
        this.maxDays = maxDays;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setCodMessage(String codMessage) {
        this.codMessage = codMessage;
    }

    public void setSortingIndex(int sortingIndex) {
        this.sortingIndex = sortingIndex;
    }

    public void setMaxFastTrackDays(String maxFastTrackDays) {
        this.maxFastTrackDays = maxFastTrackDays;
    }

    public void setShippingPartnerName(String shippingPartnerName) {
        this.shippingPartnerName = shippingPartnerName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIsCod(String isCod) {
        this.isCod = isCod;
    }

    public void setIsPrepaid(String isPrepaid) {
        this.isPrepaid = isPrepaid;
    }

    public void setNoOfItems(String noOfItems) {
        this.noOfItems = noOfItems;
    }

    public void setTotalItems(String totalItems) {
        this.totalItems = totalItems;
    }
}
