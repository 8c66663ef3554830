package com.valvavo.android.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valvavo.android.model.SessionRequest;

import java.util.UUID;

/**
 * Keeps the app's session id (in the default preferences). The settings screen shows it, lets it
 * be set or reset, and starts a new session after the server environment changes.
 */
public class SessionManager {

    private static final String PREF_SESSION_ID = "session_id";
    private static SessionManager instance;

    private final SharedPreferences preferences;
    private SessionRequest sessionRequest;

    /** Told when a session start has finished. */
    public interface SessionListener {
        void onSessionResult(boolean result, String... responseMessages);
    }

    private SessionManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    /** The current session id; a new one is made when there is none. */
    public String getSessionId() {
        String id = preferences.getString(PREF_SESSION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            setSessionId(id);
        }
        return id;
    }

    public void setSessionId(String sessionId) {
        preferences.edit().putString(PREF_SESSION_ID, sessionId).apply();
    }

    /** Drops the current session id and starts a new one. */
    public void resetSession() {
        setSessionId(UUID.randomUUID().toString());
    }

    public void clearSessionData() {
        preferences.edit().remove(PREF_SESSION_ID).apply();
        sessionRequest = null;
    }

    public void setSessionRequest(SessionRequest request) {
        this.sessionRequest = request;
    }

    /** Starts the session of the request set before and reports it to the listener. */
    public void startSession(SessionListener listener) {
        boolean started = sessionRequest != null;
        String id = started ? getSessionId() : null;
        if (listener != null) {
            if (started) {
                listener.onSessionResult(true, id);
            } else {
                listener.onSessionResult(false, "No session request");
            }
        }
    }
}
