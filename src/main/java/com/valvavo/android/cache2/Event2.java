package com.valvavo.android.cache2;

/**
 * Event handed to the listeners registered with {@link EventBus}.
 */

public interface Event2 {
}
