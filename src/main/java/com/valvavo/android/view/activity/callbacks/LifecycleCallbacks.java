package com.valvavo.android.view.activity.callbacks;

/**
 * Receives the voucher list's actions: a voucher picked (the typed code is cleared), apply, remove.
 */
public interface LifecycleCallbacks {
    void clearEnteredCode();

    void onApplySelected();

    void onRemoveVoucher();
}
