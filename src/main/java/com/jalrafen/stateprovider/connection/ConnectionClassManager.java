package com.jalrafen.stateprovider.connection;

/**
 * The bandwidth and connection quality measured by Facebook's connection-class library, told in
 * this package's ConnectionQuality.
 */
public class ConnectionClassManager {
    private static final ConnectionClassManager instance = new ConnectionClassManager();

    private final com.facebook.network.connectionclass.ConnectionClassManager manager =
            com.facebook.network.connectionclass.ConnectionClassManager.getInstance();

    public interface ConnectionClassStateChangeListener {
        void onBandwidthStateChange(ConnectionQuality bandwidthState);
    }

    public static ConnectionClassManager getInstance() {
        return instance;
    }

    /**
     * @return the current quality
     */
    public ConnectionQuality register(final ConnectionClassStateChangeListener listener) {
        return ConnectionQuality.valueOf(manager.register(
                quality -> listener.onBandwidthStateChange(ConnectionQuality.valueOf(quality.name()))).name());
    }

    /**
     * @return the average download bandwidth in kbit/s, as text
     */
    public String getCurrentBandwidth() {
        return String.valueOf(manager.getDownloadKBitsPerSecond());
    }

    public ConnectionQuality getCurrentBandwidthQuality() {
        return ConnectionQuality.valueOf(manager.getCurrentBandwidthQuality().name());
    }
}
