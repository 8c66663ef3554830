package com.valvavo.android.cache2;

/**
 * Listener registered with {@link EventBus}.
 */
public interface EventListener {
}
