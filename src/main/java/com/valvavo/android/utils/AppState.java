package com.valvavo.android.utils;

/**
 * Process-wide state holder of the older screens; one instance per process.
 */
public class AppState {

    private static final AppState INSTANCE = new AppState();

    private AppState() {
    }

    public static AppState getInstance() {
        return INSTANCE;
    }
}
