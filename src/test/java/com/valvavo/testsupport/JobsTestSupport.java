package com.valvavo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavo.android.config.AppConstants;
import com.valvavo.stub.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the job test classes share: the backend stand-in, the main-looper wait, the view-tree look-ups. */
public final class JobsTestSupport {

    /** Starts the backend stand-in on a free port and points the app's hosts at it. */
    public static BackendServer startStandIn() throws Exception {
        BackendServer server = new BackendServer().start(0);
        AppConstants.setServerHost(server.baseUrl());
        return server;
    }

    /** Until done holds, at most rounds times: runs the main looper idleMs on, then sleeps sleepMs (for the stand-in's threads). */
    public static void idleUntil(BooleanSupplier done, int rounds, long idleMs, long sleepMs) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(idleMs, TimeUnit.MILLISECONDS);
            Thread.sleep(sleepMs);
        }
    }

    /** The texts of the shown text views under v, in tree order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The first shown text view under v with exactly that text (and id, unless 0), or null. */
    public static TextView byText(View v, int id, String text) {
        if ((id == 0 || v.getId() == id) && v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = byText(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
