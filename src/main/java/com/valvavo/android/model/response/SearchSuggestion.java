/*
 * Models a product search suggestion: brand, name, prices, colours for the title and prices, SKU,
 * image and link URLs, badge and tag, parcelled in one fixed order. It builds display labels by
 * string concatenation and highlights a query inside the brand as HTML font markup. Equality
 * depends on the hasIdentity flag, and only when it is set do two suggestions compare and hash by
 * SKU.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchSuggestion implements Parcelable {
    private String label;
    private boolean hasIdentity;

    /**
     * Text fields start as "" so the label methods do not print "null" for unset values, and the
     * colour fields start with fixed hex colours.
     */
    private String sku = "";
    private String brand = "";
    private String productName = "";
    private String price = "";
    private String oldPrice = "";
    private String titleColor = "#333333";
    private String priceColor = "#666666";
    private String oldPriceColor = "#666666";
    private String imageUrl;
    private String linkUrl;
    private String badge;
    private String tag;

    public SearchSuggestion() {
    }

    public SearchSuggestion(Parcel in) {
        brand = in.readString();
        productName = in.readString();
        price = in.readString();
        oldPrice = in.readString();
        titleColor = in.readString();
        priceColor = in.readString();
        oldPriceColor = in.readString();
        sku = in.readString();
        imageUrl = in.readString();
        linkUrl = in.readString();
        badge = in.readString();
        tag = in.readString();
    }

    public void setHasIdentity(boolean hasIdentity) {
        this.hasIdentity = hasIdentity;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setPriceColor(String priceColor) {
        this.priceColor = priceColor;
    }

    public void setOldPriceColor(String oldPriceColor) {
        this.oldPriceColor = oldPriceColor;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Brand and name are joined with no separator. Brand "Acme", name "Shirt" and price "10" give
     * "AcmeShirt 10"; getFullLabel with old price "12" gives "AcmeShirt 12 10".
     */
    public String getShortLabel() {
        return brand + productName + " " + price;
    }

    public String getFullLabel() {
        return brand + productName + " " + oldPrice + " " + price;
    }

    /**
     * Pattern.quote makes the query match literally and, with (?i), case-insensitively anywhere in
     * brand. quoteReplacement stops $ or \ in the query from being read as group references. Each
     * match is replaced by AppHelper.capitalizeFirst(query) inside a font tag, so the match's own
     * casing is not kept. A query that StringHelper.isBlank reports blank returns brand unchanged.
     */
    public String highlight(String query) {
       if (!StringHelper.isBlank(query)) {
           String color = "#333333";
            return brand.replaceAll(
                "(?i)" + Pattern.quote(query),
                Matcher.quoteReplacement("<font color='" + color + "'>" + AppHelper.capitalizeFirst(query) + "</font>"));
       }
       return this.brand;
    }

    @Override public boolean equals(Object obj) {
        // Without hasIdentity, equals returns false for every argument, even this object, so such
        // suggestions never match in collection lookups. With hasIdentity set, only the SKUs are
        // compared, whatever the other object's flag.
        if (hasIdentity) {
            return (obj instanceof SearchSuggestion) && ((SearchSuggestion) obj).sku.equals(sku);
        } else {
            return false;
        }
    }

    @Override public int hashCode() {
        // The hash is 0 without hasIdentity and the SKU's hash with it, in line with equals.
        int hashCode = 0;
        if (hasIdentity) {
            hashCode += sku.hashCode();
        }
        return hashCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // hasIdentity and label are not written, so a suggestion read from a parcel has
        // hasIdentity false and compares unequal to everything.
        out.writeString(brand);
        out.writeString(productName);
        out.writeString(price);
        out.writeString(oldPrice);
        out.writeString(titleColor);
        out.writeString(priceColor);
        out.writeString(oldPriceColor);
        out.writeString(sku);
        out.writeString(imageUrl);
        out.writeString(linkUrl);
        out.writeString(badge);
        out.writeString(tag);
    }

    public static final Creator CREATOR = new Creator() {
        public SearchSuggestion create(Parcel in) {
            return new SearchSuggestion(in);
        }

        public SearchSuggestion[] createArray(int size) {
            return new SearchSuggestion[size];
        }

        @Override
        public SearchSuggestion createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public SearchSuggestion[] newArray(int size) {
            return createArray(size);
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLabel() {
        return brand;
    }
}
