/*
 * Extends ProductDetail with many product fields (names, texts, images, flags, prices, media
 * preferences) and parcels them after the parent's data. Several accessors map onto fields with
 * other names: getMedia/setMedia use offer, getName/setName use country, and
 * getDescription3/setDescription3 use description5. Setting the alternate images can choose the
 * hover image, and choosing a hover image clears the special price, so the order of setter calls
 * changes the result. The Parcel constructor and writeToParcel must list every field in the same
 * order.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.Preferences;
import com.valvavo.android.util.AppHelper;

import java.util.ArrayList;

public class ProductDetails2 extends ProductDetail {
    private String name4;
    private String brand3;
    private String category2;
    private String color3;
    private String size3;
    private String description5;
    private String imageUrl4;
    private String shareUrl;
    private boolean inStock2;
    private String subtitle;
    private String label3;
    private String sizeGuide;
    /**
     * Both image lists start empty, so their getters return a list before any setter runs. A
     * setter that passes null replaces that list.
     */
    private ArrayList<ChoiceOption> items = new ArrayList<>();
    private ArrayList<ChoiceOption> alternateItems = new ArrayList<>();
    private ChoiceOption mainImage;
    private ChoiceOption hoverImage;
    private String tagline;
    private String material;
    private String careInfo;
    private String country;
    private boolean available;
    private boolean discounted;
    private String fabric;
    private String fit;
    private String pattern;
    private String specialPrice;
    private String deliveryEstimate;
    private String sizeChart;
    private String videoUrl2;

    public String getVideoUrl2() {
        return videoUrl2;
    }

    public void setVideoUrl2(String videoUrl) {
        this.videoUrl2 = videoUrl;
    }

    public String getSizeChart() {
        return sizeChart;
    }

    public void setSizeChart(String sizeChart) {
        this.sizeChart = sizeChart;
    }

    public ProductDetails2() {
    }

    /**
     * Media is stored in the offer field declared below.
     */
    @Override
    public Preferences getMedia() {
        return this.offer;
    }

    @Override
    public void setMedia(Preferences offer) {
        this.offer = offer;
    }

    private Preferences offer;

    protected ProductDetails2(Parcel in) {
        // The parent reads its part first, matching super.writeToParcel. Every later read must
        // follow the write order exactly, because any shift puts all following fields in the wrong
        // place.
        super(in);
        name4 = in.readString();
        brand3 = in.readString();
        category2 = in.readString();
        color3 = in.readString();
        size3 = in.readString();
        description5 = in.readString();
        imageUrl4 = in.readString();
        shareUrl = in.readString();
        // Booleans are stored as one byte, 1 or 0, and any non-zero byte reads back as true.
        inStock2 = in.readByte() != 0;
        subtitle = in.readString();
        label3 = in.readString();
        sizeGuide = in.readString();
        // Fresh lists are filled by readList, which uses this class's loader to resolve the
        // element types that writeList recorded.
        items = new ArrayList<>();
        in.readList(items, getClass().getClassLoader());
        alternateItems = new ArrayList<>();
        in.readList(alternateItems, getClass().getClassLoader());
        mainImage = (ChoiceOption) in.readParcelable(getClass().getClassLoader());
        hoverImage = (ChoiceOption) in.readParcelable(getClass().getClassLoader());
        tagline = in.readString();
        material = in.readString();
        careInfo = in.readString();
        country = in.readString();
        available = in.readByte() != 0;
        discounted = in.readByte() != 0;
        fabric = in.readString();
        fit = in.readString();
        pattern = in.readString();
        specialPrice = in.readString();
        deliveryEstimate = in.readString();
        offer = (Preferences) in.readParcelable(getClass().getClassLoader());
        sizeChart = in.readString();
        videoUrl2 = in.readString();
    }

    public String getDeliveryEstimate() {
        return deliveryEstimate;
    }

    public void setDeliveryEstimate(String deliveryEstimate) {
        this.deliveryEstimate = deliveryEstimate;
    }

    /**
     * Exposes the description5 field under the name description3.
     */
    public String getDescription3() {
        return description5;
    }

    public void setDescription3(String description) {
        this.description5 = description;
    }

    public String getLabel3() {
        return label3;
    }

    public void setDiscounted(boolean discounted) {
        this.discounted = discounted;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(String specialPrice) {
        this.specialPrice = specialPrice;
    }

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getFabric() {
        return fabric;
    }

    public void setFabric(String fabric) {
        this.fabric = fabric;
    }

    public String getFit() {
        return fit;
    }

    public void setFit(String fit) {
        this.fit = fit;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public ArrayList<ChoiceOption> getItems() {
        return items;
    }

    public void setItems(ArrayList<ChoiceOption> items) {
        this.items = items;
    }

    public ArrayList<ChoiceOption> getAlternateItems() {
        return alternateItems;
    }

    /**
     * Only a list of exactly one element also becomes the hover image. With two or more elements,
     * or none, the hover image stays as it was.
     */
    public void setAlternateItems(ArrayList<ChoiceOption> alternateItems) {
        this.alternateItems = alternateItems;
        if (!AppHelper.isListEmpty(alternateItems) && alternateItems.size() == 1) {
            this.setHoverImage(alternateItems.get(0));
        }
    }

    public ChoiceOption getMainImage() {
        return mainImage;
    }

    public void setMainImage(ChoiceOption mainImage) {
        this.mainImage = mainImage;
    }

    public ChoiceOption getHoverImage() {
        return hoverImage;
    }

    /**
     * Clears specialPrice on every call, so a special price must be set after the hover image, and
     * after a one-element setAlternateItems, to survive. Example: setSpecialPrice("9.99") followed
     * by setHoverImage(img) leaves getSpecialPrice() returning null.
     */
    public void setHoverImage(ChoiceOption hoverImage) {
        this.hoverImage = hoverImage;
        this.specialPrice = null;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getCareInfo() {
        return careInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name4);
        dest.writeString(brand3);
        dest.writeString(category2);
        dest.writeString(color3);
        dest.writeString(size3);
        dest.writeString(description5);
        dest.writeString(imageUrl4);
        dest.writeString(shareUrl);
        dest.writeByte((byte) (inStock2 ? 1 : 0));
        dest.writeString(subtitle);
        dest.writeString(label3);
        dest.writeString(sizeGuide);
        dest.writeList(items);
        dest.writeList(alternateItems);
        dest.writeParcelable(mainImage, 1);
        dest.writeParcelable(hoverImage, 1);
        dest.writeString(tagline);
        dest.writeString(material);
        dest.writeString(careInfo);
        dest.writeString(country);
        dest.writeByte((byte) (this.available ? 1 : 0));
        dest.writeByte((byte) (discounted ? 1 : 0));
        dest.writeString(fabric);
        dest.writeString(fit);
        dest.writeString(pattern);
        dest.writeString(specialPrice);
        dest.writeString(deliveryEstimate);
        // offer sits between deliveryEstimate and sizeChart both here and in the constructor.
        // Moving it on one side only misreads every later field.
        dest.writeParcelable(offer, 1);
        dest.writeString(sizeChart);
        dest.writeString(videoUrl2);
    }

    /**
     * Returns the country field, not name4. setName writes the same field, so name and country are
     * one value here.
     */
    @Override
    public String getName() {
        return this.country;
    }
    @Override
    public void setName(String country) {
        this.country = country;
    }

    public static final Parcelable.Creator<ProductDetails2> CREATOR = new Parcelable.Creator<ProductDetails2>() {
        // createFromParcel forwards to create, which runs the protected Parcel constructor;
        // newArray forwards to createArray.
        public ProductDetails2 create(Parcel in) {
            return new ProductDetails2(in);
        }

        public ProductDetails2[] createArray(int size) {
            return new ProductDetails2[size];
        }

        @Override
        public ProductDetails2 createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public ProductDetails2[] newArray(int size) {
            return createArray(size);
        }
    };
}
