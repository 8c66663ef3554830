/*
 * One entry of address data: street, postal code, district, zone id, code, name, label, note and a
 * sort order, all strings with getters and no setters. Because sortOrder is a string, ordering
 * entries by it as text would place "10" before "2" unless a caller parses it first.
 */
package com.valvavo.android.model.response.address;

public class AddressEntry {
    private String street;
    private String sortOrder;
    private String postalCode;
    private String label;
    private String note;
    private String district;
    private String zoneId;
    private String code;
    private String name;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getDistrict() {
        return district;
    }

    public String getNote() {
        return note;
    }

    public String getLabel() {
        return label;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getStreet() {
        return street;
    }
}
