/*
 * Top-level event record that gathers the app, user, device, geo, network and session objects with
 * the event's category, type, sequence, timestamp, extra map and payload, for Gson to write under
 * the annotated keys. It extends EventResultset, and its equals, hashCode and toString look only
 * at fields declared here. timestamp is left out of equals and hashCode, so two records that
 * differ only in time_stamp compare equal and hash alike.
 */
package com.jalrafen.mynaco.builders.resultset;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class MAEventResultSet extends EventResultset implements Serializable {

    /**
     * Primitive long, so it reads 0 rather than null when never set.
     */
    @SerializedName("event_sequence")
    public long eventSequence;

    @SerializedName("_t")
    public String type;

    @SerializedName("event_meta_version")
    public String eventVersion;

    @SerializedName("event_payload_version")
    public String eventPayloadVersion;

    @SerializedName("app")
    public App app;

    @SerializedName("ab_tests")
    public Map<String, String> abTest;

    @SerializedName("user")
    public User user;

    @SerializedName("device")
    public Device device;

    @SerializedName("geo")
    public Geo geo;

    @SerializedName("network")
    public Network network;

    @SerializedName("session")
    public Session session;

    @SerializedName("event_category")
    public String eventCategory;

    @SerializedName("event_type")
    public String eventType;

    /**
     * Also a primitive long that defaults to 0; it plays no part in equality or hashing.
     */
    @SerializedName("time_stamp")
    public long timestamp;

    /**
     * Extra values keyed by name; equality of the whole record depends on the equals of whatever
     * objects this map holds.
     */
    @SerializedName("_ev")
    public Map<String, Object> mDataMap;

    @SerializedName("payload")
    public MAEventPayload eventPayload;

    @SerializedName("client_id")
    public String clientId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof MAEventResultSet)) return false;

        MAEventResultSet that = (MAEventResultSet) o;
        // The primitive eventSequence is boxed to a Long here and compared by value; the other
        // fields use null-aware equality.
        return Objects.equal(this.eventVersion, that.eventVersion)
                && Objects.equal(this.eventPayloadVersion, that.eventPayloadVersion)
                && Objects.equal(this.app, that.app)
                && Objects.equal(this.abTest, that.abTest)
                && Objects.equal(this.user, that.user)
                && Objects.equal(this.device, that.device)
                && Objects.equal(this.geo, that.geo)
                && Objects.equal(this.network, that.network)
                && Objects.equal(this.session, that.session)
                && Objects.equal(this.eventType, that.eventType)
                && Objects.equal(this.eventSequence, that.eventSequence)
                && Objects.equal(this.eventCategory, that.eventCategory)
                && Objects.equal(this.type, that.type)
                && Objects.equal(this.mDataMap, that.mDataMap)
                && Objects.equal(this.clientId, that.clientId)
                && Objects.equal(this.eventPayload, that.eventPayload);
    }

    @Override
    public int hashCode() {
        // Hashes the same sixteen fields that equals compares, in a different order; the order
        // changes only the hash value, not its agreement with equals.
        return Objects.hashCode(eventVersion, eventPayloadVersion, app, abTest, user, device, geo, network, session,
                eventType, eventSequence, eventCategory, type, mDataMap, eventPayload, clientId);
    }

    @Override
    public String toString() {
        // Prints values without names and skips app, user and timestamp, so two records can print
        // the same text while not being equal.
        return MoreObjects.toStringHelper(this).addValue(eventVersion)
                .addValue(eventPayloadVersion)
                .addValue(abTest)
                .addValue(device)
                .addValue(geo)
                .addValue(network)
                .addValue(session)
                .addValue(eventType)
                .addValue(eventSequence)
                .addValue(eventCategory)
                .addValue(type)
                .addValue(mDataMap)
                .addValue(eventPayload)
                .addValue(clientId)
                .toString();
    }

}
