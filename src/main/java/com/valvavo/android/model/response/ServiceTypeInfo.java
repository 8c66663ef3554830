/*
 * Carries one service type string, read through its getter; there is no setter.
 */
package com.valvavo.android.model.response;

public class ServiceTypeInfo {
    private String serviceType;

    public String getServiceType() {
        return serviceType;
    }
}
