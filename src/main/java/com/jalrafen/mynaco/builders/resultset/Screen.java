/*
 * Describes one screen for Gson serialization: name, type, URL, a variant defaulting to "native",
 * the Referrer that led to it and a SingleDataSet. Each instance gets a fresh empty Referrer and
 * SingleDataSet unless the copy constructor sets them. The copy constructor deep-copies both
 * nested objects, and addDataSetEntityAttribute recreates missing containers before writing.
 */
package com.jalrafen.mynaco.builders.resultset;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The type Screen.
 */
public class Screen implements Serializable {
    /**
     * The Screen name.
     */
    @SerializedName("name")
    public String screenName;
    /**
     * The Screen type.
     */
    @SerializedName("type")
    public String screenType;
    @SerializedName("url")
    public String url;
    @SerializedName("variant")
    public String variant = "native";
    @SerializedName("referer")
    public Referrer screenReferrer = new Referrer();
    @SerializedName("data_set")
    public SingleDataSet dataSet = new SingleDataSet();

    public Screen() {
    }

    public Screen(Screen sibling) {

        this.screenName = sibling.screenName;

        this.screenType = sibling.screenType;

        this.url = sibling.url;

        Referrer referrer = sibling.screenReferrer;
        // Copies rather than shares, so editing the new screen's referrer leaves the sibling
        // untouched; a null referrer stays null.
        this.screenReferrer = referrer != null ? new Referrer(referrer) : null;

        SingleDataSet dataSet = sibling.dataSet;
        this.dataSet = dataSet != null ? new SingleDataSet(dataSet) : null;

        this.variant = sibling.variant;

    }

    public Screen(String screenType, String screenName, String screenUrl) {
        this.screenType = screenType;
        this.screenName = screenName;
        this.url = screenUrl;

    }

    public Screen(String screenType, String screenName, String url, String variant) {
        // Runs the three-argument constructor first, so the field initializer has already set
        // "native" before it is replaced here.
        this(screenType, screenName, url);
        this.variant = variant;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Screen)) return false;
        Screen screen = (Screen) o;
        // screenReferrer is left out of equality and hashCode, so screens reached from different
        // places compare equal; the chain yields false on the first differing field.
        return (!Objects.equal(screenName, screen.screenName)) ||
                !Objects.equal(screenType,screen.screenType)
                || !Objects.equal(url, screen.url)
                || !Objects.equal(variant, screen.variant)
                || !Objects.equal(dataSet, screen.dataSet)? false:true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(screenName, screenType, url, variant, dataSet);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).addValue(screenName).addValue(screenType).addValue(url).addValue(variant).addValue(dataSet).toString();
    }

  /**
   * Creates the data set and its map on demand, so a copy with null parts still accepts
   * attributes; a repeated key replaces the old value.
   */
  public void addDataSetEntityAttribute(String key, String value) {
        if (dataSet == null) {
            dataSet = new SingleDataSet();
        }
        if (dataSet.entityAttributes == null) {
            dataSet.entityAttributes = new HashMap<>();
        }
        dataSet.entityAttributes.put(key, value);
    }
}
