// Stand-in for the Accengage (Ad4Screen) SDK (not served): its message inbox lives on Accengage's
// servers, which are not rebuilt. The inbox is kept in memory on the device: it starts empty and
// holds what updateMessages saves (read and archived flags).
package com.ad4screen.sdk;

import android.content.Context;

public class A4S {

    public interface Callback<T> {
        void onResult(T result);

        void onError(int errorCode, String error);
    }

    public interface MessageCallback {
        void onResult(Message message, int index);

        void onError(int errorType, String error);
    }

    private static A4S instance;

    private Inbox inbox = new Inbox();

    public static synchronized A4S get(Context context) {
        if (instance == null) {
            instance = new A4S();
        }
        return instance;
    }

    /** Hands the current inbox to the callback. */
    public void getInbox(Callback<Inbox> callback) {
        if (callback != null) {
            callback.onResult(inbox);
        }
    }

    /** Saves the messages' read and archived state. */
    public void updateMessages(Inbox inbox) {
        if (inbox != null) {
            this.inbox = inbox;
        }
    }
}
