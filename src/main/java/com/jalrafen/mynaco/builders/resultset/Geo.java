/*
 * Snapshot of the device's location taken once, when the object is built: coordinates come from
 * MetaDataHelper's getter methods, and city, country and state are read straight from its fields.
 * Gson writes the values under the keys lat, long, city, country and state. If any step throws,
 * the error is logged, and that field and the ones after it stay null; equals, hashCode and
 * toString all handle those nulls.
 */
package com.jalrafen.mynaco.builders.resultset;

import android.content.Context;
import android.util.Log;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.jalrafen.mynaco.utils.MetaDataHelper;

import java.io.Serializable;

public class Geo implements Serializable {

    @SerializedName("lat")
    Double latitude;

    @SerializedName("long")
    Double longitude;

    @SerializedName("city")
    String city;

    @SerializedName("country")
    String country;

    @SerializedName("state")
    String state;

    public Geo(Context context) {
        try {
            MetaDataHelper metaDataHelper = MetaDataHelper.getSharedInstance();

            latitude = metaDataHelper.getCurrentLatitude(context);
            longitude = metaDataHelper.getCurrentLongitude(context);
            city = metaDataHelper.city;
            country = metaDataHelper.country;
            state = metaDataHelper.state;
        } catch (Exception e) {
            Log.e("Geo", e.getMessage(), e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Uses instanceof, so an instance of a subclass can equal a plain Geo.
        if (!(o instanceof Geo)) return false;

        Geo that = (Geo) o;
        return Objects.equal(this.latitude, that.latitude)
                && Objects.equal(this.longitude, that.longitude)
                && Objects.equal(this.city, that.city)
                && Objects.equal(this.country, that.country)
                && Objects.equal(this.state, that.state);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(latitude, longitude, city, country, state);

    }

    @Override
    public String toString() {
        // addValue prints values without names, in the order latitude, longitude, city, country,
        // state.
        return MoreObjects.toStringHelper(this).addValue(latitude).addValue(longitude).addValue(city).addValue(country).addValue(state).toString();
    }

}
