/*
 * Snapshot of the device's network state taken when the object is built: connection type from
 * ConnectivityHelper, IP address and carrier from the shared MetaDataHelper, and bandwidth and its
 * quality bucket from the connection class manager reached through AppstateProvider. The values
 * are read in that order inside one try block, so a failure logs the error and leaves the failing
 * field and all later ones null. equals and hashCode use all five fields.
 */
package com.jalrafen.mynaco.builders.resultset;

import android.content.Context;
import android.util.Log;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.jalrafen.mynaco.utils.ConnectivityHelper;
import com.jalrafen.mynaco.utils.MetaDataHelper;
import com.jalrafen.stateprovider.AppstateProvider;
import com.jalrafen.stateprovider.connection.ConnectionQuality;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class Network implements Serializable {

    @SerializedName("type")
    public String type;

    @SerializedName("ip")
    public String ip;

    @SerializedName("carrier")
    public String carrier;

    @SerializedName("bandwidth")
    public String bandwidth;

    @SerializedName("bandwidth_bucket")
    public ConnectionQuality bandwidthBucket;

    public Network(Context context) {
        try {
            type = ConnectivityHelper.getConnectionType(context);
            ip = MetaDataHelper.getSharedInstance().getIpAddress(context);
            String serviceProvider = MetaDataHelper.getSharedInstance().getServiceProvider(context);
            // An empty or null provider name becomes "", so once this line runs carrier is never
            // null; for example, a null provider gives "".
            carrier = StringUtils.isNotEmpty(serviceProvider) ? serviceProvider : "";
            bandwidth = AppstateProvider.getConnection(context)
                    .mConnectionClassManager
                    .getCurrentBandwidth();
            // Fetches the connection again instead of reusing the one from the previous statement,
            // so the two readings come from separate calls.
            bandwidthBucket = AppstateProvider.getConnection(context)
                    .mConnectionClassManager
                    .getCurrentBandwidthQuality();
        } catch (Exception e) {
            Log.e("Network", e.getMessage(), e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof Network)) return false;

        Network that = (Network) o;
        return Objects.equal(this.type, that.type)
                && Objects.equal(this.ip, that.ip)
                && Objects.equal(this.carrier, that.carrier)
                && Objects.equal(this.bandwidth, that.bandwidth)
                && Objects.equal(this.bandwidthBucket, that.bandwidthBucket);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type, ip, carrier, bandwidth, bandwidthBucket);

    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).addValue(type).addValue(ip).addValue(carrier).addValue(bandwidth).addValue(bandwidthBucket).toString();
    }

}
