/*
 * Carries one product listing entry on top of Product2: prices, brand, image, category, stock,
 * size options and listing counters, all kept as given with no parsing. It also holds menu display
 * state such as icon name, title, position and expansion. Two getters fall back to a second field
 * when the first is null. Equality goes by the public id alone, for entries of exactly the same
 * class.
 */
package com.valvavo.android.model.response.menu;

import com.valvavo.android.model.response.details.Option;
import java.util.ArrayList;
import com.valvavo.android.model.response.details.Product2;

public class MenuEntry extends Product2 {
    private int sellingIndicatorType;
    private String productId;
    private boolean shortListMenuShowing;
    private boolean outOfStock;
    private String trackingLabel;
    private String averageRating;
    private int shortListPosition;
    private String specialPrice;
    private String brandName;
    private String sku;
    private int quantity;
    private String mrp;
    private String salePrice;
    private String selectedSize;
    private ArrayList<Option> sizeOptions;
    private String sizeNote;
    private String discountedPrice;
    private String itemId;
    private String itemName;
    private String discount;
    private ArrayList<Option> options;
    private String category;
    private boolean inStock;
    private String price;
    private String originalPrice;
    private String imageUrl;
    private String brand;
    private String name;
    /**
     * Public and read directly by equals. equals calls id.equals, so this entry's id must be
     * non-null before it is compared; the other entry's id may be null.
     */
    public String id;
    private boolean enabled = false;
    private String iconName;
    private String title;
    private boolean expanded;
    private int position;

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }


    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }



    /**
     * Returns the title given to setTitle.
     */
    public String getTitle3() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a MenuEntry, even with
        // the same id.
        if (o == null || getClass() != o.getClass()) return false;

        MenuEntry menuEntry = (MenuEntry) o;

        // Only id decides: two entries with id "42" are equal even if their prices or sizes
        // differ.
        if (!id.equals(menuEntry.id)) return false;

        return true;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    /**
     * Stores the caller's list itself, so later edits to it show through getOptions and, while no
     * size options are set, through getSizeOptions.
     */
    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    public String getBrand() {
        return brand;
    }

    public String getCategory() {
        return category;
    }

    public String getDiscount() {
        return discount;
    }

    public String getItemName() {
        return itemName;
    }

    /** The style id; the listing parser sets it as the sku. */
    public String getItemId() {
        // Falls back to sku when itemId is null. After setSku("A1") with no item id set, this
        // returns "A1".
        return itemId != null ? itemId : sku;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public String getSizeNote() {
        return sizeNote;
    }

    /** The sizes to pick from: those picked in the size dialog, else the ones the listing parser sets as options. */
    public ArrayList<Option> getSizeOptions() {
        // Falls back to options when sizeOptions is null, so setSizeOptions(null) makes this
        // return the options list again.
        return sizeOptions != null ? sizeOptions : options;
    }

    public void setSizeOptions(ArrayList<Option> sizeOptions) {
        this.sizeOptions = sizeOptions;
    }

    public void setSelectedSize(String selectedSize) {
        this.selectedSize = selectedSize;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getMrp() {
        return mrp;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public int getShortListPosition() {
        return shortListPosition;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public String getTrackingLabel() {
        return trackingLabel;
    }

    public boolean isOutOfStock() {
        return outOfStock;
    }

    public boolean isShortListMenuShowing() {
        return shortListMenuShowing;
    }

    public String getProductId() {
        return productId;
    }

    public int getSellingIndicatorType() {
        return sellingIndicatorType;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }
}
