/*
 * Gift-wrap occasion with a name, image name and colour code, built from JSON, from plain values
 * or from a Parcel, and listed in choice lists by its name. All three fields start as empty
 * strings. writeToParcel writes null as "", so a round trip through a Parcel turns null fields
 * into empty ones. The Parcel constructor reads name, image and colour in the same order they are
 * written.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.ChoiceProvider;
import com.valvavo.switchmanager.storage.SwitchStorage;

import org.json.JSONObject;

public class GiftWrapOccassion implements Parcelable, ChoiceProvider, SwitchStorage.ObjectConvertible {

    private String occassionName = "";

    private String occassionImageName = "";

    private String occasionColorCode = "";

    public static final Creator CREATOR = new Creator() {

        public GiftWrapOccassion createFromParcel(Parcel source) {
            return new GiftWrapOccassion(source);
        }

        public GiftWrapOccassion[] newArray(int size) {
            return new GiftWrapOccassion[size];
        }
    };

    public GiftWrapOccassion() {

    }

    public GiftWrapOccassion(Parcel parcel) {
        occassionName = parcel.readString();
        occassionImageName = parcel.readString();
        occasionColorCode = parcel.readString();
    }

    public String getOccassionName() {
        return occassionName;
    }

    public void setOccassionName(String occassionName) {
        this.occassionName = occassionName;
    }

    public String getOccassionImageName() {
        return occassionImageName;
    }

    public void setOccassionImageName(String occassionImageName) {
        this.occassionImageName = occassionImageName;
    }

    public String getOccasionColorCode() {
        return occasionColorCode;
    }

    public void setOccasionColorCode(String occasionColorCode) {
        this.occasionColorCode = occasionColorCode;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(occassionName == null ? "" : occassionName);
        dest.writeString(occassionImageName == null ? "" : occassionImageName);
        dest.writeString(occasionColorCode == null ? "" : occasionColorCode);
    }

    @Override
    public String toString() {
        // Comma-joined without escaping, so name "a", image "b" and colour "c" give "a,b,c"; a
        // null field prints as "null".
        return occassionName + "," + occassionImageName + "," + occasionColorCode;
    }

    /**
     * Blank arguments are skipped, so the matching field keeps its "" default; fromString(null,
     * "x.png", null) gives name "", image "x.png" and colour "".
     */
    public static GiftWrapOccassion fromString(String name, String image, String colorCode) {
        GiftWrapOccassion occassion = new GiftWrapOccassion();
        if (!StringHelper.isBlank(name))
            occassion.setOccassionName(name);
        if (!StringHelper.isBlank(image))
            occassion.setOccassionImageName(image);
        if (!StringHelper.isBlank(colorCode))
            occassion.setOccasionColorCode(colorCode);
        return occassion;
    }

    @Override
    public String getChoice() {
        return getOccassionName();
    }

    @Override
    public void convertToObject(JSONObject json) {
        // optString returns "" for a missing key, so absent JSON fields become empty strings
        // rather than null.
        this.occasionColorCode = json.optString("color");
        this.occassionName = json.optString("name");
        this.occassionImageName = json.optString("icon_image");
    }

    /**
     * Unlike fromString, assigns every argument as given, including null and blank values.
     */
    public static GiftWrapOccassion fromValues(String name, String imageName, String colorCode) {
        GiftWrapOccassion occassion = new GiftWrapOccassion();
        occassion.occassionName = name;
        occassion.occassionImageName = imageName;
        occassion.occasionColorCode = colorCode;
        return occassion;
    }
}
