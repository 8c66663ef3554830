package com.jalrafen.stateprovider.connection;

/**
 * The device's download-traffic sampler that feeds the ConnectionClassManager (Facebook's
 * connection-class sampler); nothing starts it yet.
 */
public class DeviceBandwidthSampler {
    private static final DeviceBandwidthSampler instance = new DeviceBandwidthSampler();

    private final com.facebook.network.connectionclass.DeviceBandwidthSampler sampler =
            com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance();

    public static DeviceBandwidthSampler getInstance() {
        return instance;
    }
}
