package com.valvavo.android.view.activity.callbacks;

import java.util.ArrayList;

/**
 * Singleton that notifies every registered DismissListener.
 */
public class DismissNotifier {

    /**
     * singleton instance
     */
    private static final DismissNotifier instance = new DismissNotifier();
    /**
     * Listeners in registration order; a listener appears at most once.
     */
    private ArrayList<DismissListener> listeners;

    private DismissNotifier() {
        listeners = new ArrayList<>();
    }

    /**
     * The instance is created eagerly, so the lock guards nothing beyond the return.
     */
    public static synchronized DismissNotifier getInstance() {
        return instance;
    }

    /**
     * add a new listener to be notified
     *
     * @param listener
     */
    public void addListener(DismissListener listener) {
        // Duplicates are skipped so a listener is notified once per dismissal.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

    }

    /**
     * remove listener from array
     *
     * @param listener
     */
    public void removeListener(DismissListener listener) {
        // Removing an unregistered listener leaves the list unchanged.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Notifies each registered listener; exceptions thrown by a listener are ignored.
     */
    public void notifyDismissed() {
        if (listeners != null) {
            // Listeners are called in the order they were added.
            for (DismissListener listener : new ArrayList<>(listeners)) {
                if (listener != null) {
                    // A throwing listener does not stop the remaining listeners from being
                    // notified.
                    try {
                        listener.onDismiss();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
