package com.valvavo.android.view.activity.callbacks;

/**
 * Callback notified through DismissNotifier.
 */
public interface DismissListener {

    /**
     * Called by DismissNotifier.notifyDismissed for each registered listener.
     */
    public void onDismiss();
}
