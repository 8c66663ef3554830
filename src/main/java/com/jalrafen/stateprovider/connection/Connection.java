/*
 * Tracks whether the device is connected and how good its bandwidth is. Connectivity is read on
 * demand from the system ConnectivityManager, using the context stored in AppstateProvider. Until
 * a context has been supplied, isConnected reports false. Quality starts at UNKNOWN and is updated
 * by the registered listener when ConnectionClassManager reports a change.
 */
package com.jalrafen.stateprovider.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.jalrafen.stateprovider.AppstateProvider;

public class Connection {

    public ConnectionChangedListener mListener;
    public ConnectionClassManager mConnectionClassManager;
    public DeviceBandwidthSampler mDeviceBandwidthSampler;

    public ConnectionQuality getConnectionClass() {
        return mConnectionQuality;
    }

    public ConnectionQuality mConnectionQuality = ConnectionQuality.UNKNOWN;

    private Connection() {
        init();
    }

    public boolean isConnected() {
        NetworkInfo networkInfo = getNetworkInfo();
        // A null result, from a missing context or no active network, counts as disconnected.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public NetworkInfo getNetworkInfo() {
        if (AppstateProvider.getCtx() == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) AppstateProvider.getCtx().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static Connection getInstance() {
        return ConnectionHolder.instance;
    }

    // Lazily created singleton holder
    private static class ConnectionHolder {
        /**
         * The JVM initialises this nested holder on the first call to getInstance, so the
         * constructor and its registration run once, without explicit locking.
         */
        public static final Connection instance = new Connection();
    }


    public void init() {
        mConnectionClassManager = ConnectionClassManager.getInstance();
        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();

        // register returns the quality known at registration time, but it is only logged here.
        // mConnectionQuality is not set from it, so it stays UNKNOWN until a callback arrives.
        ConnectionQuality connectionClass = mConnectionClassManager.register(getListener());

        Log.v("connection-class", "during registration bandwidth value= " + connectionClass.name());

    }

    public ConnectionChangedListener getListener() {
        if (mListener == null) {
            mListener = new ConnectionChangedListener();

        }
        return mListener;
    }

    public class ConnectionChangedListener implements ConnectionClassManager.ConnectionClassStateChangeListener {
        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            ConnectionQuality previousQuality = mConnectionQuality;
            mConnectionQuality = bandwidthState;
            Log.v("connection-class", "connection-quality-changeprev-connection-quality= " + previousQuality.name() + "new-connection-qualityname= " + bandwidthState.name() + "value= "+bandwidthState.ordinal());
        }
    }
}
