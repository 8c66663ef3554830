package com.valvavo.start;

import android.app.Application;

/** Starts the stand-in servers of stubs/ for the start command and points the app's hosts at them. */
final class StartServers {

    private StartServers() {
    }

    static void startAndPointAppAtThem(Application app) {
        // joined once the stand-in server and the app's host settings are in the build
    }

    static void report() {
    }
}
