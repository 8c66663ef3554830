/*
 * Extends ItemList with item detail fields (subtitle, availability, sizes, variants, code,
 * wishlist and selection flags, quantity) and makes them Parcelable. writeToParcel writes the
 * ItemList part first and then this class's fields, and the Parcel constructor reads them back in
 * exactly that order. Any new parceled field must be added at the same position in both.
 * optionItems is not written to the parcel, so it is null after a round trip.
 */
package com.valvavo.android.model.response.details;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemDetail extends ItemList implements Parcelable {
    private ArrayList<Option> optionItems;

    private String subtitle;
    private boolean available, returnable;
    private ArrayList<String> sizes;

    private ArrayList<Tags> variants;

    /**
     * getTitle and setTitle here use title4; ItemList keeps its own title field, which these
     * methods do not touch.
     */
    private String title4, code;
    private boolean wishlisted = false, selected = false;
    private int quantity = 0;

    /**
     * Starts sizes and variants as empty lists so callers can add to them without a null check;
     * optionItems stays null.
     */
    public ItemDetail(){
        sizes = new ArrayList<String>();
        variants = new ArrayList<Tags>();
    }

    protected ItemDetail(Parcel in) {
        // Must run first, because ItemList wrote its fields at the front of the parcel.
        super(in);
        // Each boolean travels as one byte: 1 for true, 0 for false.
        available = in.readByte() != 0;
        returnable = in.readByte() != 0;
        sizes = in.createStringArrayList();
        variants = in.createTypedArrayList(Tags.CREATOR);
        title4 = in.readString();
        subtitle = in.readString();
        code = in.readString();
        wishlisted = in.readByte() != 0;
        selected = in.readByte() != 0;
        quantity = in.readInt();
    }

    public static final Creator<ItemDetail> CREATOR = new Creator<ItemDetail>() {
        @Override
        public ItemDetail createFromParcel(Parcel in) {
            return new ItemDetail(in);
        }

        @Override
        public ItemDetail[] newArray(int size) {
            return new ItemDetail[size];
        }
    };

    public boolean isWishlisted() {
        return wishlisted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setWishlisted(boolean wishlisted) {
        this.wishlisted = wishlisted;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title4;
    }

    public void setTitle(String title) {
        this.title4 = title;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isReturnable() {
        return returnable;
    }

    public void setReturnable(boolean returnable) {
        this.returnable = returnable;
    }

    public ArrayList<String> getSizes() {
        return sizes;
    }

    public void setSizes(ArrayList<String> sizes) {
        this.sizes = sizes;
    }

    public ArrayList<Tags> getVariants() {
        // Recreates an empty list when setVariants(null) was called or the parcel held a null
        // list, so this getter never returns null.
        if (variants == null){
            variants = new ArrayList<Tags>();
        }
        return variants;
    }

    public void setVariants(ArrayList<Tags> variants) {
        this.variants = variants;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte((byte)(available ? 1 : 0));
        out.writeByte((byte)(returnable ? 1 : 0));
        out.writeStringList(sizes);
        // Each Tags element is written with its own writeToParcel, which matches the Tags.CREATOR
        // used when reading. A null list is written as a marker and read back as null.
        out.writeTypedList(variants);
        out.writeString(title4);
        out.writeString(subtitle);
        out.writeString(code);
        out.writeByte((byte)(wishlisted ? 1 : 0));
        out.writeByte((byte)(selected ? 1 : 0));
        out.writeInt(quantity);
    }

    public void setOptionItems(ArrayList<Option> optionItems) {
        this.optionItems = optionItems;
    }
}
