/*
 * Keeps one process-wide list of LoginListener callbacks and broadcasts each login outcome to
 * every non-null entry in the order they were added. Callers register with addListener and
 * unregister with removeListener. The list is not synchronized, so all calls are expected to come
 * from the same thread.
 */
package com.valvavo.android.login;

import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.util.Logger;

import java.util.ArrayList;

public class LoginListenerHub {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final LoginListenerHub instance = new LoginListenerHub();

    private ArrayList<LoginListener> listeners;

    private LoginListenerHub() {
        listeners = new ArrayList<>();
    }

    public static synchronized LoginListenerHub getInstance() {
        return instance;
    }

    public void addListener(LoginListener listener) {
        // The contains check means a listener added twice is still notified only once per
        // broadcast.
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(LoginListener listener) {
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void notifyListeners(CheckoutDetails checkoutDetails, boolean isSuccess) {
        if (listeners != null) {
            for (LoginListener listener : listeners) {
                // check for the nulls before calling
                if (listener != null) {
                    // The exception is caught inside the loop, so one failing listener does not
                    // stop the remaining ones from being notified.
                    try {
                        listener.onLoginResult(checkoutDetails,isSuccess);
                    } catch (Exception e) {
                        Logger.logError("doLogout error: " + e.getMessage(), e);
                        Logger.logError("doLogout error: " + e.getMessage(), e);
                    }
                }
            }
        }
    }
}
