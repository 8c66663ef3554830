package com.valvavo.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.valvavo.android.login.ValvavoBaseAuthFragment;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Google Play services' part of Google sign-in, which runs outside the app: the account
 * on the device answers the library's sign-in screen (SignInHubActivity) as Play services would, and
 * the login screen's API client is connected, as it is where Play services run.
 */
public final class GoogleSignInHost {

    private GoogleSignInHost() {
    }

    /** The ID token Google issues for an account: a JWT whose payload names the email (unsigned here). */
    static String idToken(String email) throws org.json.JSONException {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(new JSONObject().put("email", email).toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /**
     * The sign-in screen on top of starter answers with the account for email (blank: an account
     * with no token) and finishes; the starter's login fragments get a connected client.
     */
    public static void signIn(Activity hub, FragmentActivity starter, String email) throws Exception {
        JSONObject json = new JSONObject().put("id", "g-" + email.hashCode()).put("email", email)
                .put("tokenId", email.isEmpty() ? "" : idToken(email)).put("displayName", email)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", "g-" + email.hashCode());
        GoogleSignInAccount account = GoogleSignInAccount.zaa(json.toString());
        for (Fragment f : starter.getSupportFragmentManager().getFragments()) {
            if (f instanceof ValvavoBaseAuthFragment) {
                java.lang.reflect.Field client = ValvavoBaseAuthFragment.class.getDeclaredField("mGoogleApiClient");
                client.setAccessible(true);
                GoogleApiClient own = (GoogleApiClient) client.get(f);
                client.set(f, new ConnectedClient(starter.getApplicationContext(),
                        own instanceof ConnectedClient ? ((ConnectedClient) own).own : own));
            }
        }
        hub.setResult(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        hub.finish();
        // the hub's own finish clears its one-sign-in-at-a-time flag; so does this one
        java.lang.reflect.Field inProgress = hub.getClass().getDeclaredField("zzbt");
        inProgress.setAccessible(true);
        inProgress.set(null, false);
    }

    /**
     * A client connected to Play services; the API clients are the app's own client's, calls made
     * through it are taken and not answered.
     */
    static final class ConnectedClient extends GoogleApiClient {
        private final Context context;
        final GoogleApiClient own;

        ConnectedClient(Context context, GoogleApiClient own) {
            this.context = context;
            this.own = own;
        }

        @Override public <C extends Api.Client> C getClient(Api.AnyClientKey<C> key) { return own.getClient(key); }
        @Override public Context getContext() { return context; }
        @Override public android.os.Looper getLooper() { return android.os.Looper.getMainLooper(); }
        @Override public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call) { return call; }
        @Override public boolean hasConnectedApi(Api<?> api) { return true; }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public void connect() { }
        @Override public ConnectionResult blockingConnect() { return ConnectionResult.RESULT_SUCCESS; }
        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public void disconnect() { }
        @Override public void reconnect() { }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { return null; }
        @Override public void stopAutoManage(FragmentActivity activity) { }
        @Override public boolean isConnected() { return true; }
        @Override public boolean isConnecting() { return false; }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) { return false; }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return false; }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
    }
}
