/*
 * Eagerly created, process-wide registry that relays phone-verification and OTP-back events to
 * each registered BroadcastListener.
 */
package com.valvavo.android.broadcasts;

import java.util.ArrayList;

public class BroadcastManager {
	private static final BroadcastManager instance = new BroadcastManager();

	private ArrayList<BroadcastListener> listeners;
	
	private BroadcastManager() {
		listeners = new ArrayList<BroadcastListener>();
	}
	
	public static synchronized BroadcastManager getInstance() {
		return instance;
	}
 
	public void addListener(BroadcastListener listener) {
		// contains compares with equals, so a listener added twice is kept only once.
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	public void removeListener(BroadcastListener listener) {
		if(listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public void notifyStart() {
		if(this.listeners != null) {
			for(BroadcastListener listener : listeners) {
				if(listener != null) {
					// A listener's exception is swallowed so the remaining listeners are still
					// notified.
					try {
						listener.onPhoneVerified();
					} catch (Exception e) {}
				}
			}
		}
	}
	public void notifyStop() {
		if(this.listeners != null) {
			for(BroadcastListener listener : listeners) {
				if(listener != null) {
					try {
						listener.onOtpBackPressed();
					} catch (Exception e) {}
				}
			}
		}
	}
}
