/*
 * Selectable option with key, label and text, plus visible, enabled and selected flags, parcelled
 * field by field. As a ChoiceProvider it is shown by its label. Used as a return reason, its text
 * holds the reason code that getCode returns, while getComment and getDescription both return the
 * label.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ChoiceOption implements Parcelable, com.valvavo.android.view.activity.callbacks.ChoiceProvider {

    /** A choice shows itself by its label. */
    @Override
    public String getChoice() {
        return label;
    }

    private boolean visible;
    private boolean enabled;
    private String text;
    private boolean selected;
    private String key;
    private String label;

    public String getLabel() {
        return label;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The reason code a reason choice carries in its text (its label is what is shown). */
    public String getCode() {
        return text;
    }

    /** A reason's comment and description are its shown label. */
    public String getComment() {
        return label;
    }

    public String getDescription() {
        return label;
    }

    /** The "other" reason ("RNL") asks the user to type the reason. */
    public boolean isOtherReason() {
        // Calling equalsIgnoreCase on the literal avoids a null check: a null text gives false,
        // and "rnl" matches just as "RNL" does.
        return "RNL".equalsIgnoreCase(text);
    }

    public boolean hasText() {
        // False for null and for the empty string; a whitespace-only text such as " " still counts
        // as having text.
        return text != null && !text.isEmpty();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getText() {
        return text;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ChoiceOption() {
    }

    /**
     * Each boolean comes back from one byte, non-zero meaning true, in the order visible, enabled,
     * text, selected, key, label that writeToParcel uses.
     */
    protected ChoiceOption(Parcel in) {
        visible = in.readByte() != 0;
        enabled = in.readByte() != 0;
        text = in.readString();
        selected = in.readByte() != 0;
        key = in.readString();
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as a single byte, 1 or 0, because the constructor reads them back with
        // readByte at the same positions.
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(text);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(key);
        dest.writeString(label);
    }

    public static final Creator<ChoiceOption> CREATOR = new Creator<ChoiceOption>() {
        @Override
        public ChoiceOption createFromParcel(Parcel in) {
            return new ChoiceOption(in);
        }

        @Override
        public ChoiceOption[] newArray(int size) {
            return new ChoiceOption[size];
        }
    };
}
