/*
 * Holds one node of a catalog tree: display text, pricing strings, flags, a Rating, a parent link,
 * a child list and an ordered map of free-form string extras. Most setters return the node itself
 * so calls can be chained, while a few, such as setLink and setSku, return void and end a chain.
 * Parent and children are separate fields, and setting one never updates the other. The extras map
 * is created on first use, so getExtras never returns null.
 */
package com.valvavo.android.model.response.catalog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CatalogNode {
    private String creative;
    private String id;
    private String promotionLabel;
    private String apiName;
    private String widgetName;
    private String discount;
    private String specialPrice;
    private String price;
    private String deepLink;
    private String source;
    private String attributes;
    private boolean noBorder;
    private String type;
    private String title;
    private String description;
    private String imageUrl;
    private String url;
    private String name;
    /**
     * Null until setChildren is called; getChildren hands back this same list, so changes made
     * through it change the node.
     */
    private ArrayList<CatalogNode> children;
    private int position;
    private boolean selected;
    private boolean visible;
    private boolean active;
    private int total;
    private String tag;
    private String category;
    private String size;
    private String summary;
    private boolean inStock;
    private String color;
    private String brand;
    /**
     * No setter in this class writes createdAt or updatedAt, so within this class they stay 0.
     */
    private long createdAt;
    private long updatedAt;
    private String shortDescription;
    private String sku;
    private String department;
    private String slug;
    private boolean fresh;
    private Rating rating;
    /**
     * Insertion-ordered map behind putExtra, getExtra and the EXTRA_DATA helpers; stays null until
     * getExtras first runs.
     */
    private LinkedHashMap<String, String> extras;
    /**
     * Null until setParent is called.
     */
    private CatalogNode parent;
    private String link;

    /**
     * Goes through getExtras so the map exists before the put; a repeated key replaces the earlier
     * value but keeps its original place in the iteration order.
     */
    public void putExtra(String key, String value) {
        getExtras().put(key, value);
    }

    /**
     * Creates the map lazily. The declared return type is HashMap, but the object returned is the
     * LinkedHashMap field itself, so iteration follows insertion order and edits through the
     * returned map change this node's extras.
     */
    public HashMap<String, String> getExtras() {
        if (extras == null) {
            extras = new LinkedHashMap<String, String>();
        }
        return extras;
    }

    /**
     * Returns null when the key is absent. The cast cannot fail for entries in this map, because
     * its values are typed String.
     */
    public String getExtra(String key) {
        return (String) getExtraObject(key);
    }

    /**
     * Same lookup as getExtra, without the cast to String.
     */
    public Object getExtraObject(String key) {
        return getExtras().get(key);
    }

    public Rating getRating() {
        return rating;
    }

    public CatalogNode setRating(Rating rating) {
        this.rating = rating;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public CatalogNode setTitle(String title) {
        this.title = title;

        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public CatalogNode setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public CatalogNode setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isFresh() {
        return fresh;
    }

    public CatalogNode getParent() {
        return parent;
    }

    public CatalogNode setParent(CatalogNode parent) {
        this.parent = parent;
        return this;
    }

    public CatalogNode setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isActive() {
        return active;
    }

    public CatalogNode setActive(boolean active) {
        this.active = active;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public CatalogNode setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getBrand() {
        return brand;
    }

    public CatalogNode setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getColor() {
        return color;
    }

    public CatalogNode setColor(String color) {
        this.color = color;
        return this;
    }

    public ArrayList<CatalogNode> getChildren() {
        return children;
    }

    /**
     * Stores the given list itself rather than a copy, and does not set each child's parent.
     */
    public CatalogNode setChildren(ArrayList<CatalogNode> children) {
        this.children = children;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public CatalogNode setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getName() {
        return name;
    }

    public CatalogNode setName(String name) {
        this.name = name;
        return this;
    }

    public boolean isInStock() {
        return inStock;
    }

    public CatalogNode setInStock(boolean inStock) {
        this.inStock = inStock;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public CatalogNode setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public CatalogNode setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getDepartment() {
        return department;
    }

    public CatalogNode setDepartment(String department) {
        this.department = department;
        return this;
    }

    public String getSize() {
        return size;
    }

    public CatalogNode setSize(String size) {
        this.size = size;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public CatalogNode setPosition(int position) {
        this.position = position;
        return this;
    }

    public String getSlug() {
        return slug;
    }

    public CatalogNode setSlug(String slug) {
        this.slug = slug;
        return this;
    }

    public int getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    public CatalogNode setType(String type) {
        this.type = type;
        return this;
    }

    public CatalogNode setTotal(int total) {
        this.total = total;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public CatalogNode setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Stores the value in extras under the key EXTRA_DATA, so it also shows up in getExtras. For
     * example, setExtraData("x") makes getExtra("EXTRA_DATA") return "x".
     */
    public CatalogNode setExtraData(String extraData){
        putExtra("EXTRA_DATA", extraData);
        return this;
    }

    /**
     * Returns null if nothing was ever stored under EXTRA_DATA.
     */
    public String getExtraData(){
        return getExtra("EXTRA_DATA");
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setShortDescription(String shortDescription) {
        // Turns null into an empty string, so the getter never returns null after this call;
        // before any call the field is still null.
        this.shortDescription = shortDescription == null ? "" : shortDescription;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Single public int score, with no range check applied in this class.
     */
    public static class Rating {
        public int score;
    }

    public boolean isNoBorder() {
        return noBorder;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSpecialPrice(String specialPrice) {
        this.specialPrice = specialPrice;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getPromotionLabel() {
        return promotionLabel;
    }

    public String getId() {
        return id;
    }

    public String getCreative() {
        return creative;
    }
}
