/*
 * A product tile model with id, title, brand, three optional prices, a bit field of flags, an
 * image URL and a link, plus sale and timer fields. Only the core fields cross a Parcel. Each
 * nullable price is written as a presence byte followed by the value when present, and the Parcel
 * constructor reads them back in the same order. equals compares prices, flags and the strings
 * ignoring case, while hashCode uses only prices and flags. isOfferActive passes pairs of prices
 * to NavigationHelper.isWithinOffer.
 */
package com.valvavo.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;

public class ProductItem implements Parcelable {
    /**
     * These sale and timer fields are not written to the Parcel and play no part in equals or
     * hashCode.
     */
    private String saleName;
    private boolean timerEnabled;
    private String urlKey;
    private String preEndText;
    private String preStartText;
    private long endTime;
    private long startTime;
    private long activeTime;
    private String trackingValue;
    private boolean active;
    private String categoryKey;
    private String saleOffer;
    private String gaKey;
    private String salePreStart;
    private String salePreEnd;
    private String saleTitle;
    private int salePages;
    private Long saleEnd;
    private Long saleStart;
    private Long saleActive;

    /**
     * Core fields: these alone are parceled and compared in equals.
     */
    private String id;
    private String title;
    private String brand;
    private Long price;
    private Long sellingPrice;
    private Long oldPrice;
    private String size;
    private int flags;
    private String imageUrl;
    private String link;

    public ProductItem() {

    }

    protected ProductItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        brand = in.readString();

        // Each nullable price is a presence byte, then the long only when the byte is non-zero.
        // For example, price null and sellingPrice 900 are written as 0, then 1 and 900.
        if (in.readByte() == 0) {
            this.price = null;
        } else {
            this.price = in.readLong();
        }

        if (in.readByte() == 0) {
            this.sellingPrice = null;
        } else {
            sellingPrice = in.readLong();
        }

        if (in.readByte() == 0) {
            this.oldPrice = null;
        } else {
            oldPrice = in.readLong();
        }

        // size, flags, imageUrl and link follow the three prices, matching the write order in
        // writeToParcel.
        size = in.readString();
        flags = in.readInt();
        imageUrl = in.readString();
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(brand);

        // A 0 byte marks null, so the reader skips the long. Any change here needs the same change
        // in the Parcel constructor.
        if (price == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(price);
        }

        if (sellingPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(sellingPrice);
        }

        if (oldPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(oldPrice);
        }

        dest.writeString(size);
        // this.flags is needed because the parameter named flags hides the field.
        dest.writeInt(this.flags);
        dest.writeString(imageUrl);
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public static final Creator<ProductItem> CREATOR = new Creator<ProductItem>() {
        public ProductItem fromParcel(Parcel in) {
            return new ProductItem(in);
        }

        @Override
        public ProductItem createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        public ProductItem[] createArray(int size) {
            return new ProductItem[size];
        }

        @Override
        public ProductItem[] newArray(int size) {
            return createArray(size);
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Long getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(Long sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public Long getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(Long oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Each isFlag method masks one bit and compares it with that bit's value. For flags = 5
     * (binary 101), isFlagA and isFlagC are true and isFlagB, isFlagD and isFlagE are false.
     */
    public boolean isFlagA() {
        return (flags & 0b00000001) == 1;
    }

    public boolean isFlagB() {
        return (flags & 0b00000010) == 2;
    }

    public boolean isFlagC() {
        return (flags & 0b00000100) == 4;
    }

    public boolean isFlagD() {
        return (flags & 0b00001000) == 8;
    }

    public boolean isFlagE() {
        return (flags & 0b00010000) == 16;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    private static boolean sameValue(Long first, Long second) {
        // Two nulls count as equal, and a null never equals a value.
        return first == null ? second == null : first.equals(second);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ProductItem)) {
            return false;
        } else {
            ProductItem otherItem = (ProductItem) obj;

            // Prices must match exactly and flags must be equal. The strings are compared through
            // StringHelper ignoring case, so ids "AB1" and "ab1" count as the same.
            return sameValue(getSellingPrice(), otherItem.getSellingPrice())
                    && sameValue(getOldPrice(), otherItem.getOldPrice())
                    && sameValue(getPrice(), otherItem.getPrice())
                    && getFlags() == otherItem.getFlags()
                    && StringHelper.equalsIgnoreCaseNullSafe(getImageUrl(), otherItem.getImageUrl())
                    && StringHelper.equalsIgnoreCaseNullSafe(getId(), otherItem.getId())
                    && StringHelper.equalsIgnoreCaseNullSafe(getTitle(), otherItem.getTitle())
                    && StringHelper.equalsIgnoreCaseNullSafe(getBrand(), otherItem.getBrand())
                    && StringHelper.equalsIgnoreCaseNullSafe(getSize(), otherItem.getSize())
                    && StringHelper.equalsIgnoreCaseNullSafe(getLink(), otherItem.getLink())
                    ;
        }
    }

    /**
     * Uses only the prices and flags, so items equal under equals share a hash.
     */
    @Override
    public int hashCode() {
        int result = flags;
        result = 31 * result + (price == null ? 0 : price.hashCode());
        result = 31 * result + (sellingPrice == null ? 0 : sellingPrice.hashCode());
        result = 31 * result + (oldPrice == null ? 0 : oldPrice.hashCode());
        return result;
    }

    public boolean isOfferActive(Context context) {
        // The != 0 checks unbox the Long prices, so price and sellingPrice must be non-null here.
        // The result is true when isWithinOffer accepts either the (oldPrice, price) pair or the
        // (price, sellingPrice) pair.
        return getPrice() != 0
                && getSellingPrice() != 0
                && getSellingPrice() != 0
                && (NavigationHelper.isWithinOffer(context, getOldPrice(), getPrice())
                    || NavigationHelper.isWithinOffer(context, getPrice(), getSellingPrice()));
    }

    /**
     * The sale setters fill Long and String sale fields that are separate from the timer fields
     * returned by the getters further down.
     */
    public void setSaleActive(Long saleActive) {
        this.saleActive = saleActive;
    }

    public void setSaleStart(Long saleStart) {
        this.saleStart = saleStart;
    }

    public void setSaleEnd(Long saleEnd) {
        this.saleEnd = saleEnd;
    }

    public void setSalePages(int salePages) {
        this.salePages = salePages;
    }

    public void setSaleTitle(String saleTitle) {
        this.saleTitle = saleTitle;
    }

    public void setSalePreEnd(String salePreEnd) {
        this.salePreEnd = salePreEnd;
    }

    public void setSalePreStart(String salePreStart) {
        this.salePreStart = salePreStart;
    }

    public void setGaKey(String gaKey) {
        this.gaKey = gaKey;
    }

    public void setSaleOffer(String saleOffer) {
        this.saleOffer = saleOffer;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public boolean isActive() {
        return active;
    }

    public String getTrackingValue() {
        return trackingValue;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getPreStartText() {
        return preStartText;
    }

    public String getPreEndText() {
        return preEndText;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public boolean isLive(Context context) {
        return false;
    }

    public boolean isTimerEnabled() {
        return timerEnabled;
    }

    public String getSaleName() {
        return saleName;
    }
}
