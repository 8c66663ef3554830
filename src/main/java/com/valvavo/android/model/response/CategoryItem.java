/*
 * Extends DeliveryOption with brand, category, detail URL, headline, price text, full name,
 * colour, size and SKU fields, and carries them through a Parcel after the parent's own data. Two
 * setters also write inherited state: setHeadline sets the title, and setFullName splits the name
 * into first and last name. Reading and writing the parcel both run super first, then the nine own
 * strings in one shared order.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CategoryItem extends DeliveryOption implements Parcelable {
    private String service;
    private boolean defaultAddress;
    private String brand;
    private String category;
    private String detailUrl;
    private String headline;
    private String priceText;

    private String fullName;
    private String colorName;
    private String size;
    private String sku;

    @Override
    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    /**
     * Keeps the headline and the inherited title in step, so anything that reads the title sees
     * the headline.
     */
    public void setHeadline(String headline) {
        this.headline = headline;
        this.setTitle(headline);
    }

    @Override
    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
        // Null or empty input still stores the full name but leaves first and last name untouched.
        if (!TextUtils.isEmpty(fullName)) {
            // Splits on single spaces. "Ana Maria Lopez" gives first name "Ana" and last name "
            // Maria Lopez", with a leading space because each later part is appended as a space
            // plus the part. A one-word name sets only the first name.
            String[] parts = fullName.split(" ");
            if (parts.length > 0) {
                this.setFirstName(parts[0]);
                if (parts.length > 1) {
                    String title = "";
                    for (int i = 1; i < parts.length; i++) {
                        title += " " + parts[i];
                    }
                    this.setLastName(title);
                }
            }
        }
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public String getDetailUrl() {
        return detailUrl;
    }

    @Override
    public String getPriceText() {
        return priceText;
    }

    public CategoryItem() {
    }


    public CategoryItem(Parcel in) {
        // The parent's fields come first in the stream, matching super.writeToParcel. The headline
        // goes through setHeadline so the title is restored too, while fullName is assigned
        // directly and is not split again.
        super(in);
        brand = in.readString();
        category = in.readString();
        detailUrl = in.readString();
        setHeadline(in.readString());
        priceText = in.readString();
        fullName = in.readString();
        colorName = in.readString();
        size = in.readString();
        sku = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Nulls are written as "", so these fields read back as empty strings.
        out.writeString(brand == null ? "" : brand);
        out.writeString(category == null ? "" : category);
        out.writeString(detailUrl == null ? "" : detailUrl);
        out.writeString(headline == null ? "" : headline);
        out.writeString(priceText == null ? "" : priceText);
        out.writeString(fullName == null ? "" : fullName);
        out.writeString(colorName == null ? "" : colorName);
        out.writeString(size == null ? "" : size);
        out.writeString(sku == null ? "" : sku);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        public CategoryItem create(Parcel in) {
            return new CategoryItem(in);
        }

        public CategoryItem[] createArray(int size) {
            return new CategoryItem[size];
        }

        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return createArray(size);
        }
    };

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public void setService(String service) {
        this.service = service;
    }
}
