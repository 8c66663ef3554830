/*
 * Holds the app identity block of an event: name, version, build code and React bundle name and
 * version. It reads each value from MetaDataHelper once, at construction. Gson writes the fields
 * under the names in their annotations. equals and hashCode cover all five fields, and toString
 * prints their values unlabelled.
 */
package com.jalrafen.mynaco.builders.resultset;

import android.content.Context;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.jalrafen.mynaco.utils.MetaDataHelper;

import java.io.Serializable;

public class App implements Serializable {

    @SerializedName("name")
    public String appName;

    @SerializedName("version")
    public String versionName;

    /**
     * Filled from getCurrentAppVersionCode, while versionName comes from getCurrentAppVersionName;
     * the two are separate lookups.
     */
    @SerializedName("build")
    public Integer buildNumber;

    @SerializedName("react_bundle_version")
    public String reactBundleVersion;

    @SerializedName("react_bundle_name")
    public String reactBundleName;

    /**
     * Every field is a snapshot taken here, so an App built before an app or bundle update keeps
     * the old values.
     */
    public App(Context context) {
        MetaDataHelper sharedInstance = MetaDataHelper.getSharedInstance();
        this.appName = sharedInstance.getAppName();
        this.versionName = sharedInstance.getCurrentAppVersionName(context);
        this.buildNumber = sharedInstance.getCurrentAppVersionCode(context);
        this.reactBundleVersion = sharedInstance.getCurrentReactBundleVersion(context);
        this.reactBundleName = sharedInstance.getCurrentReactBundleName(context);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class comparison, so a subclass instance with equal fields
        // also compares equal.
        if (!(o instanceof App)) return false;
        App app = (App) o;
        return (Objects.equal(this.appName, app.appName)) &&
                (Objects.equal(this.versionName, app.versionName)) &&
                (Objects.equal(this.buildNumber, app.buildNumber)) &&
                (Objects.equal(this.reactBundleVersion, app.reactBundleVersion)) &&
                (Objects.equal(this.reactBundleName,app.reactBundleName));
    }

    @Override
    public int hashCode() {
        return (Objects.hashCode(appName, versionName, buildNumber,reactBundleVersion, reactBundleName));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(appName)
                .addValue(versionName)
                .addValue(buildNumber)
                .addValue(reactBundleVersion)
                .addValue(reactBundleName)
                .toString();
    }
}
