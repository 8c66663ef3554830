/*
 * Holds the texts, ids, flags and selections that describe one dialog, and carries them across an
 * Android Parcel. The constructors fill different subsets of the fields: id, title, message and
 * positive label, optionally with a tag, or only the id with positive and negative labels.
 * writeToParcel and the Parcel constructor must visit the fields in exactly the same order, so a
 * new parceled field has to go at the same position in both. The list adapter fields are not
 * written to the parcel, so a restored instance has no adapter.
 */
package com.valvavo.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class DialogData implements Parcelable {
    private ListAdapter adapter;
    /**
     * createFromParcel delegates to the Parcel constructor, which reads the fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<DialogData> CREATOR = new Creator() {
        public DialogData createFromParcel(Parcel source) {
            return new DialogData(source);
        }

        public DialogData[] newArray(int size) {
            return new DialogData[size];
        }
    };
    private int dialogId;
    private String title;
    private String subtitle;
    private String message;
    private String positiveLabel;
    private String negativeLabel;
    private String footer;
    private String hint;
    private String tag;
    /**
     * Style used unless setDialogStyle or unparceling replaces it; the number is passed through as
     * is.
     */
    private int dialogStyle = 19;
    private int requestCode;
    private int resultCode;
    private boolean pending;
    /**
     * A dialog starts cancelable and visible unless a setter or a restored parcel changes that.
     */
    private boolean cancelable = true;
    private boolean visible = true;
    /**
     * Starts as an empty list so getSelectedItems does not return null for a newly built instance;
     * the Parcel constructor also replaces it with a fresh list.
     */
    private ArrayList<String> selectedItems = new ArrayList();
    private ListAdapter listAdapter;
    private Bundle extras;

    private DialogData() {
    }

    public DialogData(int dialogId, String title, String message, String positiveLabel) {
        this.dialogId = dialogId;
        this.title = title;
        this.message = message;
        this.positiveLabel = positiveLabel;
    }

    public DialogData(int dialogId, String title, String message, String positiveLabel, String tag) {
        this(dialogId, title, message, positiveLabel);
        this.tag = tag;
    }

    /**
     * Builds a dialog with only button labels; title and message are explicitly left null.
     */
    public DialogData(int dialogId, String positiveLabel, String negativeLabel) {
        this.dialogId = dialogId;
        this.title = null;
        this.message = null;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
    }

    /**
     * Reads in the exact sequence writeToParcel writes: the id, eight strings, the extras bundle,
     * three ints, a three-element boolean array and the selected-item list. Reading one value out
     * of order would shift every value after it.
     */
    public DialogData(Parcel in) {
        this.dialogId = in.readInt();
        this.title = in.readString();
        this.message = in.readString();
        this.positiveLabel = in.readString();
        this.negativeLabel = in.readString();
        this.subtitle = in.readString();
        this.footer = in.readString();
        this.hint = in.readString();
        this.tag = in.readString();
        this.extras = in.readBundle();
        this.dialogStyle = in.readInt();
        this.requestCode = in.readInt();
        this.resultCode = in.readInt();
        // The three flags travel as one boolean array, so its length must stay 3, with index 0
        // pending, 1 cancelable and 2 visible.
        boolean[] temp = new boolean[3];
        in.readBooleanArray(temp);
        this.pending = temp[0];
        this.cancelable = temp[1];
        this.visible = temp[2];
        // readStringList fills an existing list, so a fresh one is created first.
        this.selectedItems = new ArrayList();
        in.readStringList(this.selectedItems);
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPositiveLabel() {
        return this.positiveLabel;
    }

    public void setPositiveLabel(String positiveLabel) {
        this.positiveLabel = positiveLabel;
    }

    public String getFooter() {
        return this.footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getHint() {
        return this.hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void clearFooterAndHint() {
        this.setFooter(null);
        this.setHint(null);
    }

    public int getDialogStyle() {
        return this.dialogStyle;
    }

    public void setDialogStyle(int dialogStyle) {
        this.dialogStyle = dialogStyle;
    }

    public int getDialogId() {
        return this.dialogId;
    }

    /**
     * Builds a string key from the numeric id; for example, id 7 gives "dialog-id-7".
     */
    public String getDialogIdString() {
        return "dialog-id-" + this.dialogId;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isCancelable() {
        return this.cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public boolean isPending() {
        return this.pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getTag() {
        return this.tag;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getNegativeLabel() {
        return negativeLabel;
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    public void setListAdapter(ListAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Keep in the order the Parcel constructor reads; neither adapter field is written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.dialogId);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.positiveLabel);
        dest.writeString(this.negativeLabel);
        dest.writeString(this.subtitle);
        dest.writeString(this.footer);
        dest.writeString(this.hint);
        dest.writeString(this.tag);
        dest.writeBundle(this.extras);
        dest.writeInt(this.dialogStyle);
        dest.writeInt(this.requestCode);
        dest.writeInt(this.resultCode);
        // Packs the flags as pending, cancelable, visible, matching indices 0 to 2 that the Parcel
        // constructor reads back.
        boolean[] temp = new boolean[]{this.pending, this.cancelable, this.visible};
        dest.writeBooleanArray(temp);
        dest.writeStringList(this.selectedItems);
    }

    /**
     * Returns the live list, so a caller's additions or removals change this object and what it
     * later parcels.
     */
    public ArrayList<String> getSelectedItems() {
        return this.selectedItems;
    }

    public void enableTitleSideAction() {
    }

    /**
     * Stores into listAdapter, the same field setListAdapter writes, so getListAdapter returns
     * whichever adapter was set last.
     */
    public void setAdapter(ListAdapter adapter) {
        this.listAdapter = adapter;
    }
}
