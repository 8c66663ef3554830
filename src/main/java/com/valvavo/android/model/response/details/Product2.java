/*
 * Collects the data of one product page as plain fields that a parser fills through setters and
 * screens read back through getters; no method does more than store or return a value. Sizes
 * arrive as Option lists through setOptionItems or setOptions. Both write the one sizeOptions
 * field that getOptions and getSizeOptions return, so whichever setter runs last decides what both
 * getters see. Lists are stored as the references handed in, so changing a list after passing it
 * in also changes what the getters return. A field never set stays null, false or 0.
 */
package com.valvavo.android.model.response.details;

import com.valvavo.android.model.response.homesegment.Banner;
import com.valvavo.android.model.Link;
import com.valvavo.android.model.response.ItemDetails;
import com.valvavo.android.model.response.Promotion2;
import com.valvavo.android.model.response.productdetail.SellerInfo;
import java.util.ArrayList;
import com.valvavo.android.model.response.VariantResponse;
public class Product2 {
    /**
     * Colour choices as Variant entries, each pairing a colour and size with a barcode and an
     * availability flag.
     */
    private ArrayList<Variant> colourOptions;
    private String title;
    private String priceAmount;
    private String sizeGuideValue;
    /**
     * The only store for size options: setOptionItems and setOptions both write it, and getOptions
     * and getSizeOptions both read it.
     */
    private ArrayList<Option> sizeOptions;
    private String returnPolicy;
    private String shortDescription;
    /**
     * Defaults to false, so a product whose stock flag was never set reads as out of stock.
     */
    private boolean inStock;
    private String gender;
    private String shippingInfo;
    private String longDescription;
    private String warranty;
    private ArrayList<Banner> banners;
    private String category;
    private ArrayList<Attribute> variants;
    /**
     * sku, productId and id are three separate identifiers, each with its own setter; nothing here
     * derives one from another.
     */
    private String sku;
    private String url;
    /**
     * Whole-number quantity; 0 until setQuantity runs.
     */
    private int quantity;
    /**
     * Four lists of Contact entries kept apart by purpose; only sizes has a getter as well as a
     * setter.
     */
    private ArrayList<Contact> extras;
    private ArrayList<Contact> colors;
    private ArrayList<Contact> images;
    private ArrayList<Contact> sizes;
    private String deliveryText;
    private ArrayList<Link> gallery;
    /**
     * itemDetails (an ItemDetails) and availability (an ItemDetail) are different types despite
     * the similar names.
     */
    private ItemDetails itemDetails;
    private String brand;
    private String productId;
    private ItemBundle shippingRules;
    private String tagline;
    private String sizeText;
    private Promotion2 promotion;
    private String name;
    /**
     * Written by setNew and read by isNew; the field name matches the getter, not the setter.
     */
    private boolean isNew;
    private ItemDetail availability;
    private boolean selected;
    /**
     * The size chart is held as a SellerInfo object.
     */
    private SellerInfo sizeChart;
    private ArrayList<ProductVideo> tags;
    private String subtitle;
    private ArrayList<Label> labels;
    private String weight;
    private String discount;
    private boolean sponsored;
    /**
     * Numeric price, kept apart from the text fields priceAmount and priceText; setting one does
     * not update the others.
     */
    private double price;
    private String description;
    private String deliveryInfo;
    private String material;
    private String priceText;
    private String sizeGuide;
    private String model;
    private String id;
    /**
     * Price range held as a VariantResponse, set and read as a whole.
     */
    private VariantResponse priceRange;

    public void setPriceRange(VariantResponse priceRange) {
        this.priceRange = priceRange;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSizeGuide(String sizeGuide) {
        this.sizeGuide = sizeGuide;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setDeliveryInfo(String deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stores the number as given; no rounding or currency formatting happens here.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public void setSponsored(boolean sponsored) {
        this.sponsored = sponsored;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setLabels(ArrayList<Label> labels) {
        this.labels = labels;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ArrayList<ProductVideo> getTags() {
        return tags;
    }

    /**
     * Tags are ProductVideo items, so each entry can carry a video url through
     * ProductVideo.setUrl.
     */
    public void setTags(ArrayList<ProductVideo> tags) {
        this.tags = tags;
    }

    public void setSizeChart(SellerInfo sizeChart) {
        this.sizeChart = sizeChart;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAvailability(ItemDetail availability) {
        this.availability = availability;
    }

    public ItemDetail getAvailability() {
        // Returns the ItemDetail set through setAvailability, or null if none was set.
        return availability;
    }

    /** The parser hands the sizes in as option items; the screens read them as the size options. */
    public void setOptionItems(ArrayList<Option> optionItems) {
        // Replaces the list set by setOptions, if any.
        this.sizeOptions = optionItems;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPromotion(Promotion2 promotion) {
        this.promotion = promotion;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setShippingRules(ItemBundle shippingRules) {
        this.shippingRules = shippingRules;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setItemDetails(ItemDetails itemDetails) {
        this.itemDetails = itemDetails;
    }

    /**
     * Gallery entries are Link objects; the list is kept, not copied.
     */
    public void setGallery(ArrayList<Link> gallery) {
        this.gallery = gallery;
    }

    public String getDiscount() {
        return discount;
    }

    public String getModel() {
        return model;
    }

    public void setDeliveryText(String deliveryText) {
        this.deliveryText = deliveryText;
    }

    public void setSizes(ArrayList<Contact> sizes) {
        this.sizes = sizes;
    }

    public void setImages(ArrayList<Contact> images) {
        this.images = images;
    }

    public void setColors(ArrayList<Contact> colors) {
        this.colors = colors;
    }

    public void setExtras(ArrayList<Contact> extras) {
        this.extras = extras;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setVariants(ArrayList<Attribute> variants) {
        this.variants = variants;
    }

    public void setOptions(ArrayList<Option> options) {
        // Writes the same field as setOptionItems, replacing whatever list that stored.
        this.sizeOptions = options;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getSizeGuide() {
        return sizeGuide;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
    }

    public void setWarranty(String warranty) {
        this.warranty = warranty;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public void setShippingInfo(String shippingInfo) {
        this.shippingInfo = shippingInfo;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Returns the Contact sizes list, which is separate from the Option list behind
     * getSizeOptions.
     */
    public ArrayList<Contact> getSizes() {
        return sizes;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getReturnPolicy() {
        return returnPolicy;
    }

    /** Whether the product is in stock: the flag setInStock writes. */
    public boolean isInStock() {
        return inStock;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public ArrayList<Label> getLabels() {
        return labels;
    }

    /** The size options, as setOptionItems and setOptions hand them in. */
    public ArrayList<Option> getOptions() {
        return sizeOptions;
    }

    public ArrayList<Link> getGallery() {
        return gallery;
    }

    public ItemDetails getItemDetails() {
        return itemDetails;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeliveryText() {
        return deliveryText;
    }

    public VariantResponse getPriceRange() {
        return priceRange;
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public String getBrand() {
        return brand;
    }

    public ArrayList<Option> getSizeOptions() {
        // Same list instance as getOptions; both return sizeOptions.
        return sizeOptions;
    }

    public int getQuantity() {
        return quantity;
    }

    public Promotion2 getPromotion() {
        return promotion;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getDeliveryInfo() {
        return deliveryInfo;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getSizeGuideValue() {
        return sizeGuideValue;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public String getTitle() {
        return title;
    }

    public void setColourOptions(ArrayList<Variant> colourOptions) {
        this.colourOptions = colourOptions;
    }
}
