package com.valvavo.android.model.response.shortlist;

import com.valvavo.android.model.response.productdetail.ProductDetailData;

/**
 * ShortList - a shortlisted item.
 * <p/>
 * Extends {@link ProductDetailData},
 * <br>so it can be used wherever product detail data is expected.
 */
public class ShortList extends ProductDetailData {

    /**
     * Selection state kept separately from the product data.
     */
    private boolean selected;

    /**
     * Starts false and has no setter here, so isDirty() reports false unless a subclass or
     * reflection changes it.
     */
    private boolean dirty = false;
    /**
     * String URL of the image of item.
     */
    private String  imageUrl;
    /**
     * Optional field.
     */
    private String  name2;
    /**
     * Additional brand of an item.
     */
    private String  brand3;
    /**
     * Counter of the item.
     */
    private int     count;

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }


    /**
     * Get URL of the image of item.
     *
     * @return image URL of an item
     */
    public String getImageUrl() { return imageUrl; }

    /**
     * Set URL of the image of item.
     *
     * @param imageUrl image URL of an item
     */
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }


    /**
     * Set the additional brand of an item.
     *
     * @param brand2 String brand of an item
     */
    public void setBrand2(String brand2) { this.brand3 = brand2; }

    /**
     * Get name2 of an item (optional field).
     */
    public String getName2() { return name2; }

    /**
     * Set name2 of an item (optional field).
     *
     * @param name2 String name2 of an item
     */
    public void setName2(String name2) { this.name2 = name2; }

    public boolean isDirty() {return dirty;}

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShortList shortList = (ShortList) o;

        // Equality rests on productName alone, so two entries for the same product with different
        // selection, count or image compare equal; productName must be non-null on this side or
        // this throws.
        return productName.equals(shortList.productName);

    }
}
