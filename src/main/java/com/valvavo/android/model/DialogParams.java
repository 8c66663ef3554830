/*
 * The two constructors fix the id, title, message, header and optional footer. Everything else is
 * set afterwards through setters, several of which are aliases that write one shared field.
 * Defaults are cancelable and animated on, requestCode -1 and an empty item list. The fields go
 * into the parcel as strings, ints and a Bundle in one fixed order that the parcel constructor
 * reads back, so those two methods must change together.
 */
package com.valvavo.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * What a generic dialog shows: its id (handed back to the listener on every click), title,
 * message, header (the body of alert and message dialogs), footer, button labels and flags.
 * Survives recreation as a Parcelable; the list adapter is not parcelled.
 */
public class DialogParams implements Parcelable {

    /**
     * Rebuilds instances through the parcel constructor.
     */
    public static final Creator<DialogParams> CREATOR = new Creator<DialogParams>() {
        @Override
        public DialogParams createFromParcel(Parcel source) {
            return new DialogParams(source);
        }

        @Override
        public DialogParams[] newArray(int size) {
            return new DialogParams[size];
        }
    };

    /**
     * Feeds getDialogTag, so it also decides the fragment tag.
     */
    private int dialogId;
    private String title;
    private String message;
    private String header;
    private String footer;
    private String positiveButton;
    private String negativeButton;
    private String titleSideText;
    /**
     * Starts true, so a dialog can be cancelled unless setCancelable(false) is called.
     */
    private boolean cancelable = true;
    private boolean dismissable;
    /**
     * Starts true like cancelable, while dismissable and singleChoiceMode start false.
     */
    private boolean animated = true;
    private boolean singleChoiceMode;
    /**
     * Stays zero unless setThemeId is called; nothing here checks the value.
     */
    private int themeId;
    private int dialogType;
    /** MessageDialog shows the text layout unless a caller asks for its image layout with 0. */
    private int requestCode = -1;
    private int gravity;
    private int width;
    private String extra;
    private Bundle arguments;
    /**
     * Starts as an empty list and has no setter. Callers add choices through getItems, which hands
     * out this same list.
     */
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Null after a parcel round trip, so a restored dialog needs its adapter set again.
     */
    private ListAdapter adapter;

    /**
     * The footer stays null with this constructor.
     */
    public DialogParams(int dialogId, String title, String message, String header) {
        this(dialogId, title, message, header, null);
    }

    public DialogParams(int dialogId, String title, String message, String header, String footer) {
        this.dialogId = dialogId;
        this.title = title;
        this.message = message;
        this.header = header;
        this.footer = footer;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Each boolean was written as an int, and
     * only 1 reads as true.
     */
    protected DialogParams(Parcel in) {
        dialogId = in.readInt();
        title = in.readString();
        message = in.readString();
        header = in.readString();
        footer = in.readString();
        positiveButton = in.readString();
        negativeButton = in.readString();
        titleSideText = in.readString();
        cancelable = in.readInt() == 1;
        dismissable = in.readInt() == 1;
        animated = in.readInt() == 1;
        singleChoiceMode = in.readInt() == 1;
        themeId = in.readInt();
        dialogType = in.readInt();
        requestCode = in.readInt();
        gravity = in.readInt();
        width = in.readInt();
        extra = in.readString();
        // The class loader lets the Bundle resolve custom Parcelable values it holds when it is
        // unpacked.
        arguments = in.readBundle(getClass().getClassLoader());
        // Replaces the initial empty list with a fresh one that holds the written strings.
        items = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dialogId);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(header);
        dest.writeString(footer);
        dest.writeString(positiveButton);
        dest.writeString(negativeButton);
        dest.writeString(titleSideText);
        dest.writeInt(cancelable ? 1 : 0);
        dest.writeInt(dismissable ? 1 : 0);
        dest.writeInt(animated ? 1 : 0);
        dest.writeInt(singleChoiceMode ? 1 : 0);
        dest.writeInt(themeId);
        dest.writeInt(dialogType);
        dest.writeInt(requestCode);
        dest.writeInt(gravity);
        dest.writeInt(width);
        dest.writeString(extra);
        // Every value in arguments must itself be parcelable, or writing the Bundle fails.
        dest.writeBundle(arguments);
        dest.writeStringList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Fragment tag of the dialog, one per dialog id. */
    public String getDialogTag() {
        // Dialog id 7 gives dialog_7, and two params with the same id get the same tag.
        return "dialog_" + dialogId;
    }

    /**
     * Alias of getDialogTag.
     */
    public String getTag() {
        return getDialogTag();
    }

    public int getDialogId() {
        return dialogId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public String getHeader() {
        return header;
    }

    /**
     * The only setter for header; the constructors set it too.
     */
    public void setHeaderText(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public String getPositiveButton() {
        return positiveButton;
    }

    public void setPositiveButton(String label) {
        this.positiveButton = label;
    }

    /**
     * Alias of setPositiveButton. All three positive setters write one field, so the last call
     * wins.
     */
    public void setPositiveButtonText(String label) {
        setPositiveButton(label);
    }

    public void setPositiveText(String label) {
        setPositiveButton(label);
    }

    public String getNegativeButton() {
        return negativeButton;
    }

    public void setNegativeButton(String label) {
        this.negativeButton = label;
    }

    /**
     * Alias of setNegativeButton, with the same last-call-wins rule.
     */
    public void setNegativeButtonText(String label) {
        setNegativeButton(label);
    }

    public void setNegativeText(String label) {
        setNegativeButton(label);
    }

    /**
     * Sets both labels to null, the same state as when no button text was ever given.
     */
    public void clearButtons() {
        positiveButton = null;
        negativeButton = null;
    }

    public void setTitleSideText(String text) {
        this.titleSideText = text;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * Only switches single-choice mode on; nothing in this class turns it off again.
     */
    public void setSingleChoiceMode() {
        this.singleChoiceMode = true;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /** Position the choice list opens at. */
    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Stores into gravity, the field setGravity writes, so whichever of the two is called last
     * decides the position.
     */
    public void setSelectedPosition(int position) {
        setGravity(position);
    }

    /** Input dialogs: the most characters the field takes. */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** Input dialogs: the field's hint. */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }
}
