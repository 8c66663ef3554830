/*
 * Wraps one TimingInfo, which stays null until setTiming is called.
 */
package com.valvavo.android.model.response;

public class TimingHolder {
    private TimingInfo timing;

    public void setTiming(TimingInfo timing) {
        this.timing = timing;
    }

    public TimingInfo getTiming() {
        return timing;
    }
}
