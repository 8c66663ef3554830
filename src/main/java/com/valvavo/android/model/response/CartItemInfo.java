/*
 * Carries the display fields of one cart line (many strings, three booleans and an index) and can
 * be passed through a Parcel. writeToParcel and the Parcel constructor must agree slot by slot,
 * and their order differs from the declaration order, so a new field must be added at the same
 * position in both. Null strings are written as empty strings, so after a round trip a field that
 * was null comes back as "".
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.util.StringHelper;

public class CartItemInfo implements Parcelable {
    private String title;
    private String label;
    private String type;
    private String value;
    private String unit;
    private String name;
    private String path;
    private String code;
    private String url;
    private String message;
    private String color;
    private String size;
    private String hint;
    private String note;
    private String extra;
    private String summary;
    private String footer;
    private String tag;
    /**
     * The three booleans travel as ints, 1 for true and 0 for false; on read only exactly 1 gives
     * true.
     */
    private boolean enabled;
    private boolean visible;
    private boolean selected;
    /**
     * index is neither written nor read by the parcel methods, so an object rebuilt from a Parcel
     * has index 0.
     */
    private int index;

    public static final Creator<CartItemInfo> CREATOR = new Creator() {
        public CartItemInfo[] newArray(int size) {
            return (new CartItemInfo[size]);
        }

        public CartItemInfo createFromParcel(Parcel in) {
            return new CartItemInfo(in);
        }

    };

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Every string slot is written non-null, with "" standing in for null; enabled sits between
     * footer and tag, and visible and selected come last. Example: title null and code "A1" write
     * "" then "A1" as the first two slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(title == null ? "" : title);
        dest.writeString(code == null ? "" : code);
        dest.writeString(message == null ? "" : message);
        dest.writeString(url == null ? "" : url);
        dest.writeString(label == null ? "" : label);
        dest.writeString(type == null ? "" : type);
        dest.writeString(value == null ? "" : value);
        dest.writeString(unit == null ? "" : unit);
        dest.writeString(color == null ? "" : color);
        dest.writeString(size == null ? "" : size);
        dest.writeString(hint == null ? "" : hint);
        dest.writeString(note == null ? "" : note);
        dest.writeString(extra == null ? "" : extra);
        dest.writeString(summary == null ? "" : summary);
        dest.writeString(footer == null ? "" : footer);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeString(tag == null ? "" : tag);
        dest.writeString(path == null ? "" : path);
        dest.writeString(name == null ? "" : name);
        dest.writeInt(visible ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);

    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * When StringHelper.isBlank(value) is true the field itself is overwritten with "", so this
     * getter has a side effect and the stored value changes on the first call.
     */
    public String getValue() {
        if (StringHelper.isBlank(value)) {
            value = "";
        }
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getNote() {
        return note;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }


    /**
     * Leaves every string null and every boolean false; writeToParcel still writes them as "" and
     * 0.
     */
    public CartItemInfo() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the 21 slots in exactly the order writeToParcel wrote them: the ints for enabled,
     * visible and selected are slots 16, 20 and 21, and reading one slot out of step shifts every
     * field after it.
     */
    public CartItemInfo(Parcel in) {
        this.title = in.readString();
        this.code = in.readString();
        this.message = in.readString();
        this.url = in.readString();
        this.label = in.readString();
        this.type = in.readString();
        this.value = in.readString();
        this.unit = in.readString();
        this.color = in.readString();
        this.size = in.readString();
        this.hint = in.readString();
        this.note = in.readString();
        this.extra = in.readString();
        this.summary = in.readString();
        this.footer=in.readString();
        this.enabled= in.readInt() == 1;
        this.tag= in.readString();
        this.path= in.readString();
        this.name= in.readString();
        this.visible= in.readInt() == 1;
        this.selected= in.readInt() == 1;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
