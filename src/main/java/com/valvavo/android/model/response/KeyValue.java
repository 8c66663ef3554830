package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * key is parcelled last and keeps a null across a round trip, while the other fields turn null
 * into "".
 */
public class KeyValue implements Parcelable {
    private String key;
    private String value;
    private String label;
    private String hint;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return this.hint;
    }

    public void setText(String text) {
        this.text = text;
    }
    public String getText() {
        return text;
    }
    /**
     * text and extra are declared below the accessors but are part of the parcel layout.
     */
    private String text;
    private String extra;

    public KeyValue() {
    }

    /**
     * The order is value, label, hint, text, extra, key, and it must match writeToParcel.
     */
    public KeyValue(Parcel in) {
        value = in.readString();
        label = in.readString();
        hint = in.readString();
        text = in.readString();
        extra = in.readString();
        key = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(value == null ? "" : value);
        out.writeString(label == null ? "" : label);
        out.writeString(hint == null ? "" : hint);
        out.writeString(text == null ? "" : text);
        out.writeString(extra == null ? "" : extra);
        out.writeString(key);
    }

    public static final Creator CREATOR = new Creator() {
        public KeyValue create(Parcel in) {
            return new KeyValue(in);
        }

        public KeyValue[] createArray(int size) {
            return new KeyValue[size];
        }

        @Override
        public KeyValue createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public KeyValue[] newArray(int size) {
            return createArray(size);
        }
    };

    // an address card's rows, kept where the return confirmation puts them: the name in text,
    // the lines in value and label, the mobile in hint, the alternate number in key

    public String getName() {
        return text;
    }

    public String getAddressLine1() {
        return value;
    }

    public String getAddressLine2() {
        return label;
    }

    public String getMobile() {
        return hint;
    }

    public String getAltMobile() {
        return key;
    }
}
