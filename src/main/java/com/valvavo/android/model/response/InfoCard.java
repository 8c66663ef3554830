/*
 * Extends ReturnPageResponse with a card's header row, contact address, name, type, option list,
 * note and three display texts, and parcels them. One option list backs two accessor pairs:
 * getOptions/setOptions and getSteps/setSteps read and write the same field. The Parcel
 * constructor reads the nine values in the order writeToParcel writes them.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class InfoCard extends ReturnPageResponse implements Parcelable {
    private KeyValue header;
    private Address2 contact;
    private String name;
    private String type;
    private ArrayList<String> options;
    private String note;
    private String titleText = "";
    private String subtitleText = "";
    private String footerText = "";

    public InfoCard() {
    }

    protected InfoCard(Parcel in) {
        // header and contact are nested parcelables. writeParcelable stores their class name, and
        // reading with their class loader lets that class be found. A null one is written and read
        // back as null.
        header = in.readParcelable(KeyValue.class.getClassLoader());
        contact = in.readParcelable(Address2.class.getClassLoader());
        name = in.readString();
        type = in.readString();
        // Pairs with writeStringList, so a null options list comes back as null, not as an empty
        // list.
        options = in.createStringArrayList();
        note = in.readString();
        titleText = in.readString();
        subtitleText = in.readString();
        footerText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the fields declared in this class are written, and the order must stay identical to
        // the Parcel constructor.
        dest.writeParcelable(header, flags);
        dest.writeParcelable(contact, flags);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeStringList(options);
        dest.writeString(note);
        dest.writeString(titleText);
        dest.writeString(subtitleText);
        dest.writeString(footerText);
    }

    public static final Creator<InfoCard> CREATOR = new Creator<InfoCard>() {
        public InfoCard create(Parcel in) {
            return new InfoCard(in);
        }

        public InfoCard[] createArray(int size) {
            return new InfoCard[size];
        }

        @Override
        public InfoCard createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public InfoCard[] newArray(int size) {
            return createArray(size);
        }
    };

    public void setHeader(KeyValue header) {
        this.header = header;
    }

    public void setContact(Address2 contact) {
        this.contact = contact;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Address2 getContact() {
        return contact;
    }

    public KeyValue getHeader() {
        return header;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    @Override
    public ArrayList<String> getOptions() {
        return options;
    }

    @Override
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /** The next steps a card lists are its options, as NextStepAdapter shows them. */
    public ArrayList<String> getSteps() {
        return options;
    }

    /**
     * Replaces the same list that getOptions returns, so setOptions and setSteps overwrite each
     * other.
     */
    public void setSteps(ArrayList<String> steps) {
        this.options = steps;
    }
}
