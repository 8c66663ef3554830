/*
 * Abstract contract for analytics senders: event tracking that takes a Context and may throw
 * MynacoException, plus screen, e-commerce and e-commerce screen tracking.
 */
package com.jalrafen.mynaco.senders;

import android.content.Context;

import com.jalrafen.mynaco.builders.resultset.EventResultset;
import com.jalrafen.mynaco.exceptions.MynacoException;

public abstract class MynacoSender {

	public abstract void trackEvent(Context context, EventResultset eventResultset) throws MynacoException;
	public abstract void trackScreenEvent(EventResultset eventResultset);
	public abstract void trackEcommerceEvent(EventResultset eventResultset);
	public abstract void trackEcommerceScreenEvent(EventResultset eventResultset);
	
}
