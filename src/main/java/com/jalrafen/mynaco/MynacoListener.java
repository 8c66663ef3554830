/*
 * Declares two int getters that implementers supply: a device year and a device year type.
 */
package com.jalrafen.mynaco;

public interface MynacoListener {

    public int getDeviceYearType();

    public int getDeviceYear();

}
